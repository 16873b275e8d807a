package com.ixbetix.fragments.food_details;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.fragments.food_details.adapters.GroceryFoodDetailsAdapter;

/**
 * Basic details page that also lists how this grocery item is used, through
 * GroceryFoodDetailsAdapter.
 */
public class GroceryFoodDetailsFragment extends BasicFoodDetailsFragment {

    /**
     * Retrieves the list of usages for this grocery item from the arguments bundle
     * @return groceryUsages an array of all the usages for this grocery item
     */
    private String[] getGroceryUsages() {
        // Missing arguments, a missing key or a null value all give an empty array.
        String[] groceryUsages = new String[0];
        Bundle thisArguments = this.getArguments();
        if (thisArguments != null && thisArguments.containsKey("groceryUsage")) {
            String allUsages = this.getArguments().getString("groceryUsage");
            if (allUsages != null) {
                String separator = "<hr>";
                // The separator is a regex with no special characters. "a<hr>b" gives ["a", "b"];
                // trailing empty pieces are dropped, so "a<hr>" gives ["a"].
                groceryUsages = allUsages.split(separator);
                if (groceryUsages == null) {
                    groceryUsages = new String[0];
                }
            }
        }
        return groceryUsages;
    }

    /**
     * Returns an initialized instance of this fragment, given the arguments
     * bundle provided.
     */
    public static GroceryFoodDetailsFragment newInstance(Bundle arguments) {
        GroceryFoodDetailsFragment fragment = new GroceryFoodDetailsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void initializeAndAttachAdapter(RecyclerView recycler) {
        // Assigning mAdapter keeps the inherited updateDisplay refreshing this adapter.
        mAdapter = new GroceryFoodDetailsAdapter(getFoodObject(), getGroceryUsages());
        recycler.setAdapter(mAdapter);
    }
}
