/*
 * Renders food search results grouped by filter. For each results map key, in its iteration order,
 * a filter header row is followed by one row per food in that key's results. mFilters fixes that
 * order as an array, so the position methods walk sections by index, counting a header plus its
 * foods until the position falls inside one. setResults replaces the map, the view-more flag and
 * the filter order together; the constructor also uses it.
 */
package com.ixbetix.recyclerView_parts_advanced.adapters.food_search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.helper_classes.food_search.FoodObjectSearchResult;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.food_search.FoodSearchFilterViewHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.food_search.FoodSearchFoodViewHolder;

import java.util.LinkedHashMap;

public class FoodSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LinkedHashMap<String, FoodObjectSearchResult> mResults;
    /**
     * Keys of mResults as captured by setResults; section i reads mResults.get(mFilters[i]).
     */
    private String[] mFilters;
    /**
     * Passed unchanged to every filter header when it is bound.
     */
    private boolean mShowViewMore;
    private FoodSearchFilterViewHolder.FoodSearchFilterInterface mFoodSearchFilterInterface;
    private final FoodSearchFoodViewHolder.FoodSearchResultInterface mFoodSearchResultInterface;

    public FoodSearchAdapter(LinkedHashMap<String, FoodObjectSearchResult> results, FoodSearchFilterViewHolder.FoodSearchFilterInterface foodSearchFilterInterface, FoodSearchFoodViewHolder.FoodSearchResultInterface foodSearchResultInterface) {
        mFoodSearchFilterInterface = foodSearchFilterInterface;
        mFoodSearchResultInterface = foodSearchResultInterface;
        setResults(results, false);
    }

    /**
     * Walks the sections, spending one position on each header and then its foods. With filters A
     * (2 foods), B (0) and C (1), position 4 passes A's three rows and B's lone header, landing on
     * C's header.
     */
    @Override
    public int getItemViewType(int position) {
        int positionCountdown = position;

        for (int i = 0; i < mFilters.length; i++) {
            if (positionCountdown == 0) {
                return R.id.foodSearchFilterHeaderType;
            }
            positionCountdown--;

            int numPositions = mResults.get(mFilters[i]).results.size();
            if (positionCountdown < numPositions) {
                // return the food type for which view holder to use
                return R.id.foodSearchFoodRowType;
            }

            positionCountdown -= numPositions;
        }

        // Reached only for positions at or beyond the total row count.
        throw new IllegalArgumentException("Invalid position: " + position);
    }

    /**
     * Each section spans numFoods + 1 rows including its header, so any row inside it maps to that
     * section. In the A/B/C example, position 4 gives index 2.
     */
    private int getFilterIndexForPosition(int position) {

        int positionCountdown = position;

        for (int i = 0; i < mFilters.length; i++) {
            int numFoods = mResults.get(mFilters[i]).results.size();

            if (positionCountdown < numFoods + 1) {
                return i;
            }

            positionCountdown -= numFoods + 1;
        }

        throw new IllegalArgumentException("Invalid position: " + position);
    }

    /**
     * Follows the same walk as getItemViewType but returns the food itself. A header position
     * throws, since headers carry no food.
     */
    private ETMFoodObject getFoodObjectForPosition(int position) {
        int positionCountdown = position;

        for (int i = 0; i < mFilters.length; i++) {
            if (positionCountdown == 0) {
                throw new IllegalArgumentException("Invalid position: " + position);
            }

            positionCountdown--;

            int numFoods = mResults.get(mFilters[i]).results.size();

            if (positionCountdown < numFoods) {
                // The countdown is now the zero-based index within this section's results list.
                return mResults.get(mFilters[i]).results.get(positionCountdown);
            }

            positionCountdown -= numFoods;
        }

        throw new IllegalArgumentException("Invalid position: " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case R.id.foodSearchFoodRowType:
                final View foodRow = inflater.inflate(R.layout.row_food_search_result, parent, false);
                holder = new FoodSearchFoodViewHolder(foodRow, mFoodSearchResultInterface);
                break;

            default:
                final View filterRow = inflater.inflate(R.layout.header_food_search_filter, parent, false);
                holder = new FoodSearchFilterViewHolder(filterRow, mFoodSearchFilterInterface);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FoodSearchFoodViewHolder) {
            ((FoodSearchFoodViewHolder) holder).renderModel(getFoodObjectForPosition(position));
        } else if (holder instanceof FoodSearchFilterViewHolder) {
            // Header rows show the filter name, its totalResults value and the shared view-more
            // flag.
            int filterIndex = getFilterIndexForPosition(position);
            String filter = mFilters[filterIndex];

            ((FoodSearchFilterViewHolder) holder).renderModel(filter, mResults.get(filter).totalResults, mShowViewMore);
        }
    }

    @Override
    public int getItemCount() {
        // Counts one header per map key, even a key with no results, plus every result. The A/B/C
        // example gives 3 + 3 = 6.
        int count = mResults.size();
        for (String key : mResults.keySet()) {
            count += mResults.get(key).results.size();
        }
        return count;
    }

    /**
     * Only swaps fields; this method itself issues no change notification to the adapter.
     */
    public void setResults(LinkedHashMap<String, FoodObjectSearchResult> results, boolean showViewMore) {
        mResults = results;
        mShowViewMore = showViewMore;
        // Fixes the section order to the map's key order at this call; every position method
        // indexes sections through this array.
        mFilters = results.keySet().toArray(new String[0]);
    }
}
