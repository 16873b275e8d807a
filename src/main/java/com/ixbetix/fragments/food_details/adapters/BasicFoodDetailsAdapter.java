/*
 * Lays out a food's nutrition as one flat list: top rows (optional preparation notes, serving
 * information, nutrition graph), then for each helper section one header row plus its fact rows,
 * then one bottom disclaimer row. Positions are turned into a section and a row within it by
 * getSectionIndex and getIndexInSection, both measured from getTopHeaderCount, so subclasses
 * adding top rows shift the sections without changing this math.
 */
package com.ixbetix.fragments.food_details.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.fragments.food_details.holders.FoodDetailsBottomDisclaimerHolder;
import com.ixbetix.fragments.food_details.holders.FoodDetailsDailyValueHeaderHolder;
import com.ixbetix.fragments.food_details.holders.FoodDetailsNutritionFactHolder;
import com.ixbetix.fragments.food_details.holders.FoodDetailsNutritionGraphHolder;
import com.ixbetix.fragments.food_details.holders.FoodDetailsPreparationNotesHolder;
import com.ixbetix.fragments.food_details.holders.FoodDetailsSectionHeaderHolder;
import com.ixbetix.fragments.food_details.holders.FoodDetailsServingInformationHolder;
import com.ixbetix.helper_classes.NutritionInformationHelper;
import com.ixbetix.models.ETMFoodObject;

public class BasicFoodDetailsAdapter extends AbstractDetailsAdapter {

    /**
     * When true, preparation notes take top row 0, pushing serving information and the graph down
     * by one.
     */
    private boolean mShowPreparationNotes;
    /**
     * Built once from the food's nutrition data; supplies the section counts, keys, titles and
     * display values used by every position lookup and bind.
     */
    protected NutritionInformationHelper mNutritionInformationHelper;

    public BasicFoodDetailsAdapter(ETMFoodObject mFoodObject) {
    	this(mFoodObject, false);
    }
    
    public BasicFoodDetailsAdapter(ETMFoodObject foodObject, boolean showPreparationNotes) {
        super(foodObject);
        mNutritionInformationHelper = new NutritionInformationHelper(foodObject.food.nutrition);
        mShowPreparationNotes = showPreparationNotes;
    }

    @Override
    public int getTopHeaderCount() {
        int topHeaders = super.getTopHeaderCount();
        // Example: with notes shown and a base of 0 this gives 3 (notes 0, serving 1, graph 2);
        // without notes it gives 2.
        return topHeaders+2 + (mShowPreparationNotes ? 1 : 0); //pie chart + serving information + preparation notes
    }

    /**
     * Returns the row within its section, or -1 for a section header; each section uses one header
     * row, then getSectionCount rows. With counts 3 and 2 and no top rows: 0 gives -1, 1 gives 0,
     * 3 gives 2, 4 gives -1, 5 gives 0. Top row positions also give -1 and positions past the last
     * section throw, so callers must rule out top rows and the disclaimer first.
     */
    private int getIndexInSection(int position) {
        int rowIndex = position - getTopHeaderCount();
        int numSections = mNutritionInformationHelper.getNumberOfSections();
        for (int sectionIndex = 0; sectionIndex < numSections; sectionIndex++) {
            if (rowIndex <= 0) {
                return -1;
            }
            rowIndex--; //section header row
            int sectionCount = mNutritionInformationHelper.getSectionCount(sectionIndex);
            if (rowIndex < sectionCount) {
                return rowIndex;
            }
            rowIndex -= sectionCount;
        }
        throw new IllegalArgumentException("Invalid position: " + position);
    }

    /**
     * Returns the section a position falls in, counting each header together with its entries; the
     * <= keeps offset sectionCount inside the section. With counts 3 and 2, offsets 0 to 3 give
     * section 0 and 4 to 6 give section 1; past every section it throws.
     */
    private int getSectionIndex(int position) {
        int rowIndex = position - getTopHeaderCount();
        int numSections = mNutritionInformationHelper.getNumberOfSections();
        for (int sectionIndex = 0; sectionIndex < numSections; sectionIndex++) {
            int sectionCount = mNutritionInformationHelper.getSectionCount(sectionIndex);
            if (rowIndex <= sectionCount) {
                return sectionIndex;
            }
            rowIndex -= sectionCount;
            rowIndex--; //section header row
        }
        throw new IllegalArgumentException("Invalid position: " + position);
    }

    @Override
    public int getItemCount() {
        // The helper's total is expected to equal the header rows plus entries walked by the
        // lookups; a larger total makes the last positions before the disclaimer throw.
        return getTopHeaderCount() + mNutritionInformationHelper.getTotalNumberOfRows() + 1; //bottom disclaimer
    }

    @Override
    public int getItemViewType(int position) {
    	// Disclaimer and top rows are matched first because the section walk throws for the last
    	// position and returns -1 for top rows, which would read as headers.
    	if (position == getItemCount() - 1) {
    		return R.id.foodDetailsBottomDisclaimerType;
    	}
    	if (position == getTopHeaderCount()-1) {
    		return R.id.foodDetailsNutritionGraphType;
    	} else if (position == getTopHeaderCount()-2) {
            return R.id.foodDetailsServingInfoType;
        } else if (mShowPreparationNotes && position == getTopHeaderCount() - 3) {
            return R.id.foodDetailsPreparationNotesType;
        }
    	// -1 marks a header row; only the first section's header uses the daily value header
    	// layout.
    	if (getIndexInSection(position) < 0) {
            if (getSectionIndex(position) == 0) {
                return R.id.foodDetailsDailyValueHeaderType;
            } else {
                return R.id.foodDetailsSectionHeaderType;
            }
        }
        return R.id.foodDetailsNutritionFactType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FoodDetailsNutritionFactHolder) {
            int sectionIndex = getSectionIndex(position);
            int indexInSection = getIndexInSection(position);
            FoodDetailsNutritionFactHolder fact = (FoodDetailsNutritionFactHolder) holder;
            String nutrientKey = mNutritionInformationHelper.getSectionKeys(sectionIndex).get(indexInSection);
            // Scales the helper's per-100-gram values by the food's count of 100-gram units.
            NutrientDisplayValue nutrientDisplayValue = mNutritionInformationHelper.getNutrientDisplayValue(nutrientKey, mFoodObject.numberOf100Grams());
            fact.renderModel(nutrientDisplayValue);
            // Divider under every fact except the last in its section.
            fact.toggleRowDivider(indexInSection < mNutritionInformationHelper.getSectionCount(sectionIndex) - 1);
        } else if (holder instanceof FoodDetailsSectionHeaderHolder) {
            int sectionIndex = getSectionIndex(position);
            int titleId = mNutritionInformationHelper.getCategoryTitleId(sectionIndex);
            ((FoodDetailsSectionHeaderHolder) holder).renderModel(titleId);
        } else if (holder instanceof FoodDetailsNutritionGraphHolder) {
        	((FoodDetailsNutritionGraphHolder)holder).renderModel(mFoodObject);
        } else if (holder instanceof FoodDetailsServingInformationHolder) {
            ((FoodDetailsServingInformationHolder)holder).renderModel(mFoodObject);
        } else if (holder instanceof FoodDetailsPreparationNotesHolder) {
            ((FoodDetailsPreparationNotesHolder)holder).renderModel(mFoodObject, mShowPreparationNotes);
        } else if (!(holder instanceof FoodDetailsBottomDisclaimerHolder)) {
            // Disclaimer holders need no data and pass through; any holder not matched above
            // throws.
            throw new IllegalArgumentException("Invalid viewHolder in onBindViewHolder");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        switch (viewType) {
            case R.id.foodDetailsBottomDisclaimerType:
                return new FoodDetailsBottomDisclaimerHolder(layoutInflater.inflate(R.layout.row_food_details_bottom_disclaimer, parent, false));
            case R.id.foodDetailsDailyValueHeaderType:
                return new FoodDetailsDailyValueHeaderHolder(layoutInflater.inflate(R.layout.row_food_daily_value_details_header, parent, false));
            case R.id.foodDetailsNutritionFactType:
                return new FoodDetailsNutritionFactHolder(layoutInflater.inflate(R.layout.row_food_details_nutrition_fact, parent, false));
            case R.id.foodDetailsNutritionGraphType:
            	return new FoodDetailsNutritionGraphHolder(layoutInflater.inflate(R.layout.row_food_details_nutrition_graph, parent, false));
            case R.id.foodDetailsPreparationNotesType:
                return new FoodDetailsPreparationNotesHolder(layoutInflater.inflate(R.layout.row_food_details_preparation_notes, parent, false));
            case R.id.foodDetailsServingInfoType:
                return new FoodDetailsServingInformationHolder(layoutInflater.inflate(R.layout.row_food_details_serving_information, parent, false));
            default: 
            	// The section header type and unknown types go to the base class.
            	return super.onCreateViewHolder(parent, viewType);
        }
    }

}
