package com.ixbetix.activities.meal_type;

import com.ixbetix.helper_classes.AbstractModelSelectionActivity;
import com.ixbetix.helper_classes.GenericModelSelectionAdapter;
import com.ixbetix.models.ETMMealType;
import com.ixbetix.models.ETMMealTypesList;

/**
 * Picks a meal type: the ones not deleted, plus the initial one even if deleted.
 */
public class SelectMealTypeActivity extends AbstractModelSelectionActivity<ETMMealType> {

    @Override
    protected void initializeAdapter() {
        ETMMealTypesList mealTypes = ETMMealTypesList.createNonDeletedMealTypesListWithSelection(mInitialResourceUri);
        mAdapter = new GenericModelSelectionAdapter<>(mealTypes);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        int selectedIndex = mealTypes.getIndexOfMealTypeWithResourceUri(mSelectedResourceUri);
        if (selectedIndex >= 0) {
            mListView.setItemChecked(selectedIndex, true);
        }
    }

    @Override
    protected void showTooltipIfNecessary() {
        // This screen has no tooltip.
    }
}
