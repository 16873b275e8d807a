package com.ixbetix.activities.nutrition_profile;

import com.ixbetix.helper_classes.AbstractModelSelectionActivity;
import com.ixbetix.helper_classes.GenericModelSelectionAdapter;
import com.ixbetix.models.ETMNutritionProfile;
import com.ixbetix.models.ETMNutritionProfilesList;

/**
 * Picks a nutrition profile: the ones not deleted, plus the initial one even if deleted.
 */
public class SelectNutritionProfileActivity extends AbstractModelSelectionActivity<ETMNutritionProfile> {

    @Override
    protected void initializeAdapter() {
        ETMNutritionProfilesList nutritionProfiles = ETMNutritionProfilesList.createNonDeletedNutritionProfilesListWithSelection(mInitialResourceUri);
        mAdapter = new GenericModelSelectionAdapter<>(nutritionProfiles);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        int selectedIndex = nutritionProfiles.getIndexOfNutritionProfileWithResourceUri(mSelectedResourceUri);
        if (selectedIndex >= 0) {
            mListView.setItemChecked(selectedIndex, true);
        }
    }

    @Override
    protected void showTooltipIfNecessary() {
        // This screen has no tooltip.
    }
}
