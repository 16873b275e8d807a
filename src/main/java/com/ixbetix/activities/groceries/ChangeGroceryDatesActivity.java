/*
 * Shows a form with start and end date pickers prefilled from the current groceries and pantry
 * list, plus a button row. The button checks that both dates are set and in order, showing a toast
 * when they are not; otherwise it returns both dates to the caller as RESULT_OK extras and
 * finishes. The list's own dates are not changed here; the caller reads the result.
 */
package com.ixbetix.activities.groceries;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.helper_classes.AbstractFormActivity;
import com.ixbetix.models.ETMGroceriesAndPantryList;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.util.Date;

/***
 * Responsible for allowing the user to change the range of dates that they're viewing groceries for
 */
public class ChangeGroceryDatesActivity extends AbstractFormActivity {

    /**
     * Kept as fields so the button's click handler can read the picked dates.
     */
    private RowDescriptor<Date> mStartDate;
    private RowDescriptor<Date> mEndDate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_grocery_dates;
    }

    @Override
    protected void initForm(Bundle savedInstanceState) {
        SectionDescriptor section = SectionDescriptor.newInstance("section");
        mFormDescriptor.addSection(section);
        mStartDate = RowDescriptor.newInstance("startDate", "datePicker", getString(R.string.startDate), new Value<>(ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList().currentStartDate));
        section.addRow(mStartDate);
        mEndDate = RowDescriptor.newInstance("endDate", "datePicker", getString(R.string.endDate), new Value<>(ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList().currentEndDate));
        section.addRow(mEndDate);
        // The button row has no value and acts only through its click listener.
        RowDescriptor<String> changeDatesRow = RowDescriptor.newInstance("changeDates", "orangeButtonInline", getString(R.string.changeDates), null);
        changeDatesRow.setOnFormRowClickListener(new OnFormRowClickListener() {
            @Override
            public void onFormRowClick(FormItemDescriptor formItemDescriptor) { //Check the date ranges
                Date startDate = mStartDate.getValueData();
                Date endDate = mEndDate.getValueData();
                // Either picker can hold null, so presence is checked before the dates are
                // compared.
                if (startDate == null || endDate == null) { //Missing a date
                    Toast.makeText(ChangeGroceryDatesActivity.this, R.string.changeGroceryDatesInvalidRangeError, Toast.LENGTH_LONG).show();
                } else if (!AppHelpers.isFirstDayBeforeOrEqualToSecondDay(startDate, endDate)) {
                    Toast.makeText(ChangeGroceryDatesActivity.this, R.string.changeGroceryDatesStartDateBeforeEndDateError, Toast.LENGTH_LONG).show();
                } else {
                    Intent returnIntent = new Intent();
                    // The extra keys "mStartDate" and "mEndDate" must match what the calling
                    // activity reads; Date is Serializable, so each is stored as a Serializable
                    // extra.
                    returnIntent.putExtra("mStartDate", mStartDate.getValueData());
                    returnIntent.putExtra("mEndDate", mEndDate.getValueData());
                    // The result is set before finish so it reaches the caller.
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();
                }
            }
        });
        section.addRow(changeDatesRow);
    }
}
