/*
 * Binds one nutrient row, a title-and-amount string plus its percent, from a NutrientDisplayValue,
 * and lets the caller show or hide the divider under it.
 */
package com.ixbetix.fragments.food_details.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.fragments.food_details.adapters.NutrientDisplayValue;

public class FoodDetailsNutritionFactHolder extends RecyclerView.ViewHolder {

  private final TextView mTitle;
  private final TextView mDailyValue;
  private final View mRowDivider;

  public FoodDetailsNutritionFactHolder(final View itemView) {
    super(itemView);

    mTitle = itemView.findViewById(R.id.nutritionItemTitleAndAmount);
    mDailyValue = itemView.findViewById(R.id.nutritionItemPercent);
    mRowDivider = itemView.findViewById(R.id.rowDivider);
  }

  /**
   * Both strings arrive already formatted from NutrientDisplayValue; the holder does no number
   * formatting itself.
   */
  public void renderModel(final NutrientDisplayValue nutritionFact) {
    mTitle.setText(nutritionFact.getTitleAndAmount());
    mDailyValue.setText(nutritionFact.getPercent());
  }

  /**
   * GONE collapses the divider's space; renderModel leaves the divider untouched, so callers set
   * it on every bind.
   */
  public void toggleRowDivider(final boolean shouldDisplayDivider) {
    if (shouldDisplayDivider) {
      mRowDivider.setVisibility(View.VISIBLE);
    } else {
      mRowDivider.setVisibility(View.GONE);
    }
  }
}
