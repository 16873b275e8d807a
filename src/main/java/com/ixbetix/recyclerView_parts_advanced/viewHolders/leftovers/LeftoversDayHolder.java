/*
 * Shows a day heading in the leftovers list by turning the diet's weekday into a title string
 * resource.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.leftovers;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.models.ETMTemplateDiet;
import com.ixbetix.models.ETMTemplateDietsList;

public class LeftoversDayHolder extends RecyclerView.ViewHolder {
	private TextView mDayTitle;

	public LeftoversDayHolder(View itemView) {
		super(itemView);
		// The cast expects the row layout's root view to be the TextView itself. Any other root
		// makes it throw ClassCastException.
		mDayTitle = (TextView)itemView;
	}

	public void renderModel(ETMTemplateDiet dayObject) {
		mDayTitle.setText(ETMTemplateDietsList.jsDayTitleId(dayObject.weekday));
	}
}
