/*
 * Form screen for making a food recurring in a meal type. Two further sections list where that
 * food already recurs and which foods already recur in the chosen meal type. initForm reads the
 * "foodObject" and "mealTypeResourceUri" extras, builds the input rows through
 * RecurringFoodFormHelper and fills both list sections from the shared recurring foods list.
 * postFormSetup then wires the add button and the form change listener to those rows, so it relies
 * on initForm having run first. Tapping a list row opens an edit screen and a long press starts
 * multi-select delete; deleting or returning from an edit rebuilds the affected sections. The food
 * object is shared state: its unit and amount are kept in step with the units and amount rows.
 */
package com.ixbetix.activities.recurring_food;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.MenuItem;
import android.widget.Toast;

import com.ixbetix.R;
import com.ixbetix.activities.MultipleDeleteFormActivity;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.RecurringFoodFormHelper;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMMealType;
import com.ixbetix.models.ETMMealTypesList;
import com.ixbetix.models.ETMRecurringFood;
import com.ixbetix.models.ETMRecurringFoodsList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.FormValidation;
import com.quemb.qmbform.descriptor.OnFormChangedListener;
import com.quemb.qmbform.descriptor.OnFormRowLongClickListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.ValidationError;
import com.quemb.qmbform.descriptor.Value;

public class AddRecurringFoodActivity extends MultipleDeleteFormActivity {

    /**
     * The food being made recurring. Its unit and amount are changed in place when the units or
     * amount rows change.
     */
    private ETMFoodObject mFoodObject;
    /**
     * Lists every meal type the food already recurs in, with each row titled by its meal type.
     */
    private SectionDescriptor mAlsoRecurringInSection;
    /**
     * Lists the foods already recurring in the meal type currently chosen in the meal type row.
     */
    private SectionDescriptor mRecurringForMealTypeSection;
    private RowDescriptor mAddButtonRow;
    private RowDescriptor<Integer> mFrequencyRow;
    private RowDescriptor<Double> mAmountRow;
    private RowDescriptor<Integer> mUnitsRow;
    private RowDescriptor<String> mMealTypeRow;

    /** Adds a row for a recurring food to the given section. */
    private void addRecurringFoodToSection(SectionDescriptor sectionDescriptor, ETMRecurringFood recurringFood, String sectionTitle) {
        // The row tag is the recurring food's resource URI and its value is the recurring food
        // itself, which editRecurringFood reads back. The sectionTitle argument becomes the row
        // title, and the meal-type section passes null because its section title already names the
        // meal type.
        RowDescriptor recurringFoodRow = RowDescriptor.newInstance(recurringFood.resourceUri, "recurringFood", sectionTitle, new Value(recurringFood));
        recurringFoodRow.setShowsActionModeCheckbox(true);
        recurringFoodRow.setOnFormRowClickListener(new OnFormRowClickListener() {
            @Override
            public void onFormRowClick(FormItemDescriptor formItem) {
                RowDescriptor row = (RowDescriptor)formItem;
                editRecurringFood(row);
            }
        });
        recurringFoodRow.setOnFormRowLongClickListener(new OnFormRowLongClickListener() {
            @Override
            public void onFormRowLongClick(FormItemDescriptor formItem) {
                // A long press starts action mode with this activity as the callback; selected
                // rows are then handled in onActionItemClicked.
                mListView.startActionMode(AddRecurringFoodActivity.this);
            }
        });
        sectionDescriptor.addRow(recurringFoodRow);
    }

    /** Adds multiple rows for recurring foods to the given section. */
    private void addRecurringFoodsToSection(SectionDescriptor sectionDescriptor, ETMMealType mealType) {
        for (ETMRecurringFood recurringFood : ETMRecurringFoodsList.getRecurringFoodsForMealTypeResourceUri(mealType.resourceUri)) {
            addRecurringFoodToSection(sectionDescriptor, recurringFood, null);
        }
    }

    /** Adds multiple rows for recurring foods to the given section, titling each row with its meal type title. */
    private void addRecurringFoodsToSectionWithMealTitle(SectionDescriptor sectionDescriptor, String foodInfoResourceUri) {
        for (ETMRecurringFood recurringFood : ETMRecurringFoodsList.getRecurringFoodsForFoodInfoResourceUri(foodInfoResourceUri)) {
            ETMMealType mealType = ETMMealTypesList.getMealTypeWithResourceUri(recurringFood.mealType);
            // A recurring food whose meal type is missing from the shared meal type list is still
            // listed, without a title. The mismatch is logged and reported to Crashlytics rather
            // than stopping the loop.
            if (mealType == null) {
                String exceptionMessage = "addRecurringFoodsToSectionWithMealTitle: null mealType on recurring food";
                Log.e("AddRecurringFoodAct", exceptionMessage);
                Exception exception = new Exception(exceptionMessage);
                FirebaseCrashlytics.getInstance().recordException(exception);
                addRecurringFoodToSection(sectionDescriptor, recurringFood, null);
            } else {
                addRecurringFoodToSection(sectionDescriptor, recurringFood, mealType.title);
            }
        }
    }

    /** Clears and rebuilds the "recurring for meal type" section. Does not actually queue up a form rebuild. */
    private void clearAndRebuildRecurringForMealTypeSection() {
        // Rows are cleared first so repeated rebuilds don't duplicate entries. If the chosen meal
        // type can't be found, the section is left empty with a blank title. Both callers follow
        // this with mFormManager.updateRows.
        mRecurringForMealTypeSection.getRows().clear();
        ETMMealType mealType = ETMMealTypesList.getMealTypeWithResourceUri(mMealTypeRow.getValueData());
        if (mealType == null) {
            mRecurringForMealTypeSection.setTitle("");
            String errorString = "Null meal type in clearAndRebuildRecurringForMealTypeSection. FoodObject:\n" + GsonHelper.getGson().toJson(mFoodObject);
            Log.e("AddRecurringFoodAct", errorString);
            Exception e = new Exception(errorString);
            FirebaseCrashlytics.getInstance().recordException(e);
        } else {
            mRecurringForMealTypeSection.setTitle(getString(R.string.addRecurringFoodsForMealType, mealType.title));
            addRecurringFoodsToSection(mRecurringForMealTypeSection, mealType);
        }
    }

    /** Launches an EditRecurringFoodActivity for the given row. */
    private void editRecurringFood(RowDescriptor row) {
        ETMRecurringFood recurringFood = (ETMRecurringFood)row.getValueData();
        Intent intent = new Intent(this, EditRecurringFoodActivity.class);
        intent.putExtra("resourceUri", recurringFood.resourceUri);
        // Request code 107 is matched in onActivityResult, which reloads the edited food and
        // rebuilds the form.
        startActivityForResult(intent, 107);
    }

    @Override
    protected void addValidationErrors(FormValidation formValidation) {
        // Rejects the add when a recurring food already exists for this food's pk and the chosen
        // meal type URI. The error message names the food and the existing meal type's title.
        ETMRecurringFood existingRecurringFood = ETMRecurringFoodsList.getRecurring(mFoodObject.food.pk, mMealTypeRow.getValueData());
        if (existingRecurringFood != null) {
            ETMMealType existingMealType = ETMMealTypesList.getMealTypeWithResourceUri(existingRecurringFood.mealType);
            formValidation.addValidationError(new ValidationError(R.string.recurringFoodAlreadyExistsError, existingRecurringFood.getFoodName(), existingMealType.title));
        }
    }

    protected void initForm(Bundle savedInstanceState) {
        mFoodObject = (ETMFoodObject)getIntent().getSerializableExtra("foodObject");
        String initialMealTypeResourceUri = getIntent().getStringExtra("mealTypeResourceUri");
        // Frequency defaults to the OFTEN value unless an existing recurring food supplies one
        // below.
        int initialFrequency = ETMRecurringFood.OFTEN_VALUE;

        SectionDescriptor addRecurringForFoodSection = SectionDescriptor.newInstance("foodSection", getString(R.string.recurringOptionsTitle, mFoodObject.getFoodName()));
        mFormDescriptor.addSection(addRecurringForFoodSection);

        if (savedInstanceState != null) {
            // recover the saved meal type, and set frequency to default.
            Value<String> mealTypeValue = (Value<String>)savedInstanceState.get("mealType");
            // After recreation, the meal type saved under "mealType" replaces the intent extra,
            // and no existing food is looked up for the frequency.
            initialMealTypeResourceUri = mealTypeValue.getValue();
        } else {
            // prefill the frequency from an existing recurring food for this meal type, if there is one
            ETMRecurringFood existingRecurringFood = ETMRecurringFoodsList.getRecurring(mFoodObject.food.pk, initialMealTypeResourceUri);

            if (existingRecurringFood != null) {
                initialFrequency = existingRecurringFood.frequency;
            }
        }

        mMealTypeRow = RecurringFoodFormHelper.buildMealTypeRow(this, initialMealTypeResourceUri);
        addRecurringForFoodSection.addRow(mMealTypeRow);

        mFrequencyRow = RecurringFoodFormHelper.buildFrequencyRow(this, initialFrequency);
        addRecurringForFoodSection.addRow(mFrequencyRow);

        // The amount and units rows start from the food object's current amount and unit index;
        // the change listener in postFormSetup keeps them in step afterwards.
        mAmountRow = RecurringFoodFormHelper.buildAmountRow(this, mFoodObject.calculateCurrentAmount());
        addRecurringForFoodSection.addRow(mAmountRow);

        mUnitsRow = RecurringFoodFormHelper.buildUnitsRow(this, mFoodObject.food, mFoodObject.getUnitIndex());
        addRecurringForFoodSection.addRow(mUnitsRow);

        mAddButtonRow = RowDescriptor.newInstance("addRow", "button", getString(R.string.addRecurringFood));
        addRecurringForFoodSection.addRow(mAddButtonRow);

        mAlsoRecurringInSection = SectionDescriptor.newInstance("alsoIn", getString(R.string.addRecurringAlsoIn, mFoodObject.getFoodName()));
        mFormDescriptor.addSection(mAlsoRecurringInSection);
        addRecurringFoodsToSectionWithMealTitle(mAlsoRecurringInSection, mFoodObject.food.resourceUri);

        // The section is created without a title, which is set only when the meal type resolves.
        mRecurringForMealTypeSection = SectionDescriptor.newInstance("recurringFor");
        // Uses the meal type row's value rather than the raw extra, so the lookup follows whatever
        // meal type buildMealTypeRow selected.
        ETMMealType mealType = ETMMealTypesList.getMealTypeWithResourceUri(mMealTypeRow.getValueData());

        if (mealType == null) {
            String errorString = "Null meal type in initForm. Passed in mealType resourceUri: "  + initialMealTypeResourceUri + "\nFoodObject:\n" + GsonHelper.getGson().toJson(mFoodObject);
            Log.e("AddRecurringFoodAct", errorString);
            Exception e = new Exception(errorString);
            FirebaseCrashlytics.getInstance().recordException(e);
        } else {
            mRecurringForMealTypeSection.setTitle(getString(R.string.addRecurringFoodsForMealType, mealType.title));
            addRecurringFoodsToSection(mRecurringForMealTypeSection, mealType);
        }
        // The section is added even when the meal type is unknown, leaving it empty so
        // clearAndRebuildRecurringForMealTypeSection can fill it after the meal type changes.
        mFormDescriptor.addSection(mRecurringForMealTypeSection);
    }

    @Override
    protected int getActionModeTitleStringId() {
        return R.string.recurringFoodsActionModeTitle;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // Deletes the selected rows through the helper, then rebuilds both list sections from
            // the shared recurring foods list so removed foods disappear from each.
            RecurringFoodFormHelper.deleteSelectedRecurringFoodsInActionMode(mFormManager, mFormDescriptor);
            mAlsoRecurringInSection.getRows().clear();
            addRecurringFoodsToSectionWithMealTitle(mAlsoRecurringInSection, mFoodObject.food.resourceUri);
            clearAndRebuildRecurringForMealTypeSection();
            // rebuild the form and exit action mode
            mFormManager.updateRows();
            mode.finish();
            return true;
        } else {
            // Other action items are not handled here.
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // With RESULT_OK and data, the recurring food named by "resourceUri" is saved through
            // the shared list, then every row is rebuilt. Passing null to createForm sends
            // initForm down its intent path, so the meal type resets to the intent's extra and the
            // frequency is prefilled again.
            case 107:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        ETMRecurringFoodsList.saveRecurringFoodWithResourceUri(data.getStringExtra("resourceUri"));
                        // Rebuild the whole form.
                        createForm(null);
                    }
                }
                break;
            default:
                // Other request codes go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void postFormSetup(Bundle savedInstanceState) {
        mAddButtonRow.setOnFormRowClickListener(new OnFormRowClickListener() {
            @Override
            public void onFormRowClick(FormItemDescriptor formItem) {
                // Validation runs before the spinner is shown, so a rejected duplicate never shows
                // it.
                if (validate()) {
                    showSpinner(TimeoutLoadingDialogFragment.newInstance());
                    // Sends the chosen meal type URI, frequency, amount and unit index, together
                    // with the food itself.
                    ETMRecurringFoodsList.createRecurringFood(mMealTypeRow.getValueData(), mFrequencyRow.getValueData(), mAmountRow.getValueData(), mUnitsRow.getValueData(), mFoodObject.food, new ETMRecurringFoodsList.CreateRecurringFoodCallback() {
                        @Override
                        public void failure() {
                            Toast.makeText(AddRecurringFoodActivity.this, R.string.addRecurringFoodFailed, Toast.LENGTH_LONG).show();
                            dismissSpinner();
                        }

                        @Override
                        public void success(ETMRecurringFood recurringFood) {
                            // On success, the new food is added to both list sections: titled with
                            // its meal type in the also-in section and untitled in the meal-type
                            // section. The spinner is dismissed on both outcomes.
                            ETMMealType mealType = ETMMealTypesList.getMealTypeWithResourceUri(recurringFood.mealType);
                            addRecurringFoodToSection(mAlsoRecurringInSection, recurringFood, mealType.title);
                            addRecurringFoodToSection(mRecurringForMealTypeSection, recurringFood, null);
                            dismissSpinner();
                        }
                    }, AddRecurringFoodActivity.this);
                }
            }
        });

        mFormDescriptor.setOnFormChangedListener(new OnFormChangedListener() {
            @Override
            public void onFormChanged(RowDescriptor row, Value<?> oldValue, Value<?> newValue) {
                switch (row.getTag()) {
                    // Changing units converts the food object to the new unit index, then writes
                    // its recalculated amount into the amount row and refreshes that row, so the
                    // shown amount follows the new unit.
                    case "unitIndex":
                        mFoodObject.convertToUnitTypeWithIndex(mUnitsRow.getValueData());
                        mAmountRow.getValue().setValue(mFoodObject.calculateCurrentAmount());
                        mAmountRow.update();
                        break;
                    // An edited amount is stored in the food object under its current unit index.
                    case "unitAmount":
                        mFoodObject.updateAmountAndIndex(mAmountRow.getValueData(), mFoodObject.getUnitIndex());
                        break;
                    case "mealType":
                        // If the meal type is changed, update the "recurring for this meal type" section
                        clearAndRebuildRecurringForMealTypeSection();
                        mFormManager.updateRows();
                        break;
                }
            }
        });
    }
}
