/*
 * Puts grocery usage rows in front of the basic nutrition layout: a usages header at position 0,
 * one row per usage string, then serving information and the graph, then the nutrition sections
 * and the disclaimer counted by the parent's getItemCount. Preparation notes are never shown,
 * since the parent is built with them off. View types and binding are fully replaced here, with
 * private copies of the section lookups measured from this class's larger getTopHeaderCount.
 */
package com.ixbetix.fragments.food_details.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.fragments.food_details.holders.FoodDetailsBottomDisclaimerHolder;
import com.ixbetix.fragments.food_details.holders.FoodDetailsGroceryUsageHolder;
import com.ixbetix.fragments.food_details.holders.FoodDetailsNutritionFactHolder;
import com.ixbetix.fragments.food_details.holders.FoodDetailsNutritionGraphHolder;
import com.ixbetix.fragments.food_details.holders.FoodDetailsSectionHeaderHolder;
import com.ixbetix.fragments.food_details.holders.FoodDetailsServingInformationHolder;
import com.ixbetix.models.ETMFoodObject;

public class GroceryFoodDetailsAdapter extends BasicFoodDetailsAdapter {

    /**
     * Must not be null, because its length feeds the top row count.
     */
    private String[] mGroceryUsages;

    public GroceryFoodDetailsAdapter(ETMFoodObject foodObject, String[] groceryUsages) {
        super(foodObject);
        mGroceryUsages = groceryUsages;
    }

    @Override
    public int getTopHeaderCount() {
        // Adds one row per usage and the usages header to the parent's two; with 2 usages this is
        // 5.
        return super.getTopHeaderCount()+mGroceryUsages.length + 1; //header also
    }

    /**
     * Same walk as the parent: -1 for a section header, otherwise the row within the section,
     * counted from the end of the top rows.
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
     * Counts each section header with its entries to find the section holding a position.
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

    private int getUsagesHeaderIndex() {
        // Reduces to 0 for any usage count: with 2 usages, 5 - 1 - 1 - 2 - 1 = 0.
        return getTopHeaderCount()-1 -1 - mGroceryUsages.length -1;
    }

    @Override
    public int getItemViewType(int position) {
        int metaHeader = getUsagesHeaderIndex();
        if (position == metaHeader) {
            return R.id.foodDetailsSectionHeaderType;
        } else if (position > getUsagesHeaderIndex() && position <= mGroceryUsages.length) {
            return R.id.foodDetailsGroceryUsageType;
        }
        // Serving information and graph are the last two top rows: with 2 usages, positions 3 and
        // 4, and sections start at 5.
        if (position == getTopHeaderCount()-2) {
            return R.id.foodDetailsServingInfoType;
        } else if (position == getTopHeaderCount()-1) {
            return R.id.foodDetailsNutritionGraphType;
        } else if (position == getItemCount() - 1) {
            return R.id.foodDetailsBottomDisclaimerType;
        }
        int index = getIndexInSection(position);
        int sectionIndex = getSectionIndex(position);
        if (index < 0) {
            if (sectionIndex == 0) {
                return R.id.foodDetailsDailyValueHeaderType;
            } else {
                return R.id.foodDetailsSectionHeaderType;
            }
        } else {
            return R.id.foodDetailsNutritionFactType;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FoodDetailsNutritionFactHolder) {
            int sectionIndex = getSectionIndex(position);
            int indexInSection = getIndexInSection(position);
            FoodDetailsNutritionFactHolder fact = (FoodDetailsNutritionFactHolder) holder;
            String nutrientKey = mNutritionInformationHelper.getSectionKeys(sectionIndex).get(indexInSection);
            NutrientDisplayValue nutrientDisplayValue = mNutritionInformationHelper.getNutrientDisplayValue(nutrientKey, mFoodObject.numberOf100Grams());
            fact.renderModel(nutrientDisplayValue);
            fact.toggleRowDivider(indexInSection < mNutritionInformationHelper.getSectionCount(sectionIndex) - 1);
        } else if (holder instanceof FoodDetailsGroceryUsageHolder) {
            // Skips the header row: position 1 is usage 0.
            int index = position - getUsagesHeaderIndex() - 1;
            FoodDetailsGroceryUsageHolder groceryUsage = (FoodDetailsGroceryUsageHolder) holder;
            groceryUsage.renderModel(mGroceryUsages[index]);
            // Divider under every usage except the last.
            groceryUsage.toggleRowDivider(index < mGroceryUsages.length - 1);
        } else if (holder instanceof FoodDetailsSectionHeaderHolder) {
            // Two kinds of header share this holder; position 0 gets the fixed usages title, the
            // rest their nutrition category title.
            if (position == getUsagesHeaderIndex()) {
                ((FoodDetailsSectionHeaderHolder) holder).renderModel(R.string.groceryUsagesSectionTitle);
            } else {
                int sectionIndex = getSectionIndex(position);
                int titleId = mNutritionInformationHelper.getCategoryTitleId(sectionIndex);
                ((FoodDetailsSectionHeaderHolder) holder).renderModel(titleId);
            }
        } else if (holder instanceof FoodDetailsNutritionGraphHolder) {
            ((FoodDetailsNutritionGraphHolder)holder).renderModel(mFoodObject);
        } else if (holder instanceof FoodDetailsServingInformationHolder) {
            ((FoodDetailsServingInformationHolder)holder).renderModel(mFoodObject);
        } else if (!(holder instanceof FoodDetailsBottomDisclaimerHolder)) {
            // Disclaimer holders pass through unbound; any holder not matched above throws.
            throw new IllegalArgumentException("Invalid viewHolder in onBindViewHolder");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // Only the usage row type is new; every other type goes to the parent and then the base
        // class.
        if (viewType == R.id.foodDetailsGroceryUsageType) {
            return new FoodDetailsGroceryUsageHolder(layoutInflater.inflate(R.layout.row_food_details_grocery_usage, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

}
