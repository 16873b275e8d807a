/*
 * Builds a form for adding one meal type to a weekly template layout in bulk. The user picks a
 * meal type in a separate selector activity, chooses a position option and, unless the profile
 * uses a single template diet, ticks days of the week. Tapping the done menu item validates the
 * form and sends the meal type URI, the position key and the converted day indexes to the shared
 * JavaScript bridge handler "addTemplateMealsV2". A non-blank reply replaces the shared template
 * diets list, and the activity finishes with RESULT_OK. The chosen meal type is kept across
 * recreation through the saved instance state.
 */
package com.ixbetix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.meal_type.SelectMealTypeActivity;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.helper_classes.AbstractFormActivity;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMMealType;
import com.ixbetix.models.ETMMealTypesList;
import com.ixbetix.models.ETMTemplateDietsList;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.models.wrapper_models.ETMTemplateDietUpdateWrapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.FormValidation;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.ValidationError;
import com.quemb.qmbform.descriptor.Value;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeeklyLayoutBulkAddActivity extends AbstractFormActivity {
    /**
     * Position choices keyed by the value sent as new_meal_index: 1 to 8 mean after that meal, 9
     * means the end and 10 the beginning; being static, it is filled by the first instance and
     * reused by later ones.
     */
    private static final FormOptionsMap<Integer, String> WHEN_TO_ADD_LIST = new FormOptionsMap<>();
    /**
     * Localized day names from Sunday to Saturday; index i labels the checkbox row tagged
     * "whichDays" + i.
     */
    private static final ArrayList<String> WHICH_DAYS_LIST = new ArrayList<>(7);

    /**
     * The options map of this row always holds exactly one entry, and it is rebuilt each time the
     * chosen meal type changes or is restored.
     */
    private RowDescriptor<String> mMealTypeRowDescriptor;
    private RowDescriptor<Integer> mWhenToAddRowDescriptor;
    /**
     * Meal type chosen in the selector activity; it stays null until a choice comes back, and
     * validation reports null as an error.
     */
    private ETMMealType mMealTypeToAdd;

    private void buildStaticLists() {
        // The emptiness checks fill each list once per process, so resource strings resolved at
        // that moment are reused by later instances.
        if (WHEN_TO_ADD_LIST.isEmpty()) {
            // Add "at the end" and "at the beginning"
            WHEN_TO_ADD_LIST.put(9, getString(R.string.weeklyBulkWhenEnd));
            WHEN_TO_ADD_LIST.put(10, getString(R.string.weeklyBulkWhenBeginning));

            // Add "after meal #"
            for (int i = 1; i <= 8; i++) {
                WHEN_TO_ADD_LIST.put(i, getString(R.string.weeklyBulkWhenAfter, i));
            }

        }
        if (WHICH_DAYS_LIST.isEmpty()) {
            // Setting DAY_OF_WEEK to SUNDAY and then adding one day per pass yields seven
            // consecutive names in the default locale, starting on Sunday.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            for (int i = 0; i < 7; i++) {
                WHICH_DAYS_LIST.add(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
                calendar.add(Calendar.DAY_OF_WEEK, 1);
            }
        }
    }

    /**
     * Returns a single-entry map: a null key labelled "..." while nothing is chosen, otherwise the
     * chosen type's resource URI mapped to its title.
     */
    private FormOptionsMap<String, String> getMealTypeFormOptionsMap() {
        FormOptionsMap<String, String> formOptionsMap = new FormOptionsMap<>();

        if (mMealTypeToAdd == null) {
            formOptionsMap.put(null, "...");
        } else {
            formOptionsMap.put(mMealTypeToAdd.resourceUri, mMealTypeToAdd.title);
        }

        return formOptionsMap;
    }

    private String getMealTypeResourceUri() {
        return (mMealTypeToAdd == null) ? null : mMealTypeToAdd.resourceUri;
    }

    /**
     * Returns day indexes in the server's Monday-based order, read from the checkbox rows; a row
     * whose value data is null or false is skipped.
     */
    private List<Integer> getSelectedDays() {
        // Server indexes from Monday = 0, SUNDAY = 6, so need to convert from Sunday = 0 to Monday = 0
        List<Integer> daysList = new ArrayList<>(7);

        // With a single template diet no day rows exist, so only day 0 is sent.
        if (ETMUserProfile.usingSingleTemplateDiet()) {
            // Add day 0
            daysList.add(0);
        } else {
            // Add all days selected
            for (int i = 0; i < 7; i++) {
                RowDescriptor whichDayRow = mFormDescriptor.getRowDescriptorWithTag("whichDays" + i);

                // If day is checked, add to these days
                if (whichDayRow.getValueData() != null && (Boolean) whichDayRow.getValueData()) {
                    // Rows are Sunday-based, so (i + 6) % 7 maps Sunday (0) to 6, Monday (1) to 0
                    // and Saturday (6) to 5.
                    daysList.add((i + 6) % 7);
                }
            }
        }


        return daysList;
    }

    private void updateWeeklyLayout() {

        // The request is built and sent only after validate() succeeds; otherwise the attempt is
        // only logged.
        if (validate()) {
            showSpinner(TimeoutLoadingDialogFragment.newInstance());
            LinkedTreeMap<String, Object> params = new LinkedTreeMap<>();
            params.put("meal_type_resource_uri", mMealTypeToAdd.resourceUri);
            // The value is the selected WHEN_TO_ADD_LIST key, for example 3 for after meal 3 or 10
            // for the beginning.
            params.put("new_meal_index", mWhenToAddRowDescriptor.getValueData());
            params.put("days", getSelectedDays());

            // Logs the request parameters to Crashlytics, so a later crash report carries them.
            FirebaseCrashlytics.getInstance().log("calling addTemplateMealsV2 with " + params.toString());

            AppHelpers.getSharedJSBridge().callHandler("addTemplateMealsV2", params, new WebViewJavascriptBridge.WVJBResponseCallback() {
                @Override
                public void callback(String jsonData) {

                    // A null or empty reply records an exception and closes the spinner, leaving
                    // the activity open with the form unchanged.
                    if (jsonData == null || jsonData.isEmpty()) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("addTemplateMealsV2 blank data"));
                        dismissSpinner();
                    } else {
                        ETMTemplateDietUpdateWrapper wrapper =
                                GsonHelper.fromJson(jsonData, ETMTemplateDietUpdateWrapper.class);

                        // The reply's template diets replace the shared list before the activity
                        // returns RESULT_OK to its caller.
                        ETMTemplateDietsList.setSharedTemplateDietsList(wrapper.templateDiets);

                        dismissSpinner();

                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        } else {
            Log.d("WeeklyBulkAdd", "updateWeeklyLayout: invalid, not updating");
        }


    }

    /**
     * Adds an error when no meal type is chosen and, when day rows exist, another when none of the
     * seven is checked.
     */
    @Override
    protected void addValidationErrors(FormValidation validation) {
        // If haven't selected a meal type, show error
        if (mMealTypeToAdd == null) {
            validation.addValidationError(new ValidationError(R.string.weeklyBulkAddBlankMealTypeError));
        }

        if (!ETMUserProfile.usingSingleTemplateDiet()) {
            // If no checked day of weeks, show error
            boolean zeroChecked = true;

            for (int i = 0; i < 7; i++) {
                RowDescriptor whichDayRow = mFormDescriptor.getRowDescriptorWithTag("whichDays" + i);

                // If day is checked, we have at least 1 checked
                if (whichDayRow.getValue() != null && (Boolean) whichDayRow.getValueData()) {
                    zeroChecked = false;
                    break;
                }
            }

            if (zeroChecked) {
                validation.addValidationError(new ValidationError(R.string.weeklyBulkAddNoDaysCheckedError));
            }
        }
    }

    @Override
    protected void initForm(Bundle savedInstanceState) {
        buildStaticLists();

        SectionDescriptor mainSection = SectionDescriptor.newInstance("topSection");

        // Row for type of meal to add
        mMealTypeRowDescriptor = RowDescriptor.newInstance("mealType", "selectorPickerDialog",
                "Select a meal type", getMealTypeFormOptionsMap(), new Value<String>(null));
        mMealTypeRowDescriptor.setOnCellSelectAllowed(false);
        // A tap opens SelectMealTypeActivity with the current URI, or null, as the initial choice;
        // request code 101 routes the reply to onActivityResult.
        mMealTypeRowDescriptor.setOnFormRowClickListener(new OnFormRowClickListener() {
            @Override
            public void onFormRowClick(FormItemDescriptor formItemDescriptor) {
                Intent intent = new Intent(WeeklyLayoutBulkAddActivity.this, SelectMealTypeActivity.class);
                intent.putExtra("initialResourceUri", getMealTypeResourceUri());
                startActivityForResult(intent, 101);
            }
        });
        mainSection.addRow(mMealTypeRowDescriptor);

        // Row for when to add (after meal #? to beginning? to end?)
        mWhenToAddRowDescriptor = RowDescriptor.newInstance("whenToAdd", "selectorPickerDialog",
                "Add meal when?", WHEN_TO_ADD_LIST, new Value<>(WHEN_TO_ADD_LIST.getKey(0)));
        // The position row starts on the first key of WHEN_TO_ADD_LIST and needs no handler,
        // because its value is read straight from the row when sending.
        mainSection.addRow(mWhenToAddRowDescriptor);
        mFormDescriptor.addSection(mainSection);

        // Section for individual days
        if (!ETMUserProfile.usingSingleTemplateDiet()) {
            // Only add section/rows if not using a single template diet
            SectionDescriptor whichDaysSection = SectionDescriptor.newInstance("bottomSection", "Which days?");
            for (int i=0;i<7;i++) {
                // The tags must match the lookups in getSelectedDays and addValidationErrors; no
                // initial value is given, and both lookups check for null before reading the
                // Boolean.
                RowDescriptor<Boolean> dayCheckbutton = RowDescriptor.newInstance("whichDays" + i, "booleanCheck", WHICH_DAYS_LIST.get(i));
                whichDaysSection.addRow(dayCheckbutton);
            }
            mFormDescriptor.addSection(whichDaysSection);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentReceived) {
        // Only request 101, the meal type selector, is handled here; a cancelled result leaves the
        // previous choice in place.
        if (requestCode == 101) {
            // Requesting MealType selector
            if (resultCode == RESULT_OK) {
                // The "new" extra carries the chosen resource URI, which is resolved against the
                // shared meal types list; the row's options and value are then rebuilt to show
                // that single choice, and the row is redrawn.
                mMealTypeToAdd = ETMMealTypesList.getMealTypeWithResourceUri(
                        intentReceived.getStringExtra("new")
                );

                mMealTypeRowDescriptor.setSelectorOptions(getMealTypeFormOptionsMap());
                mMealTypeRowDescriptor.setValue(
                        new Value<>(mMealTypeToAdd.resourceUri)
                );
                mFormManager.updateRowWithTag("mealType");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intentReceived);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_done) {
            // Done triggers validation and, if it passes, the bridge call.
            updateWeeklyLayout();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the meal type saved by onSaveInstanceState; the first key of the
            // single-entry options map is its URI, or null when none was chosen, so the row shows
            // the same state as before.
            mMealTypeToAdd = (ETMMealType) savedInstanceState.getSerializable("mealTypeKey");

            FormOptionsMap optionsMap = getMealTypeFormOptionsMap();

            mMealTypeRowDescriptor.setSelectorOptions(optionsMap);
            mMealTypeRowDescriptor.setValue(
                    new Value<>((String) optionsMap.getKey(0))
            );
            mFormManager.updateRowWithTag("mealType");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the chosen meal type, possibly null, so onRestoreInstanceState can rebuild the
        // meal type row.
        outState.putSerializable("mealTypeKey", mMealTypeToAdd);
    }
}
