/*
 * Builds a form where the user picks a preset diet on the shared user profile, with an italic
 * description row under the picker. When the picker changes, the profile field is set, the
 * description row is refreshed, the nutrition calculator manager recomputes macros from the new
 * preset, and the profile's save timer is started. Other row changes and row clicks go to the
 * calculator manager, which calls back into this activity for the spinner, a context and the
 * message describing recommended changes. initForm must run before postFormSetup, because the
 * listeners and the first calculation use the profile, description row and manager it creates.
 */
package com.ixbetix.activities.food_preferences;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;

import com.ixbetix.R;
import com.ixbetix.SharedWebViewApplication;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.forms.helpers.NutritionProfileCalculatorManager;
import com.ixbetix.helper_classes.AbstractFormActivity;
import com.ixbetix.models.ETMNutritionProfile;
import com.ixbetix.models.ETMUserProfile;
import com.google.gson.internal.LinkedTreeMap;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.CellConfigObject;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.OnFormChangedListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.util.HashMap;
import java.util.Map;

/***
 * Responsible for allowing the user to select a diet preset
 */
public class ChoosePresetDietActivity extends AbstractFormActivity implements NutritionProfileCalculatorManager.NutritionProfileCalculatorActions {

    private RowDescriptor<String> mPresetDietDescriptionRow;
    private ETMUserProfile mUserProfile;
    private NutritionProfileCalculatorManager mNutritionProfileCalculatorManager;
    /**
     * Static map from preset key to its localized description, filled once when the class loads; a
     * preset with no entry gives the description row a null value.
     */
    private static Map<String, String> mDietDescriptions = new HashMap<>();

    static {
        // Strings come from the application's shared context because the static block runs before
        // any activity instance exists, so that context must be ready when this class is first
        // loaded.
        mDietDescriptions.put("anything", SharedWebViewApplication.getSharedContext().getString(R.string.anythingDietTypeDescription));
        mDietDescriptions.put("paleo", SharedWebViewApplication.getSharedContext().getString(R.string.paleoDietTypeDescription));
        mDietDescriptions.put("vegetarian", SharedWebViewApplication.getSharedContext().getString(R.string.vegetarianDietTypeDescription));
        mDietDescriptions.put("vegan", SharedWebViewApplication.getSharedContext().getString(R.string.veganDietTypeDescription));
        // The key contains a slash and spaces, so it matches only a preset value spelled exactly
        // this way.
        mDietDescriptions.put("atkins / ketogenic", SharedWebViewApplication.getSharedContext().getString(R.string.ketoDietTypeDescription));
        mDietDescriptions.put("mediterranean", SharedWebViewApplication.getSharedContext().getString(R.string.mediterraneanDietTypeDescription));
    }

    private void addPresetDietSection() {
        SectionDescriptor presetDiet = SectionDescriptor.newInstance("presetDietSection", getString(R.string.choosePresetDietSection));
        mFormDescriptor.addSection(presetDiet);
        try {
            // The picker row is built by reflection from the presetDiet field of the profile's
            // runtime class; if that field is missing the exception is only printed, the section
            // gets no picker row, and the description row is still added below.
            presetDiet.addRow(RowDescriptor.newInstanceFromAnnotatedField(mUserProfile.getClass().getDeclaredField("presetDiet"), new Value<>(mUserProfile.presetDiet), this));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // Kept in a field so the change listener can swap in the description for a newly chosen
        // preset.
        mPresetDietDescriptionRow = RowDescriptor.newInstance("presetDescription", "detail", getString(R.string.userProfilePresetDietDescriptionLabel), new Value<>(mDietDescriptions.get(mUserProfile.presetDiet)));
        HashMap<String, CellConfigObject[]> cellConfigObject = new HashMap<>();
        // The key names the cell method whose view receives the config, here making the
        // description text italic.
        cellConfigObject.put("getDetailTextView", new CellConfigObject[]{
                new CellConfigObject(CellConfigObject.CONFIG_TYPE.TYPEFACE, Typeface.ITALIC)
        });
        mPresetDietDescriptionRow.setCellConfig(cellConfigObject);
        presetDiet.addRow(mPresetDietDescriptionRow);
    }

    /**
     * Payload for the calculator holding a single "preset_diet" entry, rebuilt on each call so it
     * carries the latest selection.
     */
    private LinkedTreeMap<String, Object> getCalculationData() {
        LinkedTreeMap<String, Object> calculationData = new LinkedTreeMap<>();
        calculationData.put("preset_diet", mUserProfile.presetDiet);
        return calculationData;
    }

    @Override
    protected void initForm(Bundle savedInstanceState) {
        // The shared profile is edited in place, so changes made here are seen by any other code
        // holding that instance.
        mUserProfile = ETMUserProfile.getSharedProfile();
        addPresetDietSection();
        // Created after the form is built, with this activity as its actions callback.
        mNutritionProfileCalculatorManager = new NutritionProfileCalculatorManager(this);
    }

    @Override
    protected void postFormSetup(Bundle savedInstanceState) {
        mFormManager.setOnFormValueChangedListener(new OnFormChangedListener() {
            @Override
            public void onFormChanged(RowDescriptor rowDescriptor, Value<?> oldValue, Value<?> newValue) {
                // This tag matches the field name used to build the picker row in
                // addPresetDietSection.
                if (rowDescriptor.getTag().equals("presetDiet")) { //The diet preset changed
                    mUserProfile.presetDiet = (String) rowDescriptor.getValueData();
                    mPresetDietDescriptionRow.setValue(new Value<>(mDietDescriptions.get(mUserProfile.presetDiet)));
                    // Redraw is needed so the replaced description value appears on screen.
                    mFormManager.updateRows();
                    mNutritionProfileCalculatorManager.calculateAndRenderNutritionProfileChanges("calculateMacrosForCurrentProfileWithData", getCalculationData());
                    mUserProfile.startSaveTimer();
                } else { //We want to check if the calculator manager handled this
                    // Lets the manager react to changes in rows it owns; the tag is passed on
                    // without any check here.
                    mNutritionProfileCalculatorManager.calculatorRowHandledChange(rowDescriptor.getTag());
                }
            }
        });

        mFormManager.setOnFormRowClickListener(new OnFormRowClickListener() {
            @Override
            public void onFormRowClick(FormItemDescriptor formItemDescriptor) {
                // Only clicks on rows the manager recognizes apply the calculated changes.
                if (mNutritionProfileCalculatorManager.shouldApplyChanges(formItemDescriptor.getTag())) {
                    mNutritionProfileCalculatorManager.applyChanges(true);
                }
            }
        });

        // One calculation at setup so a recommendation is shown for the initial preset before any
        // change.
        mNutritionProfileCalculatorManager.calculateAndRenderNutritionProfileChanges("calculateMacrosForCurrentProfileWithData", getCalculationData());
    }

    @Override
    public FormDescriptor getFormDescriptor() {
        return mFormDescriptor;
    }

    @Override
    public void dismissLoadingSpinner() {
        dismissSpinner();
    }

    @Override
    public void showLoadingSpinner() {
        showSpinner(new TimeoutLoadingDialogFragment());
    }

    @Override
    public Context getActionContext() {
        return this;
    }

    @Override
    public String getDisplayStringAfterCalculation(ETMNutritionProfile nutritionProfile, String differencesText) {
        // An empty differences text means the profile already matches the preset, so a fixed
        // message is returned.
        if (differencesText.length() == 0) {
            return this.getString(R.string.nutritionProfileAlreadyMatchesText);
        } else {
            // Picks the "an" or "a" string by whether the preset's first letter is a vowel, e.g.
            // "atkins / ketogenic" starts with 'a' and uses the "an" string, while "paleo" uses
            // the "a" string; the preset must be non-empty here, since charAt(0) throws on an
            // empty string.
            if ("aeiou".indexOf(Character.toLowerCase(mUserProfile.presetDiet.charAt(0))) >= 0) {
                return this.getString(R.string.presetDietSwitchingToAn) + mUserProfile.presetDiet + this.getString(R.string.presetDietRecommendChanges) + nutritionProfile.title + ":\n" + differencesText;
            } else {
                return this.getString(R.string.presetDietSwitchingToA) + mUserProfile.presetDiet + this.getString(R.string.presetDietRecommendChanges) + nutritionProfile.title + ":\n" + differencesText;
            }
        }
    }
}
