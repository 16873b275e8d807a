/*
 * Finds the diet for one calendar date by looking it up in ETMCalendarDietList on each call; only
 * the date is kept. A missing date or a date with no calendar diet gives null and is reported to
 * Crashlytics.
 */
package com.ixbetix.event_handlers.diets;

import com.ixbetix.models.ETMCalendarDiet;
import com.ixbetix.models.ETMCalendarDietList;
import com.ixbetix.models.ETMDietObject;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

public class CalendarDietObjectHandler extends AbstractDietObjectHandler {
    private final Date mDietDate;

    public CalendarDietObjectHandler(Date dietDate) {
        this.mDietDate = dietDate;
    }

    @Override
    public ETMDietObject getDietObject() {
        if (mDietDate != null) {
            ETMCalendarDiet calendarDiet = ETMCalendarDietList.retrieveCalendarDiet(this.mDietDate);
            if (calendarDiet != null)
            {
                return calendarDiet.diet;
            }
            else
            {
                // A missing entry for a known date is only logged as a breadcrumb.
                FirebaseCrashlytics.getInstance().log("null calendar diet, date: " + this.mDietDate);
                return null;
            }
        }

        // A null date is recorded as a non-fatal exception.
        FirebaseCrashlytics.getInstance().recordException(new Exception("null date"));
        return null;
    }
}
