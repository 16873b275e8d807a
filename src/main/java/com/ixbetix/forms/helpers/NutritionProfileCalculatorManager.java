/*
 * Builds a form section for recalculating a nutrition profile's macro targets and showing how they
 * differ from the profile's current values. The constructor adds three rows to the host's form: a
 * profile selector (left out when a profile is forced), a monospace changes row and an apply
 * button. The host passes row changes to calculatorRowHandledChange, which calls a JavaScript
 * handler over the shared web-view bridge; the response is parsed into mChanges and rendered as
 * one "old -> new" line per changed value. shouldApplyChanges lets the apply button act only on a
 * valid, non-empty result, and applyChanges then copies mChanges onto the profile, re-renders it
 * and can save it.
 */
package com.ixbetix.forms.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Toast;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMNutritionProfile;
import com.ixbetix.models.ETMNutritionProfilesList;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.models.wrapper_models.ETMCalculateMacroResultsErrorWrapper;
import com.ixbetix.models.wrapper_models.ETMCalculateMacroResultsWrapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;
import com.quemb.qmbform.descriptor.CellConfigObject;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

public class NutritionProfileCalculatorManager {

    private static final String TAG = "NutritionProfCalcForm";

    // Row and section tags
    public static final String CHOOSE_NUTRITION_PROFILE_TAG = "chooseNutritionProfile";
    private static final String UPDATE_NUTRITION_PROFILES_SECTION_TAG = "updateNutritionProfiles";
    private static final String NUTRITION_PROFILE_CHANGES_TAG = "nutritionProfileChanges";
    private static final String APPLY_CHANGES_TAG = "applyChanges";

    // JS Handlers
    public static final String CALCULATE_NO_DATA = "calculateMacrosForCurrentProfile";
    public static final String CALCULATE_WITH_DATA = "calculateMacrosForCurrentProfileWithData";

    /**
     * Set only when the constructor gets a forced profile; otherwise the profile is looked up from
     * the selector row each time it is needed.
     */
    private ETMNutritionProfile mNutritionProfile;
    private RowDescriptor<String> mNutritionProfileRow;
    private RowDescriptor<String> mNutritionProfilesChangesRow;
    /**
     * Assigned from every non-error response, even one that then fails validate(), and never
     * reset; applyChanges reads it with no null check, so a parsed response must come first.
     */
    private ETMCalculateMacroResultsWrapper mChanges;
    /**
     * Keeps the last data sent to the bridge, which may be null, so that picking another profile
     * recalculates with the same inputs.
     */
    private LinkedTreeMap<String, Object> mCachedData;

    /**
     * True when the last render produced at least one change line; shouldApplyChanges reads it.
     */
    private boolean mProfileHasChanges;

    private NutritionProfileCalculatorActions mActions;

    public interface NutritionProfileCalculatorActions {
        // Callbacks the calculator needs from its host
        void showLoadingSpinner();
        void dismissLoadingSpinner();
        Context getActionContext();
        FormDescriptor getFormDescriptor();
        String getDisplayStringAfterCalculation(ETMNutritionProfile profile, String result);
    }

    /**
     * Adds one line of the form "\n<name>      <old>   ->   <new>"; both numbers are padded so the
     * columns line up in the monospace row.
     */
    private static void formatChange(Formatter f, String changeName,
                                     double originalVal, double newValue) {
        f.format("\n" + changeName + "      %s   ->   %s",
                padAndFormatNumber(originalVal),
                padAndFormatNumber(newValue)
        );
    }

    /**
     * A forced profile wins; otherwise the lookup uses the selector's current resource URI on
     * every call, so the result follows the user's latest pick.
     */
    private ETMNutritionProfile getNutritionProfile() {
        if (mNutritionProfile != null) {
            return mNutritionProfile;
        }
        else {
            return ETMNutritionProfilesList.getProfileWithResourceUri(mNutritionProfileRow.getValueData());
        }
    }

    /**
     * Returns "" and logs to Crashlytics when no context or resources are available, so labels
     * built then come out empty instead of throwing.
     */
    private String getString(int resId)
    {
        if(mActions.getActionContext() != null &&
                mActions.getActionContext().getResources() != null)
        {
            return mActions.getActionContext().getString(resId);
        }
        else
        {
            FirebaseCrashlytics.getInstance().log("getActionContext returns null when getString called");
            return "";
        }
    }

    /**
     * "%1$4s" right-aligns the formatted number to at least four characters and never truncates
     * it: "80" becomes "  80", while "12345" stays as it is.
     */
    private static String padAndFormatNumber(Double x) {
        return String.format("%1$4s", AppHelpers.formatStringFromNumber(x.doubleValue()));
    }

    /**
     * Error responses are found by the substring "errors" anywhere in the raw text, before any
     * parsing. On that path mChanges is left unchanged.
     */
    private void parseChanges(String responseString) {
        FirebaseCrashlytics.getInstance().log("Calculate macros in " + mActions.getClass().getSimpleName());

        if (responseString.contains("errors")) {
            ETMCalculateMacroResultsErrorWrapper errorWrapper = GsonHelper.fromJson(responseString, ETMCalculateMacroResultsErrorWrapper.class);
            if (mActions.getActionContext() != null)
                Toast.makeText(mActions.getActionContext(), getString(R.string.choosePresetDietErrorCalculatingMacrosValidationFailed) +
                        errorWrapper.errors, Toast.LENGTH_LONG).show();
            return;
        }

        mChanges = GsonHelper.fromJson(responseString, ETMCalculateMacroResultsWrapper.class);

        // When validation fails, nothing is rendered, so the changes row keeps its earlier text
        // while mChanges already holds the invalid result.
        if(!mChanges.validate())
        {
            if (mActions.getActionContext() != null)
                Toast.makeText(mActions.getActionContext(), R.string.choosePresetDietErrorCalculatingMacros, Toast.LENGTH_LONG).show();

            FirebaseCrashlytics.getInstance().recordException(
                    new Exception(
                    "Error calculating macros.  Data:" + responseString
                    )
            );
        }
        else
            sendFormattedChanges(mChanges);
    }

    /**
     * Compares each of the seven targets with equals() and writes a line only for values that
     * differ. For example, calories 2000 -> 1800 gives one line and equal carb values give none.
     * The carb labels follow the user's net-carbs setting.
     */
    private void sendFormattedChanges(ETMCalculateMacroResultsWrapper changesWrapper) {
        StringBuilder strBuilder = new StringBuilder();
        Formatter f = new Formatter(strBuilder, Locale.US);
        ETMNutritionProfile origProfile = getNutritionProfile();

        try {
            if (!changesWrapper.calories.equals(origProfile.calories))
                formatChange(f, getString(R.string.presetDietCaloriesTitle), origProfile.calories, changesWrapper.calories);

            if (!changesWrapper.minCarbs.equals(origProfile.minCarbs)) {
                if (ETMUserProfile.getSharedProfile().useNetCarbs)
                    formatChange(f, getString(R.string.presetDietMinNetCarbsTitle), origProfile.minCarbs, changesWrapper.minCarbs);
                else
                    formatChange(f, getString(R.string.presetDietMinCarbsTitle), origProfile.minCarbs, changesWrapper.minCarbs);
            }
            if (!changesWrapper.maxCarbs.equals(origProfile.maxCarbs)) {
                if (ETMUserProfile.getSharedProfile().useNetCarbs)
                    formatChange(f, getString(R.string.presetDietMaxNetCarbsTitle), origProfile.maxCarbs, changesWrapper.maxCarbs);
                else
                    formatChange(f, getString(R.string.presetDietMaxCarbsTitle), origProfile.maxCarbs, changesWrapper.maxCarbs);
            }

            if (!changesWrapper.minFats.equals(origProfile.minFats))
                formatChange(f, getString(R.string.presetDietMinFatsTitle), origProfile.minFats, changesWrapper.minFats);
            if (!changesWrapper.maxFats.equals(origProfile.maxFats))
                formatChange(f, getString(R.string.presetDietMaxFatsTitle), origProfile.maxFats, changesWrapper.maxFats);

            if (!changesWrapper.minProteins.equals(origProfile.minProteins))
                formatChange(f, getString(R.string.presetDietMinProteinsTitle), origProfile.minProteins, changesWrapper.minProteins);
            if (!changesWrapper.maxProteins.equals(origProfile.maxProteins))
                formatChange(f, getString(R.string.presetDietMaxProteins), origProfile.maxProteins, changesWrapper.maxProteins);
        } catch (NullPointerException npe) {
            Toast.makeText(mActions.getActionContext(), R.string.choosePresetDietErrorCalculatingMacros, Toast.LENGTH_LONG).show();

            FirebaseCrashlytics.getInstance().log("changes dict = " + changesWrapper.toString());
            FirebaseCrashlytics.getInstance().recordException(npe);
        }

        // An empty builder means nothing differs. After applyChanges the profile matches mChanges,
        // so this becomes false and the apply button stops acting until a new calculation.
        mProfileHasChanges = strBuilder.length() > 0;
        String textForRow = mActions.getDisplayStringAfterCalculation(origProfile, strBuilder.toString());
        mNutritionProfilesChangesRow.setValue(new Value<>(textForRow));
        mNutritionProfilesChangesRow.update();
    }

    /**
     * Needs mChanges to be set and a profile that can be resolved. It re-renders after copying the
     * values so the changes row shows no remaining differences. It saves only when the profile has
     * a resource URI.
     */
    public void applyChanges(boolean saveProfile) {
        final ETMNutritionProfile origProfile = getNutritionProfile();
        origProfile.calories = mChanges.calories;
        origProfile.minCarbs = mChanges.minCarbs;
        origProfile.minFats = mChanges.minFats;
        origProfile.minProteins = mChanges.minProteins;
        origProfile.maxCarbs = mChanges.maxCarbs;
        origProfile.maxFats = mChanges.maxFats;
        origProfile.maxProteins = mChanges.maxProteins;
        // Fires the model-updated event so other code can react to the new targets before the
        // changes row is redrawn.
        origProfile.triggerModelUpdatedEvent();

        sendFormattedChanges(mChanges);

        if (saveProfile)
        {
            if(origProfile.resourceUri != null)
                origProfile.saveProfile();
            else {
                FirebaseCrashlytics.getInstance().log("Null resource uri on nutrition profile");
            }
        }
    }

    /**
     * Shows the spinner and caches data before calling the bridge. The response is parsed first,
     * then the spinner is dismissed, whether or not parsing reported an error. Dismissal is
     * skipped if the host no longer has a context.
     */
    public void calculateAndRenderNutritionProfileChanges(String handler, LinkedTreeMap<String, Object> data) {
        mActions.showLoadingSpinner();
        mCachedData = data;

        AppHelpers.getSharedJSBridge().callHandler(handler, data, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String responseData) {
                parseChanges(responseData);
                if(mActions.getActionContext() != null)
                {
                    mActions.dismissLoadingSpinner();
                }
            }
        });
    }

    /**
     * Uses the selector path, because no profile is forced.
     */
    public NutritionProfileCalculatorManager(NutritionProfileCalculatorActions actions) {
        this(actions, null);
    }

    /**
     * mActions is assigned first because getString and the final addSection both go through it.
     */
    public NutritionProfileCalculatorManager(NutritionProfileCalculatorActions actions, ETMNutritionProfile forcedTargetProfile) {
        mActions = actions;

        SectionDescriptor updateNutPsSection;
        updateNutPsSection = SectionDescriptor.newInstance(UPDATE_NUTRITION_PROFILES_SECTION_TAG, getString(R.string.updateNutritionProfilesSection));

        if (forcedTargetProfile == null) {
            // Add profile selector
            FormOptionsMap<String, String> formOptionsMap = new FormOptionsMap<>();
            // Only profiles that have a resource URI and are not deleted are offered, since the
            // URI is the option key used later to look up the profile.
            for (ETMNutritionProfile sProf : ETMNutritionProfilesList.getSharedNutritionProfilesList()) {
                if (sProf.resourceUri != null && !sProf.deleted) {
                    formOptionsMap.put(sProf.resourceUri, sProf.title);
                } else {
                    FirebaseCrashlytics.getInstance().log("Nutrition profile skipped while creating selector: null resource uri");
                }
            }
            // If every profile is deleted, deleted ones are offered too. If none has a URI at all,
            // the constructor returns before adding any section, leaving the changes row and apply
            // button unset.
            if (formOptionsMap.isEmpty()) {
                FirebaseCrashlytics.getInstance().log("All nutrition profiles deleted. Populating with deleted profiles.");
                // If all of the user's nutrition profiles have been deleted, include them
                // in the picker.
                for (ETMNutritionProfile sProf : ETMNutritionProfilesList.getSharedNutritionProfilesList()) {
                    if (sProf.resourceUri != null) {
                        formOptionsMap.put(sProf.resourceUri, sProf.title);
                    }
                }
                if (formOptionsMap.isEmpty()) {
                    FirebaseCrashlytics.getInstance().log("No valid nutrition profiles: " + GsonHelper.getGson().toJson(ETMNutritionProfilesList.getSharedNutritionProfilesList()));
                    return;
                }
            }

            // The first option becomes the initial selection, so getNutritionProfile resolves a
            // profile even before the user chooses one.
            mNutritionProfileRow = RowDescriptor.newInstance(CHOOSE_NUTRITION_PROFILE_TAG, "selectorPickerDialog",
                    getString(R.string.presetDietChooseNutritionProfileLabel),
                    formOptionsMap,
                    new Value<>((String) formOptionsMap.getKey(0)));
            updateNutPsSection.addRow(mNutritionProfileRow);
        }
        else {
            mNutritionProfile = forcedTargetProfile;
        }

        mNutritionProfilesChangesRow = RowDescriptor.newInstance(NUTRITION_PROFILE_CHANGES_TAG, "detail", getString(R.string.presetDietNutritionProfileChangesLabel));
        // A monospace typeface on the detail text keeps the padded old and new columns aligned.
        HashMap<String, CellConfigObject[]> cellConfigs = new HashMap<>();
        cellConfigs.put("getDetailTextView",
                new CellConfigObject[]{
                        new CellConfigObject(CellConfigObject.CONFIG_TYPE.TYPEFACE, Typeface.MONOSPACE)
                }
        );
        mNutritionProfilesChangesRow.setCellConfig(cellConfigs);
        updateNutPsSection.addRow(mNutritionProfilesChangesRow);

        RowDescriptor<String> applyChangesButton = RowDescriptor.newInstance(APPLY_CHANGES_TAG, "orangeButtonInline", getString(R.string.presetDietApplyChangesButtonText));
        updateNutPsSection.addRow(applyChangesButton);

        mActions.getFormDescriptor().addSection(updateNutPsSection);
    }

    /**
     * Only the selector tag is handled here. It recalculates with the cached data if there is any,
     * otherwise with the handler that takes no data, and returns true so the caller knows the
     * change was consumed.
     */
    public boolean calculatorRowHandledChange(String rowTag) {
        if (CHOOSE_NUTRITION_PROFILE_TAG.equals(rowTag)) {
            if (mCachedData == null) {
                calculateAndRenderNutritionProfileChanges(CALCULATE_NO_DATA, null);
            } else {
                calculateAndRenderNutritionProfileChanges(CALCULATE_WITH_DATA, mCachedData);
            }
            return true;
        }

        return false;
    }

    public boolean shouldApplyChanges(String rowTag) {
        // Needs the apply tag, a non-empty last render and a non-null mChanges that passes
        // validation, so applyChanges is never reached with an invalid or unchanged result.
        return mProfileHasChanges && APPLY_CHANGES_TAG.equals(rowTag) && mChanges != null && mChanges.validate();
    }
}
