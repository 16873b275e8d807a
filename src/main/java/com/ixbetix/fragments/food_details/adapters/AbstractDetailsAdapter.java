/*
 * Base adapter for the food details lists. It holds the food object that subclasses read rows
 * from, reserves no leading rows, and builds a holder only for the section header view type,
 * throwing for any other type. Subclasses add leading rows by overriding getTopHeaderCount and
 * handle their own view types before passing the rest up here.
 */
package com.ixbetix.fragments.food_details.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.fragments.food_details.holders.FoodDetailsSectionHeaderHolder;
import com.ixbetix.models.ETMFoodObject;

public abstract class AbstractDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected ETMFoodObject mFoodObject;

    public AbstractDetailsAdapter(ETMFoodObject foodObject) {
        mFoodObject = foodObject;
    }

    /**
     * Subclasses add their own leading rows to this value, so every position offset below the top
     * rows is measured from it.
     */
    public int getTopHeaderCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        switch (viewType) {
            case R.id.foodDetailsSectionHeaderType:
                return new FoodDetailsSectionHeaderHolder(layoutInflater.inflate(R.layout.row_food_details_section_header, parent, false));
            default:
                throw new IllegalArgumentException("Invalid view type in onCreateViewHolder");
        }
    }

}
