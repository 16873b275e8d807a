/*
 * Renders a search filter header row: a title, a capped result count, and an optional "view more"
 * control that passes the filter id back through FoodSearchFilterInterface. The title comes from
 * the FoodSearchFilter that matches the id. When no filter matches, it comes from the collection
 * title that ETMBrowseCollectionsModels derives from the id.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.food_search;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.helper_classes.food_search.FoodSearchFilter;
import com.ixbetix.models.ETMBrowseCollectionsModels;

public class FoodSearchFilterViewHolder extends RecyclerView.ViewHolder {

    private final TextView mTitleTextView;
    private final TextView mNumberOfResultsTextView;
    private final View mViewMoreView;
    private FoodSearchFilterInterface mFoodSearchFilterInterface;
    private View mViewMoreBackground;

    public interface FoodSearchFilterInterface {
        void foodFilterClickedViewMore(String filter);
    }

    public FoodSearchFilterViewHolder(View itemView, FoodSearchFilterInterface foodSearchFilterInterface) {
        super(itemView);
        mTitleTextView = (TextView) itemView.findViewById(R.id.filterTitle);
        mNumberOfResultsTextView = (TextView) itemView.findViewById(R.id.filterNumberOfResults);
        mViewMoreView = itemView.findViewById(R.id.filterViewMore);
        mViewMoreBackground = itemView.findViewById(R.id.filterViewMoreBackground);
        mFoodSearchFilterInterface = foodSearchFilterInterface;
    }


    public void renderModel(final String filterId, int numResults, boolean showViewMore) {

        FoodSearchFilter filter = FoodSearchFilter.getFoodSearchFilterFromFilterId(filterId);
        // A null result means the id is not a known filter, so the id is looked up as a collection
        // instead.
        if (filter != null) {
            mTitleTextView.setText(filter.getFilterStringRes());
        } else {
            mTitleTextView.setText(ETMBrowseCollectionsModels.getCollectionTitleFromSecretUrl(filterId));
        }
        // Caps the displayed count at 100: for example, 250 results show as 100, while 7 stays 7.
        // The capped number both picks the plural form and fills the placeholder.
        numResults = Math.min(numResults, 100);
        mNumberOfResultsTextView.setText(itemView.getContext().getResources().getQuantityString(R.plurals.numberOfSearchResults, numResults, numResults));
        // INVISIBLE rather than GONE keeps the space of the "view more" area in the layout when it
        // is hidden, so rows line up either way.
        if (showViewMore) {
            mViewMoreBackground.setVisibility(View.VISIBLE);
            mViewMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this render's filter id, which is passed back
                    // unchanged.
                    mFoodSearchFilterInterface.foodFilterClickedViewMore(filterId);
                }
            });
        } else {
            mViewMoreBackground.setVisibility(View.INVISIBLE);
        }
    }
}
