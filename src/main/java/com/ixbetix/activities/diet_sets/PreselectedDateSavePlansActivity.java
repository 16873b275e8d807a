/*
 * Save-plans screen for one date fixed in advance. The range string repeats that date on both
 * sides. The title row starts with the single-date title for it, and the info and stats titles are
 * fixed strings that need no date input.
 */
package com.ixbetix.activities.diet_sets;

import android.os.Bundle;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.quemb.qmbform.descriptor.Value;

import java.util.Calendar;
import java.util.Locale;

public class PreselectedDateSavePlansActivity extends AbstractSavePlansActivity {
    @Override
    protected String getDateRangeString() {
        String dateString = AppHelpers.getDateStringWithSlashes(mSelectedDate);
        // Both ends are the same date, e.g. D gives "D - D".
        return dateString + " - " + dateString;
    }

    protected String getGenericDateRangeTitle() {
        return getSingleDateTitle(mSelectedDate);
    }

    @Override
    protected String getInfoRowTitle() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mSelectedDate);
        return getString(
                R.string.savePlansInfoFree,
                calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected String getStatsRowTitle() {
        return getString(R.string.planStats);
    }

    @Override
    protected void initForm(Bundle savedInstanceState) {
        super.initForm(savedInstanceState);
        // Runs after the base class builds the rows, so mTitleRow exists when its default title is
        // set.
        mTitleRow.setValue(new Value<>(getGenericDateRangeTitle()));
    }
}
