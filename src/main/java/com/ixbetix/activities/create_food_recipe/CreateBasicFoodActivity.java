/*
 * Builds and submits a form for creating a new custom food or editing one passed in through the
 * intent. initForm decides between create and edit, seeds a food object and builds one section of
 * rows from its values; postFormSetup then watches every change to flag unsaved edits and warn
 * about calorie mismatches. The save row runs validation, copies the row values back into the same
 * food object and sends it through the shared JavaScript bridge. The reply replaces the object and
 * is either broadcast as an update or appended to the shared custom foods list.
 */
package com.ixbetix.activities.create_food_recipe;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.forms.helpers.ETMFoodInfoFormHelpers;
import com.ixbetix.helper_classes.AbstractFormActivity;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMCustomFoodsList;
import com.ixbetix.models.ETMFoodInfoObject;
import com.ixbetix.models.ETMFoodWeightObject;
import com.ixbetix.models.ETMUserProfile;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.FormValidation;
import com.quemb.qmbform.descriptor.OnFormChangedListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.ValidationError;
import com.quemb.qmbform.descriptor.Value;

import java.util.ArrayList;
import java.util.HashMap;

public class CreateBasicFoodActivity extends AbstractFormActivity {

    /**
     * Intent extra key holding a serialized food object; when the key is present, the screen is in
     * edit mode.
     */
    public static final String FOOD_INFO_KEY = "food_info_key";

    private RowDescriptor<String> mFoodNameRow;
    private RowDescriptor<String> mFoodDescriptionRow;

    private RowDescriptor<Double> mCaloriesRow;
    private RowDescriptor<Double> mProteinRow;
    private RowDescriptor<Double> mFatRow;
    private RowDescriptor<Double> mCarbsRow;
    private RowDescriptor<Double> mPriceRow;

    private RowDescriptor<ETMFoodWeightObject> mServingSizeRow;

    /**
     * Working copy of the food: seeded in initForm, overwritten field by field in save, then
     * replaced by the server's reply.
     */
    private ETMFoodInfoObject mFoodInfoObject;
    /**
     * True when the food came from the intent; after saving it chooses between broadcasting an
     * update and adding to the shared list.
     */
    private boolean mEditing;
    /**
     * Set on any form change and never cleared here, so a back press asks for confirmation after
     * the first edit.
     */
    private boolean mChanged;

    @Override
    protected void initForm(Bundle inState) {
        SectionDescriptor section = SectionDescriptor.newInstance("section");
        mFormDescriptor.addSection(section);

        Bundle extras = getIntent().getExtras();
        // Without the extra, a blank food is built with an empty name and description, an empty
        // nutrition map and two weights, so the getters used by the rows below have something to
        // read.
        if (extras == null || !extras.containsKey(FOOD_INFO_KEY)) {
            mEditing = false;
            mFoodInfoObject = new ETMFoodInfoObject();
            mFoodInfoObject.foodName = "";
            mFoodInfoObject.foodDescription = "";
            mFoodInfoObject.defaultUnits = 1;
            mFoodInfoObject.nutrition = new HashMap<>();
            ArrayList<ETMFoodWeightObject> weights = new ArrayList<>();
            weights.add(new ETMFoodWeightObject(100, "grams", 100));
            weights.add(new ETMFoodWeightObject(1, "serving", 100));
            mFoodInfoObject.setWeights(weights);
        } else {
            mEditing = true;
            // Edit mode expects the extra to be an ETMFoodInfoObject; the title becomes the edit
            // prefix followed by the food's current name.
            mFoodInfoObject = (ETMFoodInfoObject) extras.getSerializable(FOOD_INFO_KEY);
            setTitle(getString(R.string.editPrefix) + mFoodInfoObject.foodName);
        }

        section.addRow(mFoodNameRow = ETMFoodInfoFormHelpers.createFoodNameRowDescriptor(mFoodInfoObject.foodName));
        section.addRow(mFoodDescriptionRow = ETMFoodInfoFormHelpers.createDescriptionRowDescriptor(mFoodInfoObject.foodDescription));
        section.addRow(mCaloriesRow = ETMFoodInfoFormHelpers.createRequiredNumberRowWithTrailingLabel("calories", "editNumberGTEZeroInline", getString(R.string.calories), new Value<>(mFoodInfoObject.getCalories()), getString(R.string.calorieUnitsLabel)));
        // The label follows the shared profile's net-carbs setting, but the value is stored under
        // "carbs" either way.
        section.addRow(mCarbsRow = ETMFoodInfoFormHelpers.createRequiredNumberRowWithTrailingLabel("carbs", "editNumberGTEZeroInline", ETMUserProfile.getSharedProfile().useNetCarbs ? getString(R.string.totalCarbs) : getString(R.string.carbs), new Value<>(mFoodInfoObject.getCarbs()), getString(R.string.gramUnitsLabel)));
        section.addRow(mFatRow = ETMFoodInfoFormHelpers.createRequiredNumberRowWithTrailingLabel("fats", "editNumberGTEZeroInline", getString(R.string.fats), new Value<>(mFoodInfoObject.getFats()), getString(R.string.gramUnitsLabel)));
        section.addRow(mProteinRow = ETMFoodInfoFormHelpers.createRequiredNumberRowWithTrailingLabel("proteins", "editNumberGTEZeroInline", getString(R.string.proteins), new Value<>(mFoodInfoObject.getProteins()), getString(R.string.gramUnitsLabel)));

        // Price uses a different row type and is made optional after creation, so it can be saved
        // empty while the macro rows are created as required.
        mPriceRow = ETMFoodInfoFormHelpers.createRequiredNumberRowWithTrailingLabel("price", "editGTEZeroNoError", getString(R.string.priceLabel), new Value<>(mFoodInfoObject.getPrice()), getString(R.string.priceUSDUnitsLabel));
        mPriceRow.setRequired(false);
        section.addRow(mPriceRow);

        // The serving size row edits the weight selected by defaultUnits, and save writes it back
        // under the same key.
        section.addRow(mServingSizeRow = ETMFoodInfoFormHelpers.createServingSizeRowDescriptor(mFoodInfoObject.getWeight(mFoodInfoObject.defaultUnits)));

        // save button row
        RowDescriptor buttonRow = RowDescriptor.newInstance("saveButton", "orangeButtonInline", getString(R.string.save), null);
        buttonRow.setOnFormRowClickListener(new OnFormRowClickListener() {
            @Override
            public void onFormRowClick(FormItemDescriptor formItemDescriptor) {
                // Only a form that passes validation, including the serving size check in
                // addValidationErrors, reaches save.
                if (validate()) {
                    save();
                }
            }
        });
        section.addRow(buttonRow);
    }

    /**
     * Warns without blocking when entered calories differ by more than 20 percent from those
     * implied by 4 kcal per gram of protein and carbs and 9 per gram of fat.
     */
    private void compareCaloriesToMacroCalories() {
        Double calories = mCaloriesRow.getValueData();
        Double proteins = mProteinRow.getValueData();
        Double fats = mFatRow.getValueData();
        Double carbs = mCarbsRow.getValueData();
        // Skips when any field is empty or calories truncate to zero, which also keeps the
        // division below from dividing by zero; 0.5 calories truncates to 0 and is skipped.
        if (calories == null || proteins == null || fats == null || carbs == null || calories.intValue() <= 0) {
            return;
        }
        int caloriesFromMacros = (int) Math.round(4.0 * proteins + 9.0 * fats + 4.0 * carbs);
        // Integer arithmetic truncates before the absolute value: 100 calories against 10 g
        // protein, 10 g fat and 0 g carbs gives macros of 130, so (100 - 130) * 100 / 100 = -30,
        // abs 30, and the toast shows; 200 against 170 gives 15 and stays quiet.
        double percentDiff = Math.abs((calories.intValue() - caloriesFromMacros) * 100 / calories.intValue());
        if (percentDiff > 20.0) {
            Toast.makeText(this, getString(R.string.calorieMismatchMessage, calories.intValue(), caloriesFromMacros), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void postFormSetup(Bundle savedInstanceState) {
        super.postFormSetup(savedInstanceState);

        mFormManager.setOnFormValueChangedListener(new OnFormChangedListener() {
            @Override
            public void onFormChanged(RowDescriptor rowDescriptor, Value<?> oldValue, Value<?> newValue) {
                // Runs on every change, so the toast can reappear as each macro is typed.
                compareCaloriesToMacroCalories();
                mChanged = true;
            }
        });
    }

    @Override
    protected boolean askForConfirmationOnBackPress() {
        return mChanged;
    }

    private void save() {
        // finish updating food object
        mFoodInfoObject.foodName = mFoodNameRow.getValueData().trim();
        mFoodInfoObject.foodDescription = mFoodDescriptionRow.getValueData();
        mFoodInfoObject.setWeight(mFoodInfoObject.defaultUnits, mServingSizeRow.getValueData());
        mFoodInfoObject.nutrition.put("calories", mCaloriesRow.getValueData());
        mFoodInfoObject.nutrition.put("carbs", mCarbsRow.getValueData());
        mFoodInfoObject.nutrition.put("fats", mFatRow.getValueData());
        mFoodInfoObject.nutrition.put("proteins", mProteinRow.getValueData());
        // An empty optional price puts null into the nutrition map.
        mFoodInfoObject.nutrition.put("price", mPriceRow.getValueData());

        // form up API request
        LinkedTreeMap<String, Object> request = new LinkedTreeMap<>();
        request.put("food_info", mFoodInfoObject);

        // send API request
        showSpinner(TimeoutLoadingDialogFragment.newInstance());
        WebViewJavascriptBridge bridge = AppHelpers.getSharedJSBridge();
        bridge.callHandler("createCustomFood", request, new WebViewJavascriptBridge.WVJBResponseCallback() {
            @Override
            public void callback(String responseData) {
                // A null or empty reply, or the literal "false", counts as failure: it is
                // reported, the spinner is dismissed and the activity stays open with the user's
                // input.
                if (responseData == null || responseData.isEmpty() || responseData.equals("false")) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("createCustomFood failed"));
                    Log.e("CreateBasicFoodAct", "createCustomFood failed");
                    Toast.makeText(CreateBasicFoodActivity.this, R.string.failureCreateCustomFood, Toast.LENGTH_LONG).show();
                    dismissSpinner();
                    return; // error
                }

                // update food object
                mFoodInfoObject = GsonHelper.fromJson(responseData, ETMFoodInfoObject.class);
                FirebaseCrashlytics.getInstance().log("createCustomFood successful: " + mFoodInfoObject.resourceUri);

                // broadcast information to all existing copies of this object
                if (mEditing) {
                    // The event name joins a fixed prefix and the returned pk, so only listeners
                    // registered for that food's pk get the new object.
                    ModelEventHandler.triggerCustomEvent("8_" + mFoodInfoObject.pk, mFoodInfoObject);
                } else {
                    ETMCustomFoodsList.getSharedCustomFoodsList().add(mFoodInfoObject);
                }

                // tie up loose ends and finish
                dismissSpinner();
                // RESULT_OK is set only on this success path; failures return before it.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void addValidationErrors(FormValidation validation) {
        // A missing serving size Value, or an amount of 0 or less, adds the serving size error.
        if (mServingSizeRow.getValue() == null || mServingSizeRow.getValueData().getAmount() <= 0.0) {
            ValidationError error = new ValidationError(R.string.servingSizeError);
            validation.addValidationError(error);
        }
    }

}
