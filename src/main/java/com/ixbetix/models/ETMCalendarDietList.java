/*
 * Keeps a process-wide cache of calendar diets keyed by the dashed date string from AppHelpers,
 * and uses the JavaScript bridge to load, create or switch to the diet for a day. Retrieval checks
 * the cache first. On a miss, or when a diet is created, a bridge handler is called and its
 * UI-thread response goes through parseAndCacheCalendarDietFromServer. That method caches only
 * downloaded diets and gives the caller an error diet when the data is blank or malformed.
 * Generating placeholders can be inserted for a date range, and a logout event empties the whole
 * cache.
 */
package com.ixbetix.models;

import android.util.Log;

import com.ixbetix.AppHelpers;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonParseException;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Every method shown is static and works on the single sharedCalendarDiets instance, not on this.
 */
public class ETMCalendarDietList extends HashMap<String,ETMCalendarDiet> {
    private static final String TAG = "ETMCalendarDietList";
    /**
     * Receives the cached diet, a parsed diet or an error diet once a lookup or bridge request
     * completes.
     */
    public interface CalendarDietCallback {
        public abstract void calendarDietRetrieved(ETMCalendarDiet calendarDiet);
    }

    /**
     * Created at class load and never reassigned here; it is only edited in place or cleared.
     */
    private static ETMCalendarDietList sharedCalendarDiets = new ETMCalendarDietList();
    /**
     * Tells the JavaScript side which date's diet is current; no response callback is passed, so
     * nothing confirms the switch.
     */
    private static void setCurrentDietToDate(String dateString) {
        AppHelpers.getSharedJSBridge().callHandler("setCurrentDietToDate", dateString);
    }


    /**
     * Switches only the JavaScript side and leaves the cache untouched, unlike
     * retrieveAndSwitchToCalendarDiet.
     */
    public static void switchJsToCalendarDiet(Date date) {
        String dateString = AppHelpers.getDateStringWithDashes(date);
        setCurrentDietToDate(dateString);

        FirebaseCrashlytics.getInstance().log("switchJsToCalendarDiet: " + date);
    }


    /**
     * Any existing cache entry for each day in the range is replaced by a placeholder, so a
     * downloaded diet for those days is lost until it is fetched again.
     */
    public static void markDatesAsGenerating(Date startDate, Date endDate) {
        FirebaseCrashlytics.getInstance().log("markDatesAsGenerating: " + startDate + " to " + endDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        Date date = startDate;

        while(AppHelpers.isFirstDayBeforeOrEqualToSecondDay(date, endDate)) {
            // placeholder entry marked as generating for each day in the range
            ETMCalendarDietList.insertDummyGeneratingCalendarDiet(date);

            // Calendar.add rolls over month and year, so Jan 31 is followed by Feb 1 and Dec 31 by
            // Jan 1.
            cal.add(Calendar.DAY_OF_MONTH, 1);
            date = cal.getTime();
        }
    }


    /**
     * On a logout event it empties the cache, so the next user starts with no cached diets.
     */
    private static transient ModelEventHandler.ModelEventListener logoutListener = new ModelEventHandler.ModelEventListener() {
        @Override
        public void modelEventOccurred(Object object) {
            sharedCalendarDiets.clear();
        }
    };

    static {
        // Runs when the class loads, so logout clears the cache only once something has touched
        // this class; before that the cache is still empty.
        ModelEventHandler.registerForCustomEvent("logout", logoutListener);
    }


    //region public methods

    /**
     * Loads the calendar diet of a previous day.
     */
    public static void loadPreviousCalendarDiet(Date date, final CalendarDietCallback callback) {
        // The response is parsed and cached the same way as a fresh download.
        callHandlerForCalendarDiet("loadPreviousCalendarDiet", date, callback);
    }


    /**
     * With a cached entry the callback fires synchronously, before this method returns, and may
     * receive a generating placeholder. Otherwise it fires later on the UI thread, after
     * loadCalendarDate answers, and no setCurrentDietToDate is sent from here.
     */
    public static void retrieveAndSwitchToCalendarDiet(final Date date, final CalendarDietCallback callback) {

        final String dateString = AppHelpers.getDateStringWithDashes(date);

        // A placeholder from markDatesAsGenerating counts as cached, so it is switched to and
        // returned instead of downloaded.
        if (hasCachedDietForDate(date)) {
            FirebaseCrashlytics.getInstance().log("retrieveAndSwitchToCalendarDiet: already have calendar diet for " + date);
            setCurrentDietToDate(dateString);
            callback.calendarDietRetrieved(sharedCalendarDiets.get(dateString));
        }
        else{
            FirebaseCrashlytics.getInstance().log("retrieveAndSwitchToCalendarDiet: downloading calendar diet for " + date);

            // loadCalendarDate receives a map holding date_string, while the other handlers
            // receive the bare date string.
            LinkedTreeMap<String,Object> passedData = new LinkedTreeMap<>();
            passedData.put("date_string", dateString);
            AppHelpers.getSharedJSBridge().callHandler("loadCalendarDate", passedData, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
                @Override
                public void callback(String data) {
                    callback.calendarDietRetrieved(parseAndCacheCalendarDietFromServer(date, data));
                }
            });
        }
    }

    /**
     * Returns null when the date has no entry.
     */
    public static ETMCalendarDiet retrieveCalendarDiet(Date date) {
        String dateString = AppHelpers.getDateStringWithDashes(date);
        return sharedCalendarDiets.get(dateString);
    }

    public static boolean hasCachedDietForDate(Date date) {
        String dateString = AppHelpers.getDateStringWithDashes(date);
        return sharedCalendarDiets.containsKey(dateString);
    }


    public static void createNewCalendarDietFree(Date date, final CalendarDietCallback callback) {
        callHandlerForCalendarDiet("newCalendarDietForFreeAccount", date, callback);
    }



    public static void createNewCalendarDietSubscriber(final Date date, final CalendarDietCallback callback) {
        callHandlerForCalendarDiet("newCalendarDietFromScratch", date, callback);
    }

    /**
     * Shared path for handlers that take the bare date string and answer with diet JSON; the
     * response callback runs on the UI thread.
     */
    private static void callHandlerForCalendarDiet(String jsHandler, final Date date, final CalendarDietCallback callback) {
        String dateString = AppHelpers.getDateStringWithDashes(date);
        AppHelpers.getSharedJSBridge().callHandler(jsHandler, dateString, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String data) {
                callback.calendarDietRetrieved(parseAndCacheCalendarDietFromServer(date, data));
            }
        });
    }

    /**
     * Only ETMDownloadedCalendarDiet results enter the cache. Other deserialized subtypes are
     * returned but not stored. Blank or unparseable data yields a new ETMErrorCalendarDiet, which
     * is not stored either.
     */
    private static ETMCalendarDiet parseAndCacheCalendarDietFromServer(Date date, String serverData) {
        // null data
        if (serverData == null || serverData.isEmpty()) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("callback: no data when loadCalendarDate called"));
            Log.e(TAG, "callback: no data when loadCalendarDate called");
            return new ETMCalendarDiet.ETMErrorCalendarDiet();
        }
        // actual data
        else {
            try {
                ETMCalendarDiet calendarDiet = GsonHelper.fromJson(serverData, ETMCalendarDiet.class);
                // An existing entry for the date, including a generating placeholder, is replaced
                // by the downloaded diet.
                if (calendarDiet instanceof ETMCalendarDiet.ETMDownloadedCalendarDiet) {
                    updateDate(date, calendarDiet);
                }
                else {
                    FirebaseCrashlytics.getInstance().log("Diet instanceOf " + calendarDiet.getClass().getSimpleName());
                }
                return calendarDiet;
            }
            catch (JsonParseException e) {
                // The raw payload is logged before the exception so the crash report carries the
                // input that failed.
                FirebaseCrashlytics.getInstance().log(serverData);
                FirebaseCrashlytics.getInstance().recordException(e);
                return new ETMCalendarDiet.ETMErrorCalendarDiet();
            }
        }
    }

    /**
     * The placeholder is a bare ETMCalendarDiet with only currentlyGenerating set here.
     */
    private static void insertDummyGeneratingCalendarDiet(Date date) {
        String dateString = AppHelpers.getDateStringWithDashes(date);

        ETMCalendarDiet dummyDiet = new ETMCalendarDiet();
        dummyDiet.currentlyGenerating = true;

        sharedCalendarDiets.put(dateString, dummyDiet);
    }

    /**
     * Each date is removed on its own; dates with no entry are simply skipped by HashMap.remove.
     */
    public static void clearCalendarDietsForListOfDates(Date[] dates) {
        for (Date date : dates) {
            clearCalendarDietForDate(date);
        }
    }

    public static void clearCalendarDietForDate(Date date) {
        String dateString = AppHelpers.getDateStringWithDashes(date);
        sharedCalendarDiets.remove(dateString);
    }

    /**
     * A null diet removes the entry rather than storing null, so hasCachedDietForDate becomes
     * false for that date.
     */
    public static void updateDate(Date date, ETMCalendarDiet calendarDiet) {
        if (calendarDiet == null) {
            clearCalendarDietForDate(date);
            FirebaseCrashlytics.getInstance().log("updateDate: clearing calendar diet for " + date);
        }
        else {
            FirebaseCrashlytics.getInstance().log("updateDate: setting calendar diet for " + date);

            String dateKey = AppHelpers.getDateStringWithDashes(date);
            sharedCalendarDiets.put(dateKey, calendarDiet);
        }
    }

    /**
     * Swaps only the diet field of the cached calendar diet and keeps its other fields. If there
     * is no entry, nothing is stored and the whole cache is reported to Crashlytics instead.
     */
    public static void updateDietForDate(Date date, ETMDietObject dietObject) {
        if (dietObject == null) {
            FirebaseCrashlytics.getInstance().log("clear calendar diet - null DietObject: " + date);
            clearCalendarDietForDate(date);
        }
        else {
            if (hasCachedDietForDate(date)) {
                String dateKey = AppHelpers.getDateStringWithDashes(date);
                sharedCalendarDiets.get(dateKey).diet = dietObject;
            }
            else {
                // The message embeds the entire cache through HashMap.toString, which calls
                // toString on every cached ETMCalendarDiet.
                FirebaseCrashlytics.getInstance().recordException(new Exception("missing calendar diet for: " + date + "\n" +
                        "tried grabbing: " + AppHelpers.getDateStringWithDashes(date) + "\n" +
                        "has:\n" + sharedCalendarDiets));
            }
        }
    }


    //endregion public methods
}
