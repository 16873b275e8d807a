/*
 * Onboarding step 6 shows the food exclusions fragment, created with true, as its content. Moving
 * on opens the suggested-targets step without saving anything in this activity.
 */
package com.ixbetix.activities.onboarding;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ixbetix.fragments.food_preferences.FoodPreferencesExclusionsFragment;

public class OnboardingStep6AllergiesActivity extends AbstractOnboardingFragmentActivity {

    @Override
    protected Fragment getContentFragment() {
        return FoodPreferencesExclusionsFragment.newInstance(true);
    }

    @Override
    protected void saveAndGoToNextActivity() {
        startActivity(new Intent(this, OnboardingStep7SuggestedTargetsActivity.class));
    }

}
