/*
 * Renders a food's macronutrient summary into a RecyclerView row: calories, carbs, fat and protein
 * as text, plus a pie chart of the three macros. renderModel computes each value once from the
 * ETMFoodObject and passes the same carbs, fat and protein doubles to both the text labels and
 * PieChartHelper.updatePieChart, so the numbers and the chart always come from identical inputs.
 */
package com.ixbetix.fragments.food_details.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.helper_classes.PieChartHelper;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMUserProfile;
import com.github.mikephil.charting.charts.PieChart;

public class FoodDetailsNutritionGraphHolder extends RecyclerView.ViewHolder {

  private PieChart mPieChart;
  private TextView mCaloriesNumber;
  private TextView mCarbsNumber;
  private final TextView mCarbsTitle;
  private TextView mFatsNumber;
  private TextView mProteinsNumber;

  public FoodDetailsNutritionGraphHolder(final View itemView) {
    super(itemView);

    mCaloriesNumber = itemView.findViewById(R.id.dietCaloriesNumber);
    mCarbsNumber = itemView.findViewById(R.id.dietCarbsNumber);
    mCarbsTitle = itemView.findViewById(R.id.dietCarbsTitle);
    mFatsNumber = itemView.findViewById(R.id.dietFatsNumber);
    mProteinsNumber = itemView.findViewById(R.id.dietProteinsNumber);
    mPieChart = itemView.findViewById(R.id.currentDietStatsPieChart);
  }

  public void renderModel(final ETMFoodObject foodObject) {
    // Top padding is reapplied on every bind, and left, right and bottom are set to zero,
    // replacing any padding the layout gave the row.
    final int standardPadding = itemView.getResources().getDimensionPixelSize(R.dimen.standardPadding);
    itemView.setPadding(0, standardPadding, 0, 0);

    final String calories = AppHelpers.formatStringFromNumber(foodObject.calculateCalories());
    // The carb value comes from calculateAppropriateCarbs and its label from
    // ETMUserProfile.getCarbsStringId, so both the title and the number are chosen outside this
    // holder.
    final double carbs = foodObject.calculateAppropriateCarbs();
    final double fat = foodObject.calculateFats();
    final double protein = foodObject.calculateProteins();

    mCaloriesNumber.setText(calories);
    mCarbsNumber.setText(AppHelpers.formatGrams(carbs));
    mCarbsTitle.setText(ETMUserProfile.getCarbsStringId());
    mFatsNumber.setText(AppHelpers.formatGrams(fat));
    mProteinsNumber.setText(AppHelpers.formatGrams(protein));

    PieChartHelper.updatePieChart(mPieChart, carbs, fat, protein);
  }
}
