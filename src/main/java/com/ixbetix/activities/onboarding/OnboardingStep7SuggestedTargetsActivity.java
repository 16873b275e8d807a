/*
 * Final onboarding step. It picks a nutrition profile: the onboarding date's calendar diet, else
 * the first stored profile, else a default. It then asks the shared JavaScript bridge to calculate
 * macro targets and shows calories and carb, fat and protein gram bounds in four read-only rows. A
 * button opens the optional nutrition-profile editor with the current profile. The finish menu
 * item marks signup complete, sends the profile to the bridge's "completeSignup" handler, and on
 * reply opens the main tab screen and closes the onboarding activities. Rows are filled by a fresh
 * calculation on first creation, and from the profile's existing values after recreation.
 */
package com.ixbetix.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.MainTabActivity;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.forms.cells.FormDoubleTitleFieldCell;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMCalendarDiet;
import com.ixbetix.models.ETMCalendarDietList;
import com.ixbetix.models.ETMDietObject;
import com.ixbetix.models.ETMNutritionProfile;
import com.ixbetix.models.ETMNutritionProfilesList;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.models.wrapper_models.ETMCalculateMacroResultsErrorWrapper;
import com.ixbetix.models.wrapper_models.ETMCalculateMacroResultsWrapper;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonParseException;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.util.ArrayList;

public class OnboardingStep7SuggestedTargetsActivity extends AbstractOnboardingFormActivity {
    /**
     * The profile being displayed. It is the same object held by the calendar diet or the profiles
     * list, so calculated results overwrite that object's fields.
     */
    private ETMNutritionProfile mNutritionProfile;

    /**
     * Kept as fields so setRowValues can replace their values later, including from the
     * asynchronous bridge callback.
     */
    private RowDescriptor<FormDoubleTitleFieldCell.TextAndColorValue> mCaloriesRow, mCarbsRow, mFatsRow, mProteinsRow;

    // Methods
    private void calculateValues() {
        // A loading dialog covers the screen until the bridge answers. The handler is called with
        // null data.
        showSpinner(TimeoutLoadingDialogFragment.newInstance());
        AppHelpers.getSharedJSBridge().callHandler("calculateMacrosForCurrentProfile", null, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String dataString) {
                FirebaseCrashlytics.getInstance().log("Calculate macros from profile:" + dataString);
                try {
                    // Error detection is a substring test on the raw JSON text, not a parsed field
                    // check.
                    if (dataString.contains("errors")) { // error
                        ETMCalculateMacroResultsErrorWrapper data = GsonHelper.fromJson(dataString, ETMCalculateMacroResultsErrorWrapper.class);
                        // On a validation error the profile is left unchanged, and the toast
                        // appends the returned errors to the message.
                        Toast.makeText(OnboardingStep7SuggestedTargetsActivity.this, getString(R.string.choosePresetDietErrorCalculatingMacrosValidationFailed) + data.errors, Toast.LENGTH_LONG).show();
                    } else {
                        ETMCalculateMacroResultsWrapper data = GsonHelper.fromJson(dataString, ETMCalculateMacroResultsWrapper.class);
                        // Copies the calculated calories and each macro's minimum and maximum into
                        // the profile before the rows are refreshed.
                        mNutritionProfile.calories = data.calories;

                        mNutritionProfile.minCarbs = data.minCarbs;
                        mNutritionProfile.minFats = data.minFats;
                        mNutritionProfile.minProteins = data.minProteins;

                        mNutritionProfile.maxCarbs = data.maxCarbs;
                        mNutritionProfile.maxFats = data.maxFats;
                        mNutritionProfile.maxProteins = data.maxProteins;

                        // setRowValues replaces the descriptor values, and updateRows makes the
                        // form show them.
                        setRowValues();
                        mFormManager.updateRows();
                    }
                } catch (JsonParseException e) {
                    // A malformed reply shows a generic toast and reports the raw response string.
                    Toast.makeText(OnboardingStep7SuggestedTargetsActivity.this, R.string.choosePresetDietErrorCalculatingMacros, Toast.LENGTH_LONG).show();
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error calculating macros.  Data:" + dataString));
                }
                // Reached after the error branch, the success branch and a parse failure alike, so
                // the spinner closes in each of these cases.
                dismissSpinner();
            }
        });
    }

    private void initializeNutritionProfile() {
        // Tries onboarding date, then calendar diet, then diet, then its nutrition profile,
        // returning at the first complete chain. Each missing link leaves a log breadcrumb before
        // falling back.
        if (ETMDietObject.getOnboardingDate() != null) {
            ETMCalendarDiet calendarDiet = ETMCalendarDietList.retrieveCalendarDiet(ETMDietObject.getOnboardingDate());
            if (calendarDiet != null) {
                if (calendarDiet.diet != null) {
                    if (calendarDiet.diet.nutritionProfile != null) {
                        mNutritionProfile = calendarDiet.diet.nutritionProfile;
                        return;
                    } else {
                        FirebaseCrashlytics.getInstance().log("null nutrition profile on the diet on the calendar diet");
                    }
                } else {
                    FirebaseCrashlytics.getInstance().log("null diet on the calendar diet");
                }
            } else {
                FirebaseCrashlytics.getInstance().log("null calendar diet");
            }
        } else {
            FirebaseCrashlytics.getInstance().log("null onboarding date");
        }

        // Fallback when no calendar profile is found: use the first stored profile, or the default
        // if the list is null or empty.
        ArrayList<ETMNutritionProfile> profilesList = ETMNutritionProfilesList.getSharedNutritionProfilesList();
        if (profilesList == null || profilesList.isEmpty()) {
            FirebaseCrashlytics.getInstance().log("No nutrition profiles at all");
            // Reaching this point means neither source had a profile, so it is recorded as a
            // non-fatal exception.
            FirebaseCrashlytics.getInstance().recordException(new Exception("Onboarding step 7, nutrition profile null"));

            mNutritionProfile = ETMNutritionProfile.getDefaultNutritionProfile();
        } else {
            FirebaseCrashlytics.getInstance().log("At least 1 nutrition profile in the nutrition profiles list. Number of nutrition profiles: " + profilesList.size());
            mNutritionProfile = profilesList.get(0);
        }
    }

    private void setRowValues() {
        // Calories are shown uncoloured (null colour), while the macro rows use their own colour
        // resources.
        mCaloriesRow.setValue(new Value<FormDoubleTitleFieldCell.TextAndColorValue>(new FormDoubleTitleFieldCell.TextAndColorValue(String.valueOf(mNutritionProfile.calories), null)));

        String atkins = "atkins / ketogenic";
        // For the keto preset from step 5, carbs show an upper bound using maxCarbs. Any other
        // diet shows a lower bound using minCarbs. The int cast drops fractions, so 45.9 grams
        // displays as 45.
        if (atkins.equals(ETMUserProfile.getSharedProfile().presetDiet)) {
            mCarbsRow.setValue(new Value<FormDoubleTitleFieldCell.TextAndColorValue>(new FormDoubleTitleFieldCell.TextAndColorValue(getString(R.string.atMostGrams, (int) mNutritionProfile.maxCarbs), androidx.core.content.ContextCompat.getColor(this, R.color.carbs))));
        } else {
            mCarbsRow.setValue(new Value<FormDoubleTitleFieldCell.TextAndColorValue>(new FormDoubleTitleFieldCell.TextAndColorValue(getString(R.string.atLeastGrams, (int) mNutritionProfile.minCarbs), androidx.core.content.ContextCompat.getColor(this, R.color.carbs))));
        }
        // Fats and proteins always show their minimum, whatever diet is chosen.
        mFatsRow.setValue(new Value<FormDoubleTitleFieldCell.TextAndColorValue>(new FormDoubleTitleFieldCell.TextAndColorValue(getString(R.string.atLeastGrams, (int) mNutritionProfile.minFats), androidx.core.content.ContextCompat.getColor(this, R.color.fats))));
        mProteinsRow.setValue(new Value<FormDoubleTitleFieldCell.TextAndColorValue>(new FormDoubleTitleFieldCell.TextAndColorValue(getString(R.string.atLeastGrams, (int) mNutritionProfile.minProteins), androidx.core.content.ContextCompat.getColor(this, R.color.proteins))));
    }

    @Override
    protected void initForm(Bundle savedInstanceState) {
        initializeNutritionProfile();

        SectionDescriptor sectionDesc = SectionDescriptor.newInstance("section");
        {
            RowDescriptor rowDesc =
                    RowDescriptor.newInstance("title",
                            "centerTitle", getString(R.string.onboarding7FormTitle));
            sectionDesc.addRow(rowDesc);

            // calories
            mCaloriesRow = RowDescriptor.newInstance("calories", "doubleTitle", getString(R.string.nutritionProfileCalories));
            // Rows are disabled because their values come only from the calculation or the
            // profile, never from user input.
            mCaloriesRow.setDisabled(true);
            sectionDesc.addRow(mCaloriesRow);

            // carbs
            mCarbsRow = RowDescriptor.newInstance("carbs", "doubleTitle", getString(R.string.carbs));
            mCarbsRow.setDisabled(true);
            sectionDesc.addRow(mCarbsRow);

            // fats
            mFatsRow = RowDescriptor.newInstance("fats", "doubleTitle", getString(R.string.fats));
            mFatsRow.setDisabled(true);
            sectionDesc.addRow(mFatsRow);

            // proteins
            mProteinsRow = RowDescriptor.newInstance("protein", "doubleTitle", getString(R.string.proteins));
            mProteinsRow.setDisabled(true);
            sectionDesc.addRow(mProteinsRow);

            // customize
            RowDescriptor setExclusionRow = RowDescriptor.newInstance("customize", "orangeButtonInline", getString(R.string.customizeTheseSettings));
            setExclusionRow.setOnFormRowClickListener(new OnFormRowClickListener() {
                @Override
                public void onFormRowClick(FormItemDescriptor formRow) {
                    Intent intent = new Intent(OnboardingStep7SuggestedTargetsActivity.this, OnboardingOptionalStep8EditNutritionProfileActivity.class);
                    // Step 8 receives the current profile through the intent extra "nutrition".
                    intent.putExtra("nutrition", mNutritionProfile);
                    startActivity(intent);
                }
            });
            sectionDesc.addRow(setExclusionRow);
        }

        mFormDescriptor.addSection(sectionDesc);


        // A fresh start recalculates through the bridge. A recreated activity only redisplays
        // whatever values the reselected profile already holds.
        if (savedInstanceState == null) {
            calculateValues();
        } else {
            setRowValues();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The registration event is logged only on first creation, so configuration changes do not
        // log it again.
        if (savedInstanceState == null) {
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent("fb_mobile_complete_registration");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_finish, menu);
        // Returning true makes the inflated finish menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_finish) {
            // The finish action is the only trigger in this class for completing signup.
            saveAndGoToNextActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void saveAndGoToNextActivity() {
        // update the user profile
        ETMUserProfile userProfile = ETMUserProfile.getSharedProfile();
        // Both flags are set on the shared profile in memory; this method does not save the
        // profile explicitly.
        userProfile.initialSignupComplete = true;
        userProfile.localStorageLoadComplete = true;

        // The profile's update event fires before the profile is handed to the bridge.
        mNutritionProfile.triggerModelUpdatedEvent();
        // start the main activity
        showSpinner(TimeoutLoadingDialogFragment.newInstance());
        // The bridge receives mNutritionProfile itself, and the reply string is ignored beyond
        // ending the wait.
        AppHelpers.getSharedJSBridge().callHandler("completeSignup", mNutritionProfile, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String dataString) {
                // Dismisses without unlocking; instead the main tab activity is told to unlock
                // through the "unlock" extra.
                dismissSpinnerWithoutUnlocking();

                FirebaseCrashlytics.getInstance().log("Onboarding completed");

                Intent intent = new Intent(OnboardingStep7SuggestedTargetsActivity.this, MainTabActivity.class);
                intent.putExtra("unlock", true);
                startActivity(intent);

                // Closes every onboarding activity in this task, so pressing back from the main
                // screen cannot return to onboarding.
                finishAffinity();
            }
        });
    }

}
