/*
 * Lets the user pick one saved diet plan set and load it into the date passed in the intent's
 * "date" extra. initForm builds four sections: an info header, the plan selector with its
 * description, the plan stats and a load button. postFormSetup then listens for selector changes
 * so the description and stats rows follow the chosen plan. The load button validates, sends the
 * plan's pk and start date to the "loadDietSet" bridge handler and shows a spinner. On a non-empty
 * reply the local calendar cache is refreshed and the activity finishes with RESULT_OK; on a blank
 * reply it logs, shows a toast and stays open.
 */
package com.ixbetix.activities.diet_sets;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.helper_classes.AbstractFormActivity;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMAccount;
import com.ixbetix.models.ETMCalendarDiet;
import com.ixbetix.models.ETMCalendarDietList;
import com.ixbetix.models.ETMDietPlanSet;
import com.ixbetix.models.ETMDietSetList;
import com.ixbetix.models.diet_sets.StatsWrapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class LoadPlansActivity extends AbstractFormActivity {

    /**
     * Read from the intent in initForm; it is used for the header text, the "start_date" parameter
     * and the cache update after loading.
     */
    private Date mSelectedDate;

    private RowDescriptor<ETMDietPlanSet> mSavedPlansSelectorRow;
    private RowDescriptor<String> mDescriptionRow;
    private RowDescriptor<StatsWrapper> mAverageStatsRow;

    /**
     * Fills the loadPlansIntoDate string with the long month name in the default locale, the day
     * of the month and the suffix AppHelpers gives for that date.
     */
    private String getDateString() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mSelectedDate);
        return getString(R.string.loadPlansIntoDate,
                calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()),
                calendar.get(Calendar.DAY_OF_MONTH),
                AppHelpers.suffixForDayInDate(mSelectedDate));
    }

    /**
     * Target type for GsonHelper.fromJson on the bridge reply: the dates whose cached diets must
     * be dropped, and the diet now on the selected date.
     */
    private class LoadedDietSetWrapper {
        Date[] datesToReload;
        ETMCalendarDiet currentCalendarDiet;
    }

    /**
     * Each plan's label in the selector combines its title and its number of diets.
     */
    private String getSavedPlanDisplayString(ETMDietPlanSet planSet) {
        return getString(R.string.savedPlanDisplayString, planSet.title, planSet.numDiets);
    }

    /**
     * When no plan is selected it returns without touching the rows, so description and stats keep
     * whatever they showed before. Otherwise both rows are rebuilt from the selected plan, and
     * updateRows redraws them.
     */
    private void updateRowsOnDietSetChange() {
        ETMDietPlanSet planSetValue = mSavedPlansSelectorRow.getValueData();
        if (planSetValue != null) {
            mDescriptionRow.setValue(new Value<>(planSetValue.description));

            StatsWrapper statsWrapper = new StatsWrapper(planSetValue.averageCalories.floatValue(), planSetValue.averageCarbs.floatValue(), planSetValue.averageFats.floatValue(), planSetValue.averageProteins.floatValue());
            mAverageStatsRow.setValue(new Value<>(statsWrapper));
            mFormManager.updateRows();
        }
    }

    @Override
    protected void initForm(Bundle savedInstanceState) {
        // With no saved sets there is nothing to pick, so the screen reports the error, records it
        // and closes before any rows are built.
        if (ETMDietSetList.getSharedDietSetList().isEmpty()) {
            Toast.makeText(LoadPlansActivity.this, R.string.loadSavedPlanError, Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().recordException(new Exception("LoadPlansActivity opened with empty diet set list"));
            finish();
            return;
        }

        mSelectedDate = (Date) getIntent().getSerializableExtra("date");

        boolean isUserPremium = ETMAccount.getSharedAccount().isPremium;

        SectionDescriptor sectionHeader = SectionDescriptor.newInstance("infoSection");
        sectionHeader.addRow(RowDescriptor.newInstance("infoRow", "title", getString(R.string.loadPlansInfoPremium)));
        sectionHeader.addRow(RowDescriptor.newInstance("date", "title", getDateString()));
        mFormDescriptor.addSection(sectionHeader);

        SectionDescriptor plansSection = SectionDescriptor.newInstance("plansSection");
        // Keys are the plan objects and values their labels, added in the shared list's order, so
        // the selector returns the ETMDietPlanSet itself.
        FormOptionsMap options = new FormOptionsMap<>();
        for (ETMDietPlanSet plan: ETMDietSetList.getSharedDietSetList()) {
            options.put(plan, getSavedPlanDisplayString(plan));
        }
        // The selector starts with no value; being required, validate() fails until a plan is
        // chosen.
        mSavedPlansSelectorRow = RowDescriptor.newInstance("savedPlan", "selectorPickerDialog", getString(R.string.selectSavedPlan), options, null);
        mSavedPlansSelectorRow.setRequired(true);
        plansSection.addRow(mSavedPlansSelectorRow);

        mDescriptionRow = RowDescriptor.newInstance("description", "detail", getString(R.string.description));
        plansSection.addRow(mDescriptionRow);
        mFormDescriptor.addSection(plansSection);

        SectionDescriptor statsSection = SectionDescriptor.newInstance("statsSection");
        // Only the stats title depends on premium status.
        mAverageStatsRow = RowDescriptor.newInstance("average", "averageStats", getString(isUserPremium ? R.string.averagePlanStats : R.string.planStats));
        statsSection.addRow(mAverageStatsRow);
        mFormDescriptor.addSection(statsSection);

        SectionDescriptor buttonSection = SectionDescriptor.newInstance("loadSection");
        RowDescriptor<Void> loadRow = RowDescriptor.newInstance("loadButton", "orangeButtonInline", getString(R.string.loadButtonText));
        loadRow.setOnFormRowClickListener(new OnFormRowClickListener() {
            @Override
            public void onFormRowClick(FormItemDescriptor formItemDescriptor) {
                // The selector's value is read only after validate() passes, which is what keeps
                // the pk lookup below from running on an empty selection.
                if (validate()) {
                    Map<String, Object> parameters = new LinkedTreeMap<>();
                    parameters.put("start_date", AppHelpers.getDateStringWithDashes(mSelectedDate));
                    parameters.put("id", mSavedPlansSelectorRow.getValueData().pk);
                    // The spinner is dismissed in both branches of the callback, so every reply
                    // closes it.
                    showSpinner(new TimeoutLoadingDialogFragment());

                    AppHelpers.getSharedJSBridge().callHandler("loadDietSet", parameters, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
                        @Override
                        public void callback(String data) {
                            if (data != null && !data.isEmpty()) {
                                LoadedDietSetWrapper responseJson = GsonHelper.fromJson(data, LoadedDietSetWrapper.class);
                                // Cached diets for every date the reply lists are cleared first.
                                // The selected date is then set from the reply, so a cleared entry
                                // cannot replace the fresh diet.
                                ETMCalendarDietList.clearCalendarDietsForListOfDates(responseJson.datesToReload);
                                ETMCalendarDietList.updateDate(mSelectedDate, responseJson.currentCalendarDiet);
                                // Tells the calling activity that plans were loaded, so it can
                                // refresh.
                                setResult(Activity.RESULT_OK);
                                dismissSpinner();
                                finish();
                            } else {
                                // Blank or null reply: the plan's resourceUri is logged, and the
                                // activity stays open so the user can try again.
                                FirebaseCrashlytics.getInstance().recordException(new Exception("blank data when loading diet set. resourceUri = " + mSavedPlansSelectorRow.getValueData().resourceUri));
                                Toast.makeText(LoadPlansActivity.this, getString(R.string.errorLoadingMealPlanSet), Toast.LENGTH_LONG).show();
                                dismissSpinner();
                            }
                        }
                    });
                }
            }
        });
        buttonSection.addRow(loadRow);
        mFormDescriptor.addSection(buttonSection);
    }

    @Override
    protected void postFormSetup(Bundle savedInstanceState) {
        // update description and stats when the selected plan changes
        mSavedPlansSelectorRow.setRowDescriptorChangeListener(new RowDescriptor.OnRowDescriptorChangeListener<ETMDietPlanSet>() {
            @Override
            public void onRowDescriptorChange(RowDescriptor<ETMDietPlanSet> rowDescriptor, Value<ETMDietPlanSet> oldValue, Value<ETMDietPlanSet> newValue) {
                updateRowsOnDietSetChange();
            }
        });
        // Runs once for the selector's starting value; since that starts empty, the rows stay
        // blank until a plan is picked.
        updateRowsOnDietSetChange();
    }
}
