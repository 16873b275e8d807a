package com.ixbetix.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.forms.helpers.ETMUserProfileFormHelpers;
import com.ixbetix.models.ETMUserProfile;
import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.OnFormChangedListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

/**
 * Height, weight and goal step. Height and weight show in the units chosen in the first step and
 * are kept in inches and pounds. Each change is written into the shared user profile. Next goes on
 * to the activity level step.
 */
public class OnboardingStep3HeightWeightGoalActivity extends AbstractOnboardingFormActivity {
    private ETMUserProfile mUserProfile;

    @Override
    protected void initForm(final Bundle savedInstanceState) {
        mUserProfile = ETMUserProfile.getSharedProfile();

        SectionDescriptor sectionDesc = SectionDescriptor.newInstance("section");
        sectionDesc.addRow(RowDescriptor.newInstance("title", "centerTitle", getString(R.string.onboarding3FormTitle)));
        sectionDesc.addRow(ETMUserProfileFormHelpers.createHeightRowDescriptor(mUserProfile));
        sectionDesc.addRow(ETMUserProfileFormHelpers.createWeightRowDescriptor(mUserProfile));

        // The keys are the goal codes stored in the profile.
        FormOptionsMap<String,String> goalOptions = new FormOptionsMap<>();
        goalOptions.put(ETMUserProfile.GOAL_LOSE, getString(R.string.userProfileLoseFatGoal));
        goalOptions.put(ETMUserProfile.GOAL_MAINTAIN, getString(R.string.userProfileMaintainGoal));
        goalOptions.put(ETMUserProfile.GOAL_BUILD, getString(R.string.userProfileBuildMuscleGoal));
        RowDescriptor goalRow = RowDescriptor.newInstance("goal", "radio", null, goalOptions, new Value(mUserProfile.goal));
        goalRow.setHint(R.string.userProfileGoal);
        goalRow.setRequired(true);
        sectionDesc.addRow(goalRow);

        mFormDescriptor.addSection(sectionDesc);
    }

    @Override
    protected void postFormSetup(Bundle savedInstanceState) {
        mFormManager.setOnFormValueChangedListener(new OnFormChangedListener() {
            @Override
            public void onFormChanged(RowDescriptor rowDescriptor, Value<?> oldValue, Value<?> newValue) {
                // Height and weight take their number out of the units based value; the goal row
                // is tagged with the profile's field name.
                if (!ETMUserProfileFormHelpers.handleHeightValueChanged(mUserProfile, rowDescriptor)
                        && !ETMUserProfileFormHelpers.handleWeightValueChanged(mUserProfile, rowDescriptor)) {
                    AppHelpers.setFormValues(mUserProfile, rowDescriptor);
                }
            }
        });
    }

    @Override
    protected void saveAndGoToNextActivity() {
        mUserProfile.saveSilentlyImmediately();

        startActivity(new Intent(this, OnboardingStep4ActivityLevelActivity.class));
    }
}
