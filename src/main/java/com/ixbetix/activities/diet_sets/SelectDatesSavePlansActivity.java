/*
 * Save-plans screen where the user picks a start and an end date. initForm puts two date pickers
 * at the top of the editable section, both starting at mSelectedDate, and adds a row showing the
 * plan count. Any change to either date calls fetchSetStatsInfo. Its result arrives in
 * renderDateChangeResults, which updates the count and regenerates the title, unless the user has
 * edited the title. That edited flag survives activity recreation through the saved instance
 * state. Validation rejects a range that yields no plans.
 */
package com.ixbetix.activities.diet_sets;

import android.os.Bundle;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.quemb.qmbform.descriptor.FormValidation;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.ValidationError;
import com.quemb.qmbform.descriptor.Value;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SelectDatesSavePlansActivity extends AbstractSavePlansActivity {
    private RowDescriptor<Date> mStartDateRow;
    private RowDescriptor<Date> mEndDateRow;
    private RowDescriptor<Integer> mNumberOfPlansRow;
    /**
     * Becomes true once the title row changes; it stops renderDateChangeResults from overwriting
     * the title.
     */
    private boolean mHasChangedTitle;

    @Override
    protected void addValidationErrors(FormValidation validation) {
        // The count is null before any result is rendered or after an empty result, and both cases
        // count as no plans.
        if (mNumberOfPlansRow.getValueData() == null ||
                mNumberOfPlansRow.getValueData() < 1) {
            validation.addValidationError(new ValidationError(R.string.savePlanErrorNoPlans));
        }
    }

    @Override
    protected String getDateRangeString() {
        String startDate;
        String endDate;
        // The pickers may be set in either order, so the later date is swapped to the right. For
        // example, start March 10 and end March 3 prints March 3 first.
        if (mStartDateRow.getValueData().getTime() > mEndDateRow.getValueData().getTime()) {
            startDate = AppHelpers.getDateStringWithSlashes(mEndDateRow.getValueData());
            endDate = AppHelpers.getDateStringWithSlashes(mStartDateRow.getValueData());
        } else {
            startDate = AppHelpers.getDateStringWithSlashes(mStartDateRow.getValueData());
            endDate = AppHelpers.getDateStringWithSlashes(mEndDateRow.getValueData());
        }
        return startDate + " - " + endDate;
    }

    protected String getGenericDateRangeTitle() {
        // Equal dates give the single-date title. Otherwise the earlier date goes first, as in
        // getDateRangeString.
        if (mStartDateRow.getValueData().equals(mEndDateRow.getValueData()) ) {
            return getSingleDateTitle(mStartDateRow.getValueData());
        }
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        if (mStartDateRow.getValueData().getTime() > mEndDateRow.getValueData().getTime()) {
            startCalendar.setTime(mEndDateRow.getValueData());
            endCalendar.setTime(mStartDateRow.getValueData());
        } else {
            startCalendar.setTime(mStartDateRow.getValueData());
            endCalendar.setTime(mEndDateRow.getValueData());
        }
        String start = startCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        int startDayOfMonth = startCalendar.get(Calendar.DAY_OF_MONTH);
        String end = endCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        int endDayOfMonth = endCalendar.get(Calendar.DAY_OF_MONTH);
        // Arguments: short start month, start day, short end month, end day.
        return getString(R.string.savePlansDateRangeTitle, start, startDayOfMonth, end, endDayOfMonth);
    }

    @Override
    protected String getInfoRowTitle() {
        return getString(R.string.savePlansInfoPremium);
    }

    @Override
    protected String getStatsRowTitle() {
        return getString(R.string.averagePlanStats);
    }

    @Override
    protected void initForm(Bundle savedInstanceState) {
        super.initForm(savedInstanceState);

        // Attached after super.initForm has created mTitleRow; any change to the title marks it as
        // the user's own.
        mTitleRow.setRowDescriptorChangeListener(new RowDescriptor.OnRowDescriptorChangeListener<String>() {
            @Override
            public void onRowDescriptorChange(RowDescriptor<String> rowDescriptor, Value<String> oldValue, Value<String> newValue) {
                mHasChangedTitle = true;
            }
        });

        // Both pickers start at the same date, so the first generated title is the single-date
        // title.
        mStartDateRow = RowDescriptor.newInstance("startDate",
                "datePicker",
                getString(R.string.startDate),
                new Value<>(mSelectedDate));
        mStartDateRow.setRowDescriptorChangeListener(new RowDescriptor.OnRowDescriptorChangeListener<Date>() {
            @Override
            public void onRowDescriptorChange(RowDescriptor<Date> rowDescriptor, Value<Date> oldValue, Value<Date> newValue) {
                fetchSetStatsInfo();
            }
        });
        // Indexes 0 and 1 put the two pickers before the rows the base class already added; the
        // count row below is appended at the end.
        mEditableSection.addRow(mStartDateRow, 0);

        mEndDateRow = RowDescriptor.newInstance("endDate",
                "datePicker",
                getString(R.string.endDate),
                new Value<>(mSelectedDate));
        mEndDateRow.setRowDescriptorChangeListener(new RowDescriptor.OnRowDescriptorChangeListener<Date>() {
            @Override
            public void onRowDescriptorChange(RowDescriptor<Date> rowDescriptor, Value<Date> oldValue, Value<Date> newValue) {
                fetchSetStatsInfo();
            }
        });
        mEditableSection.addRow(mEndDateRow, 1);

        mNumberOfPlansRow = RowDescriptor.newInstance("numberOfPlans", "title");
        mEditableSection.addRow(mNumberOfPlansRow);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring the flag keeps a title the user edited from being replaced after
            // recreation.
            mHasChangedTitle = savedInstanceState.getBoolean("changedTitle", false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("changedTitle", mHasChangedTitle);
    }

    @Override
    protected void renderDateChangeResults(SelectedPlansInfo selectedPlansInfo) {
        // With no info the count label and its value are cleared.
        if (selectedPlansInfo == null) {
            // With no info, the count row's label and value are cleared, so addValidationErrors
            // will report no plans.
            mNumberOfPlansRow.setTitle("");
            mNumberOfPlansRow.setValue(new Value<Integer>(null));
        } else {
            mNumberOfPlansRow.setTitle(getString(R.string.numberOfMealPlansToSave, selectedPlansInfo.numPlans));
            mNumberOfPlansRow.setValue(new Value<>(selectedPlansInfo.numPlans));
        }
        // The automatic title follows the date range only until the user edits it.
        if (!mHasChangedTitle) {
            mTitleRow.setValue(new Value<>(getGenericDateRangeTitle()));
        }

        // Called last, after this class has updated its own rows.
        super.renderDateChangeResults(selectedPlansInfo);
    }
}
