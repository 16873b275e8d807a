/*
 * Shows a StatsWrapper's calories, carbs, fats and proteins as text and a pie chart, or a
 * placeholder view when the row has no value. init looks up the child views once from the layout
 * named by getResource, and update refills them from the row descriptor's current value each time
 * it runs, so init must run before update. The wording of the carbs label comes from the shared
 * user profile's useNetCarbs flag, not from the wrapper.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.helper_classes.PieChartHelper;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.models.diet_sets.StatsWrapper;
import com.github.mikephil.charting.charts.PieChart;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.view.FormTitleFieldCell;

public class FormAverageStatsCell extends FormTitleFieldCell<StatsWrapper>
{
	public static final String FormRowDescriptorTypeAverageStatsCell = "averageStats";

	private View mNutritionWrapper, mNoStatsView;
	private TextView mCaloriesNumber, mCarbsNumber, mFatsNumber, mProteinsNumber, mCarbsTitleTextView;
	private PieChart mPieChart;

	public FormAverageStatsCell(Context context, RowDescriptor<StatsWrapper> rowDescriptor)
	{
		super(context, rowDescriptor);
	}

	@Override
	protected void init()
	{
		super.init();

		mNutritionWrapper = findViewById(R.id.nutritionStatsWrapper);
        // Removes the background drawable that the layout gives the stats wrapper.
        mNutritionWrapper.setBackground(null);

		mNoStatsView = findViewById(R.id.noStatsView);

		mCaloriesNumber = (TextView) findViewById(R.id.dietCaloriesNumber);
		mCarbsNumber = (TextView) findViewById(R.id.dietCarbsNumber);
		mCarbsTitleTextView = (TextView) findViewById(R.id.dietCarbsTitle);
		mFatsNumber = (TextView) findViewById(R.id.dietFatsNumber);
		mProteinsNumber = (TextView) findViewById(R.id.dietProteinsNumber);
		mPieChart = (PieChart) findViewById(R.id.currentDietStatsPieChart);
	}

	@Override
	public void update()
	{
		super.update();

		StatsWrapper wrapper = getRowDescriptor().getValueData();
        // Both visibilities are set in each branch, because the same cell can be updated again
        // with a value that switches between null and non-null.
        if (wrapper == null)
        {
            mNutritionWrapper.setVisibility(View.GONE);
            mNoStatsView.setVisibility(View.VISIBLE);
        }
        else
        {
            mNutritionWrapper.setVisibility(View.VISIBLE);
            mNoStatsView.setVisibility(View.GONE);

            mCaloriesNumber.setText(AppHelpers.formatStringFromNumber(wrapper.calories));
            mCarbsNumber.setText(AppHelpers.formatGrams(wrapper.carbs));

            // useNetCarbs true picks the totalCarbs string and false picks carbs; the number shown
            // is wrapper.carbs either way.
            int carbsTitleId = ETMUserProfile.getSharedProfile().useNetCarbs ? R.string.totalCarbs : R.string.carbs;
            mCarbsTitleTextView.setText(carbsTitleId);

            mFatsNumber.setText(AppHelpers.formatGrams(wrapper.fats));
            mProteinsNumber.setText(AppHelpers.formatGrams(wrapper.proteins));

            // Only the three gram values go to the chart; calories are shown as text only.
            PieChartHelper.updatePieChart(mPieChart, wrapper.carbs, wrapper.fats, wrapper.proteins);
        }
	}

	@Override
	protected int getResource() {
		return R.layout.cell_average_stats;
	}
}
