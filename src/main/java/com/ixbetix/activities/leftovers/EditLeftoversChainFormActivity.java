package com.ixbetix.activities.leftovers;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.helper_classes.AbstractFormActivity;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMLeftoversChain;
import com.ixbetix.models.ETMMealType;
import com.ixbetix.models.ETMMealTypesList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;
import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.FormValidation;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.ValidationError;
import com.quemb.qmbform.descriptor.Value;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/***
 * Responsible for rendering a form that allows a user to add or edit a leftovers chain
 */
public class EditLeftoversChainFormActivity extends AbstractFormActivity {

    private ETMLeftoversChain mLeftoversChain;
    private SectionDescriptor mSectionDescriptor;
    private RowDescriptor<String> mCreatesLeftoversRow;
    private RowDescriptor<Object> mEatsLeftoversRow; //This is Object so we can keep it as a list
    private RowDescriptor<Boolean> mRepeatPatternRow;
    private RowDescriptor<Integer> mStartDayRow;
    /**
     * Keys run 0 to 6 in the order Monday to Sunday, as set up below.
     */
    private static final FormOptionsMap<Integer, String> WHICH_DAY_OPTIONS_LIST = new FormOptionsMap<>();

    static {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // The calendar starts on Sunday and i runs from 6 to 12, so i % 7 gives Sunday 6, Monday
        // 0, and so on up to Saturday 5. Names use the locale in effect when the class loads.
        for (int i = 6; i < 13; i++) {
            WHICH_DAY_OPTIONS_LIST.put(i % 7, c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
            c.add(Calendar.DAY_OF_WEEK, 1);
        }
    }

    @Override
    protected void addValidationErrors(FormValidation validation) {
        if (mCreatesLeftoversRow.getValueData() == null) { //Did not choose a parent meal type for which to create and save leftovers
            validation.addValidationError(new ValidationError(R.string.leftoversErrorBlankCreates));
        }
        // The row is typed Object so it can hold the multi-select list, hence the unchecked cast.
        List<String> eatsData = (List<String>) mEatsLeftoversRow.getValueData();
        if (eatsData == null || eatsData.isEmpty()) { //Did not choose any child meal types to attach leftovers to
            validation.addValidationError(new ValidationError(R.string.leftoversErrorBlankEats));
        }

        // A start day is required only when the pattern does not repeat, because the row exists
        // only then.
        if (!mRepeatPatternRow.getValueData() && mStartDayRow.getValueData() == null) {
            //The user did not specify a start day and the pattern is not repeating
            validation.addValidationError(new ValidationError(R.string.missingLeftoversPatternStartDayError));
        }
    }

    @Override
    protected void initForm(Bundle savedInstanceState) {
        if (getIntent().hasExtra("leftovers")) {
            // The "leftovers" extra decides edit mode here and in getAddOrEditTextId; the two
            // checks must agree.
            mLeftoversChain = (ETMLeftoversChain) getIntent().getSerializableExtra("leftovers");
        } else { //Set default vals for a new one
            mLeftoversChain = new ETMLeftoversChain();
            mLeftoversChain.daysToSaveLeftovers = 1;
            mLeftoversChain.numberDishes = 1;
            mLeftoversChain.repeat = true;
            // Key 6 is Sunday in WHICH_DAY_OPTIONS_LIST.
            mLeftoversChain.startDay = 6; //Sunday in WHICH_DAY_OPTIONS_LIST
        }

        if (savedInstanceState != null) {
            //Restore the repeat choice from the saved state so the start day row matches it
            Value<Boolean> repeat = (Value<Boolean>) savedInstanceState.get("repeat");
            // The repeat value is restored before any rows are built, so toggleStartDayRow shows
            // or hides the start day row to match the restored choice.
            if (repeat != null && repeat.getValue() != null) {
                mLeftoversChain.repeat = repeat.getValue();
            }
        }

        mSectionDescriptor = SectionDescriptor.newInstance("top");
        FormOptionsMap<String, String> parentMealTypeList = new FormOptionsMap<>();
        FormOptionsMap<String, String> childMealTypeList = new FormOptionsMap<>();
        for (ETMMealType mealType : ETMMealTypesList.getSharedMealTypesList()) {
            // Meal types that are deleted or have no resource URI are left out of both pickers,
            // because options are keyed by resourceUri.
            if (mealType.resourceUri == null || mealType.deleted) { //Log the skipped meal type to FirebaseCrashlytics
                FirebaseCrashlytics.getInstance().log("Meal type skipped while creating selector: null resource uri");
            } else {
                parentMealTypeList.put(mealType.resourceUri, mealType.title);
                childMealTypeList.put(mealType.resourceUri, mealType.title);
            }
        }

        mCreatesLeftoversRow = RowDescriptor.newInstance("parent_meal_type", "selectorPickerDialog", getString(R.string.leftoversMealCreates), parentMealTypeList, new Value<>(mLeftoversChain.parentMealType));
        mSectionDescriptor.addRow(mCreatesLeftoversRow);
        mEatsLeftoversRow = RowDescriptor.newInstance("child_meal_types", "multiSelector", getString(R.string.leftoversMealsEats), childMealTypeList, new Value<>(mLeftoversChain.childMealTypes));
        mSectionDescriptor.addRow(mEatsLeftoversRow);

        FormOptionsMap<Integer, String> daysToSaveLeftoversList = new FormOptionsMap<>();
        // Leftovers can be kept from 0 to 6 days.
        for (Integer i = 0; i <= 6; i++) {
            daysToSaveLeftoversList.put(i, Integer.toString(i));
        }
        RowDescriptor<Integer> daysToSaveLeftoversRow = RowDescriptor.newInstance("days_to_save_leftovers", "selectorSpinnerInline", getString(R.string.leftoversDaysToKeep), daysToSaveLeftoversList, new Value<>(mLeftoversChain.daysToSaveLeftovers));
        mSectionDescriptor.addRow(daysToSaveLeftoversRow);

        FormOptionsMap<Integer, String> numberDishesList = new FormOptionsMap<>();
        // A chain can cover 1 to 3 dishes.
        for (Integer i = 1; i <= 3; i++) {
            numberDishesList.put(i, Integer.toString(i));
        }
        RowDescriptor<Integer> numberDishesRow = RowDescriptor.newInstance("number_dishes", "selectorSpinnerInline", getString(R.string.leftoversNumberOfDishes), numberDishesList, new Value<>(mLeftoversChain.numberDishes));
        mSectionDescriptor.addRow(numberDishesRow);

        //If we toggle the repeating row on, remove the start date row
        FormOptionsMap<Boolean, String> repeatsList = new FormOptionsMap<>();
        repeatsList.put(true, getString(R.string.yes));
        repeatsList.put(false, getString(R.string.no));
        mRepeatPatternRow = RowDescriptor.newInstance("repeat", "selectorSpinnerInline", getString(R.string.leftoversRepeatPattern), repeatsList, new Value<>(mLeftoversChain.repeat));
        mRepeatPatternRow.setRowDescriptorChangeListener(new RowDescriptor.OnRowDescriptorChangeListener<Boolean>() {
            @Override
            public void onRowDescriptorChange(RowDescriptor<Boolean> rowDescriptor, Value<Boolean> booleanValue, Value<Boolean> t1) {
                // This runs on every change to the repeat value and adds or removes the start day
                // row.
                toggleStartDayRow();
            }
        });
        mSectionDescriptor.addRow(mRepeatPatternRow);

        //Start day is only added if pattern does not repeat; set its initial visibility
        toggleStartDayRow();

        mFormDescriptor.addSection(mSectionDescriptor);
    }

    /***
     * When a pattern is set to not repeat, we add a field to the form that allows a user to select the day on which it should start
     */
    private void toggleStartDayRow() {
       // The null checks make this idempotent, so there is never more than one start day row. A
       // re-added row starts again from mLeftoversChain.startDay, not from the last day picked.
       if (!mRepeatPatternRow.getValueData() && mStartDayRow == null) {
           //Toggled "does not repeat" to show, add the field choosing the day
           FormOptionsMap<Integer, String> startDayList = WHICH_DAY_OPTIONS_LIST;
           mStartDayRow = RowDescriptor.newInstance("start_day", "selectorSpinnerInline", getString(R.string.leftoversStartDay), startDayList, new Value<>(mLeftoversChain.startDay));
           mSectionDescriptor.addRow(mStartDayRow);
       } else if (mRepeatPatternRow.getValueData() && mStartDayRow != null) {
           //Unchecked repeat field, remove
           mSectionDescriptor.removeRow(mStartDayRow);
           // Clearing the field lets the row be rebuilt and keeps validation from reading a
           // removed row.
           mStartDayRow = null;
       }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getAddOrEditTextId());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            if (validate()) { //If form is valid, save
                // A resource URI means the chain already exists, so save updates it instead of
                // creating a new one.
                if (mLeftoversChain.resourceUri != null) {
                    updateExistingLeftoversChain();
                } else {
                    saveNewLeftoversChain();
                }
            }
            // The save item is consumed even when validation fails, so it never falls through to
            // the superclass.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /***
     * If a leftovers chain been successfully created, clicking the save button results in the chain being updated
     */
    private void updateExistingLeftoversChain() {
        //Save the id so we can tack it on
        String resourceUri = mLeftoversChain.resourceUri;
        // The chain is rebuilt from the form values through a JSON round trip. The form has no
        // resource URI row, so the URI saved above is put back afterwards.
        mLeftoversChain = GsonHelper.fromJson(GsonHelper.getGson().toJson(mFormDescriptor.getFormValues()), ETMLeftoversChain.class);
        mLeftoversChain.resourceUri = resourceUri;
        LinkedTreeMap<String, Object> data = new LinkedTreeMap<>();
        data.put("resource_uri", resourceUri);
        data.put("values", mFormDescriptor.getFormValues());
        showSpinner(new TimeoutLoadingDialogFragment());
        // The screen closes whatever the response contains; only creation checks the returned
        // data.
        AppHelpers.getSharedJSBridge().callHandler("updateLeftoversChain", data, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String data) {
                dismissSpinner();
                finish();
            }
        });
    }

    /***
     * Clicking save when creating a new leftovers chain results in it being created in the js
     */
    private void saveNewLeftoversChain() {
        showSpinner(new TimeoutLoadingDialogFragment());
        AppHelpers.getSharedJSBridge().callHandler("createLeftoversChain", mFormDescriptor.getFormValues(), new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String data) {
                // Null, empty or "blank" data counts as a failed save. The form stays open so the
                // user can try again.
                if (data == null || data.isEmpty() || data.equals("blank")) { //Something weird happened in the JS
                    FirebaseCrashlytics.getInstance().log("Null or blank data in loadLeftoversChainList");
                    FirebaseCrashlytics.getInstance().recordException(new Exception());
                    Toast.makeText(EditLeftoversChainFormActivity.this, R.string.leftoversErrorSaving, Toast.LENGTH_SHORT).show();
                    dismissSpinner();
                    return;
                }
                dismissSpinner();
                finish();
            }
        });
    }

    private int getAddOrEditTextId() {
        if (getIntent().hasExtra("leftovers")) { //If we have an ETMLeftovers value in the intent, that implies edit mode
            return R.string.leftoversEditPattern;
        } else {
            return R.string.leftoversNewPattern;
        }
    }
}
