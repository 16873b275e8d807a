/*
 * Expandable card that summarises a diet's nutrition: calories, carbs, fats and proteins, plus a
 * pie chart of the three macros. The base class handles expanding and collapsing with the header,
 * arrow and details ids returned here. toggleAdditionalAnimations also fades the calorie line in
 * the header. renderModel binds the stats and wires the full-stats button. updateDietStats
 * refreshes only the numbers and the chart.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.meals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.FullDietStatsActivity;
import com.ixbetix.event_handlers.diets.AbstractDietObjectHandler;
import com.ixbetix.helper_classes.FadeAnimationHelper;
import com.ixbetix.helper_classes.PieChartHelper;
import com.ixbetix.helper_classes.TooltipHelper;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.AbstractAnimatedExpandableViewHolder;
import com.github.mikephil.charting.charts.PieChart;

public class DietStatsHolder extends AbstractAnimatedExpandableViewHolder<AbstractDietObjectHandler> {
	@Override
	protected int getDetailsGroupId() {
		return R.id.currentDietStatsDetails;
	}

	@Override
	protected int getHeaderArrowId() {
		return R.id.dietStatsArrow;
	}

	@Override
	protected int getHeaderGroupId() {
		return R.id.dietStatsHeader;
	}

	private TextView mUpperCalories;
	private TextView mCaloriesNumber;
	private TextView mCarbsTitle;
	private TextView mCarbsNumber;
	private TextView mFatsNumber;
	private TextView mProteinsNumber;
	private PieChart mPieChart;
	private final View mNutritionWrapper;
	private final View mFullStatsWrapper;
	private final Button mFullStatsButton;

	public DietStatsHolder(View itemView) {
		super(itemView);
		mUpperCalories = itemView.findViewById(R.id.dietStatsUpperCalories);
		mCaloriesNumber = itemView.findViewById(R.id.dietCaloriesNumber);
		mCarbsTitle = itemView.findViewById(R.id.dietCarbsTitle);
		mCarbsNumber = itemView.findViewById(R.id.dietCarbsNumber);
		mFatsNumber = itemView.findViewById(R.id.dietFatsNumber);
		mProteinsNumber = itemView.findViewById(R.id.dietProteinsNumber);
		mPieChart = itemView.findViewById(R.id.currentDietStatsPieChart);
		mNutritionWrapper = itemView.findViewById(R.id.nutritionStatsWrapper);
		mFullStatsWrapper = itemView.findViewById(R.id.fullStatsWrapper);
		mFullStatsButton = itemView.findViewById(R.id.fullNutritionDetails);
	}

	private void buildDietStats(AbstractDietObjectHandler dietObjectHandler) {
		// Calories are formatted once and the result is used for both the header line and the
		// details value, so the two always match.
		String calories = AppHelpers.formatStringFromNumber(dietObjectHandler.getCalories());
		double carbs = dietObjectHandler.getCarbs();
		double fat = dietObjectHandler.getFats();
		double protein = dietObjectHandler.getProteins();
		mUpperCalories.setText(mUpperCalories.getContext().getString(R.string.numberCalories, calories));
		mCaloriesNumber.setText(calories);
		mCarbsNumber.setText(AppHelpers.formatGrams(carbs));
		// The carbs label comes from a static profile lookup, not from the layout, so it is set
		// again on every rebuild.
		mCarbsTitle.setText(ETMUserProfile.getCarbsStringId());
		mFatsNumber.setText(AppHelpers.formatGrams(fat));
		mProteinsNumber.setText(AppHelpers.formatGrams(protein));
		// The chart gets the same raw gram values that were formatted for the text above, so the
		// chart and the labels come from one source.
		PieChartHelper.updatePieChart(mPieChart, carbs, fat, protein);
	}

	@Override
	public void renderModel(final AbstractDietObjectHandler dietObjectHandler) {
		super.renderModel(dietObjectHandler);
		buildDietStats(dietObjectHandler);
		mNutritionWrapper.setBackground(null);
		mFullStatsWrapper.setBackground(null);
		mFullStatsButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(itemView.getContext(), FullDietStatsActivity.class);
						// putExtra only takes this handler if its type is Serializable or
						// Parcelable.
						intent.putExtra("diet", dietObjectHandler);
						itemView.getContext().startActivity(intent);
						// The nutrition tooltip is marked complete only when the user opens the
						// full stats screen, after the activity has been started.
						TooltipHelper.markTooltipAsComplete(itemView.getContext(), "nutrition");
					}
				}
		);
	}

	@Override
	protected void toggleAdditionalAnimations(boolean onToOff) {
		// The header calorie text fades using the same onToOff flag that the base class passes for
		// the details animation.
		FadeAnimationHelper.fadeView(mUpperCalories, onToOff);
	}

	/**
	 * This skips super.renderModel and the click listener, so the full-stats button still opens
	 * the handler from the last renderModel call.
	 */
	public void updateDietStats(AbstractDietObjectHandler dietObjectHandler) {
		buildDietStats(dietObjectHandler);
	}
}
