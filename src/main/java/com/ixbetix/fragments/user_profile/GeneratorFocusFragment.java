/*
 * Shows one radio row for the weekly meal generator focus and saves each pick into the shared user
 * profile, then calls startSaveTimer. initForm reads mUserProfile, which onCreate assigns, so
 * onCreate has to run first.
 */
package com.ixbetix.fragments.user_profile;

import android.os.Bundle;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.helper_classes.AbstractFormFragment;
import com.ixbetix.models.ETMUserProfile;
import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

public class GeneratorFocusFragment extends AbstractFormFragment {

    /**
     * Assigned in onCreate; it stays null if initForm runs before that.
     */
    private ETMUserProfile mUserProfile;

    @Override
    protected void initForm(Bundle savedInstanceState) {
        SectionDescriptor section = SectionDescriptor.newInstance("section");

        // Keys 0 to 3 are the stored generatorFocus values, the same keys DietOptionsFragment
        // offers for this field.
        FormOptionsMap<Integer, String> generatorFocusOptions = new FormOptionsMap<>();
        generatorFocusOptions.put(0, getString(R.string.generatorFocusBalanced));
        generatorFocusOptions.put(1, getString(R.string.generatorFocusVariety));
        generatorFocusOptions.put(2, getString(R.string.generatorFocusMacros));
        generatorFocusOptions.put(3, getString(R.string.generatorFocusGroceries));

        RowDescriptor mealGeneratorFocusRow = RowDescriptor.newInstance("radio", "radio", getString(R.string.weeklyGeneratorFocus), generatorFocusOptions, new Value<>(mUserProfile.generatorFocus));
        mealGeneratorFocusRow.setRowDescriptorChangeListener(new RowDescriptor.OnRowDescriptorChangeListener<Integer>() {
            @Override
            public void onRowDescriptorChange(RowDescriptor<Integer> rowDescriptor, Value<Integer> oldValue, Value<Integer> newValue) {
                // The map key of the chosen option, from 0 to 3, becomes the new generatorFocus.
                mUserProfile.generatorFocus = newValue.getValue();
                mUserProfile.startSaveTimer();
            }
        });
        AppHelpers.addFormHelpButtonDialog(getContext(), mealGeneratorFocusRow, R.string.generatorFocusHelpTitle, R.string.generatorFocusHelpMessage);
        section.addRow(mealGeneratorFocusRow);

        mFormDescriptor.addSection(section);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserProfile = ETMUserProfile.getSharedProfile();
    }

}
