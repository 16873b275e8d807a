/*
 * Second onboarding step: a form built from the shared profile's step-two fields, with a title
 * section placed in front and a body-fat help button added. Each change is copied straight into
 * the profile, and the profile is saved before the third step starts. mUserProfile is set only in
 * initFormDescriptor, so the listener and the save step rely on that call having run first.
 */
package com.ixbetix.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.forms.helpers.ETMUserProfileFormHelpers;
import com.ixbetix.models.ETMUserProfile;
import com.quemb.qmbform.annotation.FormDescriptorAnnotationFactory;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.OnFormChangedListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

/**
 * Gender, age and body fat step, built from the profile's own form fields. Each change is written
 * into the shared user profile. Next goes on to the height and weight step.
 */
public class OnboardingStep2PhysicalProfileActivity extends AbstractOnboardingFormActivity {
    private ETMUserProfile mUserProfile;

    @Override
    protected FormDescriptor initFormDescriptor(Bundle savedInstanceState) {
        mUserProfile = ETMUserProfile.getSharedProfile();
        // The rows come from the profile's step-two field list, with the profile passed as the
        // object their starting values are read from.
        return new FormDescriptorAnnotationFactory(this).createFormDescriptorFromFields(ETMUserProfileFormHelpers.getOnboardingStep2Fields(), mUserProfile);
    }

    @Override
    protected void initForm(final Bundle savedInstanceState) {
        SectionDescriptor sectionDesc = SectionDescriptor.newInstance("section");
        sectionDesc.addRow(RowDescriptor.newInstance("title", "centerTitle", getString(R.string.onboarding2FormTitle)));
        // Index 0 puts the title above the generated rows rather than after them.
        mFormDescriptor.insertSectionAtIndex(sectionDesc, 0);

        ETMUserProfileFormHelpers.addBodyFatHelpButton(mFormDescriptor, this);
    }

    @Override
    protected void postFormSetup(Bundle savedInstanceState) {
        // Copying each change into the profile right away means saving needs no read-back of the
        // form.
        mFormManager.setOnFormValueChangedListener(new OnFormChangedListener() {
            @Override
            public void onFormChanged(RowDescriptor rowDescriptor, Value<?> oldValue, Value<?> newValue) {
                // The rows are tagged with the profile's field names.
                AppHelpers.setFormValues(mUserProfile, rowDescriptor);
            }
        });
    }

    @Override
    protected void saveAndGoToNextActivity() {
        // Saved before the next step starts, because step three reads the same shared profile
        // through getSharedProfile.
        mUserProfile.saveSilentlyImmediately();

        startActivity(new Intent(this, OnboardingStep3HeightWeightGoalActivity.class));
    }
}
