/*
 * Shows a section header for a grocery category: renderModel takes a string resource id and sets
 * it as the header text.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.groceries;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;

public class CategoryHolder extends RecyclerView.ViewHolder {
	private TextView mCategory;

	public CategoryHolder(View itemView) {
		super(itemView);
		mCategory = itemView.findViewById(R.id.groceryCategoryHeader);
	}

	/**
	 * The boxed Integer is unboxed for setText(int), so passing null throws a
	 * NullPointerException.
	 */
	public void renderModel(@StringRes Integer categoryStringId) {
		mCategory.setText(categoryStringId);
	}
}
