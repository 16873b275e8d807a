package com.ixbetix.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;

import com.ixbetix.R;
import com.ixbetix.models.ETMUserProfile;
import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

/**
 * First onboarding step, opened after signup or a login whose signup is incomplete. Like the
 * later steps, the choice is written into the shared user profile as it changes. Next goes on to
 * the gender, age and body fat step.
 */
public class OnboardingStep1UnitsActivity extends AbstractOnboardingFormActivity {
    private ETMUserProfile mUserProfile;

    @Override
    protected void initForm(final Bundle savedInstanceState) {
        mUserProfile = ETMUserProfile.getSharedProfile();

        SectionDescriptor sectionDesc = SectionDescriptor.newInstance("section");
        sectionDesc.addRow(RowDescriptor.newInstance("title", "centerTitle", getString(R.string.onboarding1FormTitle)));

        FormOptionsMap<String,String> unitsOptions = new FormOptionsMap<>();
        unitsOptions.put(ETMUserProfile.UNITS_IMPERIAL, getString(R.string.lbsUnits));
        unitsOptions.put(ETMUserProfile.UNITS_METRIC, getString(R.string.kgUnits));
        final RowDescriptor unitsRow = RowDescriptor.newInstance("units", "radio", null, unitsOptions, new Value(mUserProfile.units));
        unitsRow.setHint(R.string.userProfileUnits);
        unitsRow.setRequired(true);
        unitsRow.setRowDescriptorChangeListener(new RowDescriptor.OnRowDescriptorChangeListener<String>()
        {
            @Override
            public void onRowDescriptorChange(RowDescriptor<String> oldDescription, Value<String> oldValue, Value<String> newValue)
            {
                mUserProfile.units = (String) unitsRow.getValueData();
            }
        });
        sectionDesc.addRow(unitsRow);

        mFormDescriptor.addSection(sectionDesc);
    }

    @Override
    protected void saveAndGoToNextActivity() {
        mUserProfile.saveSilentlyImmediately();

        startActivity(new Intent(this, OnboardingStep2PhysicalProfileActivity.class));
    }
}
