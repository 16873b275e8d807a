package com.ixbetix.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.event_handlers.diets.AbstractDietObjectHandler;
import com.ixbetix.fragments.food_details.holders.FoodDetailsBottomDisclaimerHolder;
import com.ixbetix.fragments.food_details.holders.FoodDetailsDailyValueHeaderHolder;
import com.ixbetix.fragments.food_details.holders.FoodDetailsNutritionFactHolder;
import com.ixbetix.fragments.food_details.holders.FoodDetailsSectionHeaderHolder;
import com.ixbetix.helper_classes.NutritionInformationHelper;
import com.ixbetix.helper_classes.PieChartHelper;
import com.ixbetix.models.ETMUserProfile;
import com.github.mikephil.charting.charts.PieChart;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;
import java.util.Map;

/**
 * Displays full nutrition and pricing information for the current diet
 */
public class FullDietStatsActivity extends HomeBackButtonActivity {
	
	//Fields
	
	private AbstractDietObjectHandler mDietObjectHandler;
	
	private NutritionInformationHelper mNutritionInformationHelper;
	
	//Private classes
	
	/**
	 * View holder for the diet stats graphical section of the recycler view
	 */
	private class FullDietStatsGraphHolder extends RecyclerView.ViewHolder {
		private TextView mCaloriesNumber;
		private TextView mCarbsNumber;
		private TextView mCarbsTitle;
		
		private TextView mFatsNumber;
		private TextView mProteinsNumber;
		private PieChart mPieChart;
		
		public FullDietStatsGraphHolder(final View itemView) {
			super(itemView);
			
			mCaloriesNumber = itemView.findViewById(R.id.dietCaloriesNumber);
			
			mCarbsNumber = itemView.findViewById(R.id.dietCarbsNumber);
			mCarbsTitle = itemView.findViewById(R.id.dietCarbsTitle);
			
			mFatsNumber = itemView.findViewById(R.id.dietFatsNumber);
			mProteinsNumber = itemView.findViewById(R.id.dietProteinsNumber);
			mPieChart = itemView.findViewById(R.id.currentDietStatsPieChart);
		}
		
		public void renderModel() {
			// The top padding is set on every bind, not in the layout.
			final int dietStatsPadding = itemView.getResources().getDimensionPixelSize(R.dimen.standardPadding);
			itemView.setPadding(0, dietStatsPadding, 0, 0);
			
			String caloriesString = AppHelpers.formatStringFromNumber(mDietObjectHandler.getCalories());
			
			double carbsNumber = mDietObjectHandler.getCarbs();
			double fatsNumber = mDietObjectHandler.getFats();
			double proteinsNumber = mDietObjectHandler.getProteins();
			
			// The carbs label comes from the profile, so it is set on every bind rather than fixed
			// in the layout.
			mCarbsTitle.setText(ETMUserProfile.getCarbsStringId());
			mCaloriesNumber.setText(caloriesString);
			mCarbsNumber.setText(AppHelpers.formatGrams(carbsNumber));
			mFatsNumber.setText(AppHelpers.formatGrams(fatsNumber));
			mProteinsNumber.setText(AppHelpers.formatGrams(proteinsNumber));
			
			// The chart is drawn from the same gram values shown in the text rows.
			PieChartHelper.updatePieChart(mPieChart, carbsNumber, fatsNumber, proteinsNumber);
		}
	}
	
	/**
	 * Adapter for the recycler view
	 */
	private class FullDietStatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public int getItemViewType(int position) {
			// The first and last rows are checked before any section lookup, so the lookups never
			// see them. With no sections only these two rows exist.
			if (position == 0) {
				return R.id.fullDietStatsType;
			} else if (position == getItemCount() - 1) {
				return R.id.foodDetailsBottomDisclaimerType;
			} else if (getIndexInSection(position) < 0) {
				int sectionIndex = getSectionIndex(position);
				
				//Check for the daily value header (only the first section gets this)
				if (sectionIndex == 0) {
					return R.id.foodDetailsDailyValueHeaderType;
				} else {
					return R.id.foodDetailsSectionHeaderType;
				}
			} else {
				return R.id.foodDetailsNutritionFactType;
			}
		}
		
		/**
		 * Returns an associated index for the section that this position corresponds to
		 * @param position Row position in the adapter
		 * @return The section index corresponding to this position
		 */
		private int getSectionIndex(int position) {
			// Position 0 is the graph row, so it is subtracted first. Each section then takes its
			// header plus getSectionCount(i) rows; with counts 3 and 2, position 5 gives local 4,
			// which is past 0..3, so it drops to 0 and lands in section 1.
			int localPosition = position - getTopHeaderCount(); //Account for the constant number of headers at the top
			for (int i = 0; i < mNutritionInformationHelper.getNumberOfSections(); i++) {
				int totalSectionCount = mNutritionInformationHelper.getSectionCount(i);
				// The comparison is <= because the header sits at local offset 0 and the facts at
				// 1..count, so count + 1 rows share one section.
				if (localPosition <= totalSectionCount) {
					//In this section
					return i;
				} else {
					//Jump to the next section
					localPosition -= totalSectionCount + 1; //Add one for the section header
				}
			}
			throw new IllegalArgumentException("Invalid position: " + position);
		}
		
		/**
		 * Returns a local index for this position in the section. Returns -1 if there is no index within a section (meaning its a header of some sort)
		 * @param position The position that was passed in (for the entire list)
		 * @return The index within the specified section that this position corresponds to, or -1 if this is a part of a header
		 */
		private int getIndexInSection(int position) {
			// Uses the same layout as getSectionIndex. With counts 3 and 2, position 2 is index 0
			// in section 0, and position 5 is a header and returns -1.
			int localPosition = position - getTopHeaderCount(); //Account for the constant number of headers at the top
			for (int i = 0; i < mNutritionInformationHelper.getNumberOfSections(); i++) {
				if (localPosition <= 0) {
					//Section header
					return -1;
				} else {
					localPosition -= 1; //Reduce by one for the header
					int sectionCount = mNutritionInformationHelper.getSectionCount(i);
					if (localPosition < sectionCount) {
						//In this section
						return localPosition;
					} else {
						//Jump to the next section
						localPosition -= sectionCount;
					}
				}
			}
			throw new IllegalArgumentException("Invalid position: " + position);
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			
			switch (viewType) {
				case R.id.foodDetailsDailyValueHeaderType:
					return new FoodDetailsDailyValueHeaderHolder(inflater.inflate(R.layout.row_food_daily_value_details_header, parent, false));
				case R.id.foodDetailsBottomDisclaimerType:
					return new FoodDetailsBottomDisclaimerHolder(inflater.inflate(R.layout.row_food_details_bottom_disclaimer, parent, false));
				case R.id.foodDetailsSectionHeaderType:
					return new FoodDetailsSectionHeaderHolder(inflater.inflate(R.layout.row_food_details_section_header, parent, false));
				case R.id.foodDetailsNutritionFactType:
					return new FoodDetailsNutritionFactHolder(inflater.inflate(R.layout.row_food_details_nutrition_fact, parent, false));
				case R.id.fullDietStatsType:
					return new FullDietStatsGraphHolder(inflater.inflate(R.layout.view_nutrition, parent, false));
				default:
					throw new IllegalArgumentException("Invalid viewType");
			}
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof FullDietStatsGraphHolder) {
				FullDietStatsGraphHolder graphHolder = (FullDietStatsGraphHolder) holder;
				graphHolder.renderModel();
			} else if (holder instanceof FoodDetailsNutritionFactHolder) {
				// Only fact rows reach this branch, so indexInSection is never -1 here.
				int sectionIndex = getSectionIndex(position);
				int indexInSection = getIndexInSection(position);
				
				List<?> sectionKeys = mNutritionInformationHelper.getSectionKeys(sectionIndex);
				String nutritionKey = (String) sectionKeys.get(indexInSection);
				
				FoodDetailsNutritionFactHolder factHolder = (FoodDetailsNutritionFactHolder) holder;
				factHolder.renderModel(mNutritionInformationHelper.getNutrientDisplayValue(nutritionKey, 1.0));
				// The divider is shown on every fact but the last in its section. With 3 facts,
				// indexes 0 and 1 get one.
				factHolder.toggleRowDivider(indexInSection < mNutritionInformationHelper.getSectionCount(sectionIndex) - 1);
			} else if (holder instanceof FoodDetailsSectionHeaderHolder) {
				FoodDetailsSectionHeaderHolder headerHolder = (FoodDetailsSectionHeaderHolder) holder;
				headerHolder.renderModel(mNutritionInformationHelper.getCategoryTitleId(getSectionIndex(position)));
			} else if (holder instanceof FoodDetailsBottomDisclaimerHolder) {
				//Don't need to do anything
			} else {
				throw new IllegalArgumentException("Invalid viewHolder in onBindViewHolder");
			}
		}
		
		@Override
		public int getItemCount() {
			//One for the bottom disclaimer
			return 1 + mNutritionInformationHelper.getTotalNumberOfRows() + getTopHeaderCount();
		}
		
		/**
		 * Returns the number of headers at the top of the list
		 * @return Number of headers at the top
		 */
		private int getTopHeaderCount() {
			// This is the graph row. getItemViewType also hardcodes that row at position 0, so
			// both must change together.
			return 1;
		}
	}
	
	//Overrides
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_diet_stats);
		
		mDietObjectHandler = (AbstractDietObjectHandler) getIntent().getSerializableExtra("diet");
		
		//Verify diet object exists
		if (mDietObjectHandler != null && mDietObjectHandler.getDietObject() != null) {
			getSupportActionBar().setTitle(mDietObjectHandler.getActionBarTitle(this));
			
			Map<String, Double> fullNutrition = mDietObjectHandler.getFullNutrition();
			// The helper must exist before the adapter is attached, because getItemCount and
			// binding read it.
			mNutritionInformationHelper = new NutritionInformationHelper(fullNutrition);
			
			RecyclerView recyclerView = findViewById(R.id.dietStatsRecyclerView);
			recyclerView.setNestedScrollingEnabled(false);
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			recyclerView.setAdapter(new FullDietStatsAdapter());
			
			//Update the price
			TextView priceValue = findViewById(R.id.basicFoodPriceEstimate);
			double priceEstimation = mDietObjectHandler.getDietObject().totalPriceEstimate();
			// Zero or negative estimates show the unavailable text instead of a price.
			if (priceEstimation > 0) {
				priceValue.setText(getString(R.string.priceEstimateAmount, priceEstimation));
			} else {
				priceValue.setText(R.string.unavailable);
			}
		} else {
			FirebaseCrashlytics.getInstance().recordException(new Exception("No diet object passed in for DietStatsActivity"));
			// The screen is closed rather than shown without a diet.
			Toast.makeText(this, R.string.missingDietStatsError, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
