/*
 * Builds a one-section settings form whose rows edit the shared user profile's meal generator
 * focus, carb counting mode and daily price limit. Each row starts from the profile's current
 * value, and its change listener writes the picked value back to mUserProfile and then calls
 * startSaveTimer. The focus row is added only for premium accounts, so the section holds two or
 * three rows, each with a help button dialog attached.
 */
package com.ixbetix.fragments.user_profile;

import android.os.Bundle;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.helper_classes.AbstractFormFragment;
import com.ixbetix.models.ETMAccount;
import com.ixbetix.models.ETMUserProfile;
import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

public class DietOptionsFragment extends AbstractFormFragment {

    /**
     * Set at the start of initForm; every row listener writes into it.
     */
    private ETMUserProfile mUserProfile;

    @Override
    protected void initForm(Bundle savedInstanceState) {
        SectionDescriptor section = SectionDescriptor.newInstance("generatorSection");

        mUserProfile = ETMUserProfile.getSharedProfile();

        ETMAccount currentAccount = ETMAccount.getSharedAccount();
        // Non-premium accounts skip this whole block, so for them neither the focus row nor its
        // help button exists.
        if (currentAccount.isPremium) {
            // Keys 0 to 3 are the values stored in generatorFocus; GeneratorFocusFragment offers
            // the same keys for the same field, so the two mappings must stay in step.
            FormOptionsMap<Integer, String> focusOptions = new FormOptionsMap<>();
            focusOptions.put(0, getString(R.string.generatorFocusBalanced));
            focusOptions.put(1, getString(R.string.generatorFocusVariety));
            focusOptions.put(2, getString(R.string.generatorFocusMacros));
            focusOptions.put(3, getString(R.string.generatorFocusGroceries));

            // The profile's current generatorFocus becomes the preselected radio option.
            RowDescriptor mealGeneratorFocusRow = RowDescriptor.newInstance("generatorRadio", "radio", getString(R.string.weeklyGeneratorFocus), focusOptions, new Value<>(mUserProfile.generatorFocus));
            mealGeneratorFocusRow.setRowDescriptorChangeListener(new RowDescriptor.OnRowDescriptorChangeListener<Integer>() {
                @Override
                public void onRowDescriptorChange(RowDescriptor<Integer> rowDescriptor, Value<Integer> oldValue, Value<Integer> newValue) {
                    mUserProfile.generatorFocus = newValue.getValue();
                    mUserProfile.startSaveTimer();
                }
            });
            AppHelpers.addFormHelpButtonDialog(getContext(), mealGeneratorFocusRow, R.string.generatorFocusHelpTitle, R.string.generatorFocusHelpMessage);
            section.addRow(mealGeneratorFocusRow);
        }

        // false stores total carbs and true stores net carbs in useNetCarbs.
        FormOptionsMap<Boolean, String> targetCarbTypeOptions = new FormOptionsMap<>();
        targetCarbTypeOptions.put(false, getString(R.string.totalCarbs));
        targetCarbTypeOptions.put(true, getString(R.string.netCarbs));

        final RowDescriptor<Boolean> useNetCarbsRow = RowDescriptor.newInstance("netCarbs", "selectorSpinnerInline", getString(R.string.targetCarbsAs), targetCarbTypeOptions, new Value<>(ETMUserProfile.getSharedProfile().useNetCarbs));
        useNetCarbsRow.setRowDescriptorChangeListener(new RowDescriptor.OnRowDescriptorChangeListener<Boolean>() {
            @Override
            public void onRowDescriptorChange(RowDescriptor<Boolean> rowDescriptor, Value<Boolean> oldValue, Value<Boolean> newValue) {
                mUserProfile.useNetCarbs = newValue.getValue();
                mUserProfile.startSaveTimer();
            }
        });
        AppHelpers.addFormHelpButtonDialog(getContext(), useNetCarbsRow, R.string.netCarbsHelpTitle, R.string.netCarbsHelpMessage);
        section.addRow(useNetCarbsRow);

        // Keys are whole dollar amounts saved as dailyPriceLimit, and 0 is the entry for no limit,
        // so picking "No limit" saves 0.
        FormOptionsMap<Integer, String> dailyPriceOptions = new FormOptionsMap<>();
        dailyPriceOptions.put(Integer.valueOf(0), "No limit");
        dailyPriceOptions.put(Integer.valueOf(5), "$5");
        dailyPriceOptions.put(Integer.valueOf(7), "$7");
        dailyPriceOptions.put(Integer.valueOf(10), "$10");
        dailyPriceOptions.put(Integer.valueOf(15), "$15");
        dailyPriceOptions.put(Integer.valueOf(20), "$20");
        dailyPriceOptions.put(Integer.valueOf(25), "$25");
        RowDescriptor<Integer> dailyPriceRow = RowDescriptor.newInstance("dailyPriceRow", "selectorSpinnerInline", getString(R.string.dailyPriceLimit), dailyPriceOptions, new Value<>(ETMUserProfile.getSharedProfile().dailyPriceLimit));
        dailyPriceRow.setRowDescriptorChangeListener(new RowDescriptor.OnRowDescriptorChangeListener<Integer>() {
            @Override
            public void onRowDescriptorChange(RowDescriptor<Integer> rowDescriptor, Value<Integer> oldValue, Value<Integer> newValue) {
                // The map key is saved, not the label: choosing "$15" stores 15.
                mUserProfile.dailyPriceLimit = newValue.getValue();
                mUserProfile.startSaveTimer();
            }
        });
        AppHelpers.addFormHelpButtonDialog(getContext(), dailyPriceRow, R.string.dailyPriceLimitHelpTitle, R.string.dailyPriceLimitHelpMessage);
        section.addRow(dailyPriceRow);

        // The section is attached to the form descriptor only once it holds all of its rows.
        mFormDescriptor.addSection(section);
    }

}
