/*
 * Shows the meal currently in place: its meal type title and its total calories, formatted into
 * the numberCalories string. It keeps no state beyond the two text views and sets no listeners.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.alternative_meals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.models.ETMMealObject;

public class CurrentMealHolder extends RecyclerView.ViewHolder {

    private final TextView mMealName;
    private final TextView mCalories;


    public CurrentMealHolder(View itemView) {
        super(itemView);
        mMealName = (TextView) itemView.findViewById(R.id.currentMealName);
        // This reuses the alternativeMealCalories id, so this row's layout must contain a view
        // with that id.
        mCalories = (TextView) itemView.findViewById(R.id.alternativeMealCalories);
    }


    public void renderModel(ETMMealObject mealObject) {
        mMealName.setText(mealObject.mealType.title);

        String calorieString = AppHelpers.formatStringFromNumber(mealObject.calculateCalories());
        mCalories.setText(mCalories.getContext().getString(R.string.numberCalories, calorieString));
    }
}
