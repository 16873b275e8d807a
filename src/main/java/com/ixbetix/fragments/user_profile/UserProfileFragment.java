/*
 * Shows an editable form for the shared user profile and writes each valid edit back into it.
 * initFormDescriptor builds the form from the profile's edit fields and stores the profile in
 * mUserProfile; initForm inserts height and weight rows into the physical section and adds help
 * buttons; postFormSetup registers a listener that applies changes. initForm and the listener both
 * read mUserProfile, so they rely on initFormDescriptor having run first.
 */
package com.ixbetix.fragments.user_profile;

import android.os.Bundle;
import android.widget.Toast;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.forms.helpers.ETMUserProfileFormHelpers;
import com.ixbetix.helper_classes.AbstractFormFragment;
import com.ixbetix.models.ETMUserProfile;
import com.quemb.qmbform.annotation.FormDescriptorAnnotationFactory;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.OnFormChangedListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

public class UserProfileFragment extends AbstractFormFragment {

    /**
     * Shared profile that the form reads from and every accepted edit writes into; it is assigned
     * only in initFormDescriptor.
     */
    private ETMUserProfile mUserProfile;

    @Override
    protected FormDescriptor initFormDescriptor(Bundle savedInstanceState) {
        mUserProfile = ETMUserProfile.getSharedProfile();

        FormDescriptorAnnotationFactory factory = new FormDescriptorAnnotationFactory(getActivity());
        FormDescriptor formDescriptor = factory.createFormDescriptorFromFields(
            ETMUserProfileFormHelpers.getEditProfileFields(),
            mUserProfile
        );

        return formDescriptor;
    }

    @Override
    protected void initForm(Bundle savedInstanceState) {
        // The section is found by its displayed title, so the physical section built from
        // getEditProfileFields must carry exactly this string resource.
        SectionDescriptor physicalSection = mFormDescriptor.getSectionWithTitle(getString(R.string.physicalProfileSection));

        // The second argument is the row position, so height lands at 1 and weight at 2 within the
        // physical section.
        physicalSection.addRow(ETMUserProfileFormHelpers.createHeightRowDescriptor(mUserProfile), 1);
        physicalSection.addRow(ETMUserProfileFormHelpers.createWeightRowDescriptor(mUserProfile), 2);

        ETMUserProfileFormHelpers.addUserProfileHelpButtons(mFormDescriptor, getContext());
    }

    @Override
    protected void postFormSetup(Bundle savedInstanceState) {
        mFormManager.setOnFormValueChangedListener(new OnFormChangedListener() {
            @Override
            public void onFormChanged(RowDescriptor rowDescriptor, Value<?> oldValue, Value<?> newValue) {
                // If the form does not validate, the profile is left untouched and no save is
                // scheduled.
                boolean valid = validate();

                if (valid) {
                    // The handlers are tried in turn (height, weight, then units), and the first
                    // one that reports handling the row stops the rest, so a row reaches at most
                    // one of them.
                    boolean hasChanged = ETMUserProfileFormHelpers.handleHeightValueChanged(mUserProfile, rowDescriptor);
                    if (!hasChanged) {
                        hasChanged = ETMUserProfileFormHelpers.handleWeightValueChanged(mUserProfile, rowDescriptor);
                    }
                    if(!hasChanged) {
                        hasChanged = ETMUserProfileFormHelpers.handleUnitsValueChanged(mUserProfile, rowDescriptor);
                        if(hasChanged) {
                            mFormManager.updateRows();  // Force the update of row values for this form, so a redraw happens.
                            mUserProfile.startSaveTimer();
                        }
                    }

                    if(!hasChanged) {
                        // Rows that no special handler claimed are copied onto the profile
                        // generically; a false result means the value could not be set, so the
                        // user sees an error and nothing is saved.
                        boolean formValueSet = AppHelpers.setFormValues(mUserProfile, rowDescriptor);
                        if (!formValueSet) {
                            Toast.makeText(getActivity(), R.string.profileSaveError, Toast.LENGTH_LONG).show();
                        } else {
                            hasChanged = true;
                        }
                    }
                    if (hasChanged) {
                        // Any handled change, special or generic, schedules a save through the
                        // profile's timer.
                        mUserProfile.startSaveTimer();
                    }
                }
            }
        });
    }
}
