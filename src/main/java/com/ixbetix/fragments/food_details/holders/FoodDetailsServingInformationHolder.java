/*
 * Fills a serving summary row with the serving size, its calories, and the calories from fat
 * together with their share of the total, each through a formatted string resource.
 */
package com.ixbetix.fragments.food_details.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.models.ETMFoodObject;

public class FoodDetailsServingInformationHolder extends RecyclerView.ViewHolder {

  private TextView mServingSize;
  private TextView mServingCalories;
  private TextView mServingFat;

  public FoodDetailsServingInformationHolder(final View itemView) {
    super(itemView);

    mServingSize = itemView.findViewById(R.id.basicFoodServingDescription);
    mServingCalories = itemView.findViewById(R.id.basicFoodCalories);
    mServingFat = itemView.findViewById(R.id.basicFoodCaloriesFromFat);
  }

  public void renderModel(final ETMFoodObject foodObject) {
    mServingSize.setText(itemView.getContext().getString(R.string.baseDetailServingSize,
        foodObject.formatAmountAndUnitsNoGrams()));
    final double calories = foodObject.calculateCalories();
    mServingCalories.setText(itemView.getContext().getString(R.string.baseDetailServingCalories,
        AppHelpers.formatStringFromNumber(calories)));
    final double fatCalories = foodObject.calculateCaloriesFromFat();
    // The percent is fatCalories * 100 / calories and stays 0.0 when calories is zero, avoiding a
    // division by zero; for example, 45 fat calories out of 150 gives 30.0.
    double percentCaloriesFromFat = 0.0;
    if (calories != 0.0) {
      percentCaloriesFromFat = fatCalories * 100.0 / calories;
    }
    // fatCalories and the percent are passed as raw doubles, so the format specifiers in the
    // string resource decide how they are rounded.
    mServingFat.setText(itemView.getContext().getString(R.string.baseDetailServingFatPercent,
        fatCalories, percentCaloriesFromFat));
  }
}
