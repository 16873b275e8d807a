/*
 * Supplies a new FoodPreferencesExclusionsFragment as the content of a single-fragment base
 * activity, which decides when getContentFragment is called.
 */
package com.ixbetix.activities.food_preferences;

import androidx.fragment.app.Fragment;

import com.ixbetix.activities.SingleFragmentHomeBackButtonActivity;
import com.ixbetix.fragments.food_preferences.FoodPreferencesExclusionsFragment;

/***
 * Hosts the food preferences exclusions fragment.
 */
public class FoodPreferencesExclusionsActivity extends SingleFragmentHomeBackButtonActivity {
    protected Fragment getContentFragment() {
        return new FoodPreferencesExclusionsFragment();
    }
}
