/*
 * A read-only nutrition summary for a food info object. update sums calories, carbs, fats and
 * proteins over all of its ingredients and writes the totals into text views: calories as a
 * rounded integer, and the others through the gram formatter. The carbs label comes from the user
 * profile's string id. The unrounded gram totals are passed to the pie chart helper. The cell
 * cannot be selected, and it reads the row value only inside update.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.widget.TextView;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.helper_classes.PieChartHelper;
import com.ixbetix.models.ETMFoodInfoObject;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMUserProfile;
import com.github.mikephil.charting.charts.PieChart;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.view.FormBaseCell;

public class FormIngredientStatsInlineFieldCell extends FormBaseCell<ETMFoodInfoObject> {

    private TextView mCaloriesText;
    private TextView mCarbsText;
    private TextView mCarbsTitle;
    private TextView mFatsText;
    private TextView mProteinsText;

    private PieChart mPieChart;

    public FormIngredientStatsInlineFieldCell(Context context, RowDescriptor<ETMFoodInfoObject> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void init() {
        super.init();
        mCaloriesText = (TextView) findViewById(R.id.dietCaloriesNumber);
        mCarbsText = (TextView) findViewById(R.id.dietCarbsNumber);
        mCarbsTitle = (TextView) findViewById(R.id.dietCarbsTitle);
        mFatsText = (TextView) findViewById(R.id.dietFatsNumber);
        mProteinsText = (TextView) findViewById(R.id.dietProteinsNumber);

        mPieChart = (PieChart) findViewById(R.id.currentDietStatsPieChart);
    }

    @Override
    protected int getResource() {
        return R.layout.view_nutrition;
    }

    @Override
    public boolean isCellSelectable() {
        return false;
    }

    @Override
    public void update() {

        ETMFoodInfoObject foodInfoObject = getRowDescriptor().getValueData();

        double calories = 0;
        double carbs = 0;
        double fats = 0;
        double proteins = 0;
        // The ingredients list must be non-null; an empty list shows zero for every total.
        for (ETMFoodObject ingredient : foodInfoObject.ingredients) {
            calories += ingredient.calculateCalories();
            carbs += ingredient.calculateAppropriateCarbs();
            fats += ingredient.calculateFats();
            proteins += ingredient.calculateProteins();
        }

        // Calories are rounded to the nearest whole number, for example 123.5 becomes 124, and are
        // then cast to int.
        mCaloriesText.setText(String.valueOf((int) Math.round(calories)));
        mCarbsText.setText(AppHelpers.formatGrams(carbs));
        mCarbsTitle.setText(ETMUserProfile.getCarbsStringId());
        mFatsText.setText(AppHelpers.formatGrams(fats));
        mProteinsText.setText(AppHelpers.formatGrams(proteins));

        // The chart receives the raw sums, not the formatted text shown above it.
        PieChartHelper.updatePieChart(mPieChart, carbs, fats, proteins);
    }

    public final static String FormRowDescriptorTypeIngredientStats = "ingredientStats";
}
