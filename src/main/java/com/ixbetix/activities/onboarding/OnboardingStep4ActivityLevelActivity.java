/*
 * Builds the fourth onboarding form: a centered title row and a required radio row of activity
 * levels, preselected from the shared user profile. Each selection change writes the chosen option
 * key straight into that profile. Leaving the step saves the profile and opens the preset-diet
 * step. initForm must run before saveAndGoToNextActivity, because it is what assigns mUserProfile.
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

public class OnboardingStep4ActivityLevelActivity extends AbstractOnboardingFormActivity {
    /**
     * Shared profile instance, assigned in initForm and edited in place by the radio listener.
     */
    private ETMUserProfile mUserProfile;

    @Override
    protected void initForm(final Bundle savedInstanceState) {
        mUserProfile = ETMUserProfile.getSharedProfile();
        SectionDescriptor sectionDesc = SectionDescriptor.newInstance("section");
        {
            RowDescriptor rowDesc =
                    RowDescriptor.newInstance("title",
                            "centerTitle", getString(R.string.onboarding4FormTitle));
            sectionDesc.addRow(rowDesc);
        }
        // activity level
        FormOptionsMap<String,String> activityLevelOptions = new FormOptionsMap<>();
        // The keys are the strings stored in activityLevel; only the localized labels are
        // displayed.
        activityLevelOptions.put("1.2", getString(R.string.userProfileSedentaryActivityLevel));
        activityLevelOptions.put("1.375", getString(R.string.userProfileLightlyActiveActivityLevel));
        activityLevelOptions.put("1.55", getString(R.string.userProfileModeratelyActiveActivityLevel));
        activityLevelOptions.put("1.725", getString(R.string.userProfileVeryActiveActivityLevel));
        activityLevelOptions.put("1.9", getString(R.string.userProfileExtremelyActiveActivityLevel));
        // The row starts with the profile's current activityLevel, so returning to this step keeps
        // the earlier choice.
        final RowDescriptor activityLevelRow = RowDescriptor.newInstance("activity",
                "radio", null, activityLevelOptions, new Value(mUserProfile.activityLevel));
        activityLevelRow.setHint(R.string.userProfileActivityLevel);
        activityLevelRow.setRequired(true);
        activityLevelRow.setRowDescriptorChangeListener(new RowDescriptor.OnRowDescriptorChangeListener<String>()
        {
            @Override
            public void onRowDescriptorChange(RowDescriptor<String> oldDescription, Value<String> oldValue, Value<String> newValue)
            {
                // Reads the row's current value data rather than the listener's newValue argument,
                // and stores the option key, for example "1.55", not its label.
                mUserProfile.activityLevel = (String) activityLevelRow.getValueData();
            }
        });
        AppHelpers.addFormHelpButtonDialog(this, activityLevelRow, R.string.activityLevelHelpTitle, R.string.activityLevelHelpMessage);
        sectionDesc.addRow(activityLevelRow);

        mFormDescriptor.addSection(sectionDesc);
    }

    @Override
    protected void saveAndGoToNextActivity() {
        // Persists the level chosen here before moving on to step 5, which edits the same shared
        // profile.
        mUserProfile.saveSilentlyImmediately();

        startActivity(new Intent(this, OnboardingStep5PresetDietActivity.class));
    }

}
