/*
 * Shows one meal in the leftovers list. renderModel sets the meal type title, and colorModel
 * separately paints the row according to the meal's place in a leftovers chain. With no chain, the
 * row gets the default background and text colour and no indicator. A parent meal shows the
 * indicator in its chain colour, and a child meal gets the chain background without the indicator.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.leftovers;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.models.ETMMealLeftoversChainInfo;
import com.ixbetix.models.ETMMealObject;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class LeftoversMealHolder extends RecyclerView.ViewHolder {
	private View mCreatesLeftoversIndicator;
	private TextView mMealName;
	private View mBackground;

	public LeftoversMealHolder(View itemView) {
		super(itemView);
		mBackground = itemView.findViewById(R.id.leftoversMealBackground);
		mCreatesLeftoversIndicator = itemView.findViewById(R.id.leftoversMealCreatorIndicator);
		mMealName = itemView.findViewById(R.id.leftoversMealText);
	}

	public void colorModel(ETMMealLeftoversChainInfo leftoversChainInfo) {
		// Each branch sets the text colour, the indicator and the background, so a recycled row
		// does not carry over colours from a previous meal.
		if (leftoversChainInfo == null) {
			mCreatesLeftoversIndicator.setVisibility(View.INVISIBLE);
			mBackground.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.listItemBackground));
			mMealName.setTextColor(ContextCompat.getColor(mMealName.getContext(), R.color.textColorPrimary));
		} else if (leftoversChainInfo.parentLeftoversMeal) {
			mMealName.setTextColor(ContextCompat.getColor(mMealName.getContext(), R.color.offWhite));
			int indicatorColor = leftoversChainInfo.getParentIndicatorAndArrowColorId();
			mCreatesLeftoversIndicator.setVisibility(View.VISIBLE);
			mCreatesLeftoversIndicator.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), indicatorColor));
			int backgroundColor = leftoversChainInfo.getBackgroundColorId();
			mBackground.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), backgroundColor));
		} else if (leftoversChainInfo.childLeftoversMeal) {
			mMealName.setTextColor(ContextCompat.getColor(mMealName.getContext(), R.color.offWhite));
			mCreatesLeftoversIndicator.setVisibility(View.INVISIBLE);
			int backgroundColor = leftoversChainInfo.getBackgroundColorId();
			mBackground.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), backgroundColor));
		} else {
			// Only a log line is written here, so the views keep whatever colours an earlier bind
			// gave them.
			FirebaseCrashlytics.getInstance().log("Chain info found with false parent and child fields");
		}
	}

	public void renderModel(ETMMealObject mealObject) {
		mMealName.setText(mealObject.mealType.title);
	}
}
