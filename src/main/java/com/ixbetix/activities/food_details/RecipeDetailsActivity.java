/*
 * Shows a RecipeDetailsFragment built from all of the intent's extras.
 */
package com.ixbetix.activities.food_details;

import androidx.fragment.app.Fragment;

import com.ixbetix.activities.SingleFragmentHomeBackButtonActivity;
import com.ixbetix.fragments.food_details.RecipeDetailsFragment;

public class RecipeDetailsActivity extends SingleFragmentHomeBackButtonActivity {

    @Override
    protected Fragment getContentFragment() {
        return RecipeDetailsFragment.newInstance(getIntent().getExtras());
    }
}
