/*
 * Builds the fifth onboarding form: a title row and a required radio row of preset diet types,
 * initialized from the shared user profile's presetDiet. Each change stores the selected key back
 * on that profile. Leaving the step saves the profile and opens the allergies step. As in the
 * other form steps, initForm assigns mUserProfile and must run before the save.
 */
package com.ixbetix.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.models.ETMUserProfile;
import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

public class OnboardingStep5PresetDietActivity extends AbstractOnboardingFormActivity {
    private ETMUserProfile mUserProfile;

    @Override
    protected void initForm(final Bundle savedInstanceState) {
        mUserProfile = ETMUserProfile.getSharedProfile();

        SectionDescriptor sectionDesc = SectionDescriptor.newInstance("section");
        {
            RowDescriptor rowDesc =
                    RowDescriptor.newInstance("title",
                            "centerTitle", getString(R.string.onboarding5FormTitle));
            sectionDesc.addRow(rowDesc);

            // Keys are the values kept in presetDiet, and labels are what the user sees. Renaming
            // a key breaks any code that compares presetDiet against it.
            FormOptionsMap<String,String> presetDietOptions = new FormOptionsMap<>();
            presetDietOptions.put("anything", getString(R.string.userProfileAnythingDietType));
            presetDietOptions.put("paleo", getString(R.string.userProfilePaleoDietType));
            presetDietOptions.put("vegetarian", getString(R.string.userProfileVegetarianDietType));
            presetDietOptions.put("vegan", getString(R.string.userProfileVeganDietType));
            // This exact key is matched in step 7's setRowValues, where it switches the carbs row
            // from a minimum to a maximum.
            presetDietOptions.put("atkins / ketogenic", getString(R.string.userProfileKetoDietType));
            presetDietOptions.put("mediterranean", getString(R.string.userProfileMediterraneanDietType));

            // The initial selection comes from the stored presetDiet, so revisiting the step shows
            // the previous choice.
            final RowDescriptor presetDietRow = RowDescriptor.newInstance("preference", "radio",
                    null,
                    presetDietOptions, new Value(mUserProfile.presetDiet));
            presetDietRow.setHint(R.string.userProfilePresetDietType);
            presetDietRow.setRequired(true);
            presetDietRow.setRowDescriptorChangeListener(new RowDescriptor.OnRowDescriptorChangeListener<String>()
            {
                @Override
                public void onRowDescriptorChange(RowDescriptor<String> oldDescription, Value<String> oldValue, Value<String> newValue)
                {
                    // Copies the selected key, such as "vegan", into the shared profile as soon as
                    // the radio changes. Saving only happens when the step is left.
                    mUserProfile.presetDiet = (String) presetDietRow.getValueData();
                }
            });
            // The help dialog reuses the row's hint string as its title.
            AppHelpers.addFormHelpButtonDialog(
                    this, presetDietRow, R.string.userProfilePresetDietType, R.string.presetDietHelpMessage);
            sectionDesc.addRow(presetDietRow);
        }

        mFormDescriptor.addSection(sectionDesc);
    }

    @Override
    protected void saveAndGoToNextActivity() {
        // Saves the diet choice so the macro calculation in step 7 runs against the stored
        // preference.
        mUserProfile.saveSilentlyImmediately();

        startActivity(new Intent(this, OnboardingStep6AllergiesActivity.class));
    }
}
