/*
 * Counts the distinct days the app is launched, stored in the private "ratingPreferences" file, to
 * decide when to offer a rate-me menu. incrementNumberOfDaysLaunchedIfNecessary adds at most one
 * per new day and runs at most once per process. shouldShowRateMeMenu turns true once the count
 * reaches three. It stays false after stopAskingAboutRating has been called, or for a client
 * profile. All three methods read and write the same file and keys.
 */
package com.ixbetix.helper_classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixbetix.AppHelpers;
import com.ixbetix.SharedWebViewApplication;
import com.ixbetix.models.ETMUserProfile;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

public class RatingMenuHelper {

    private static final String TAG = "RatingMenuHelper";

    /**
     * These keys hold the time in milliseconds of the last counted launch, the running day count,
     * and the permanent opt-out flag.
     */
    private static final String MOST_RECENT_LOGIN_KEY = "recentLogin";
    private static final String NUMBER_OF_DAYS_LAUNCHED_KEY = "daysCount";
    private static final String STOP_ASKING_ABOUT_RATING_KEY = "stopAsking";

    /**
     * The count must reach this value before the menu is shown. The analytics event fires only
     * when the count equals it, so it is sent once.
     */
    private static final int NUMBER_OF_DAYS_NEEDED_FOR_RATING = 3;

    private Context mContext;
    /**
     * Being static, this flag is shared by all instances for the life of the process. It is set
     * before any early return, so a call that bailed out (opted out, or same day) still blocks
     * later calls until restart.
     */
    private static boolean hasAlreadyIncremented;

    public RatingMenuHelper(Context context) {
        this.mContext = context;
    }

    /**
     * A trace over three days: first launch on day A stores the time and count 1; a later launch
     * on A returns early. Day B gives 2. Day C gives 3, which sends the event and makes
     * shouldShowRateMeMenu true.
     */
    @SuppressLint("CommitPrefEdits")
    public void incrementNumberOfDaysLaunchedIfNecessary() {
        if (hasAlreadyIncremented) {
            return;
        }

        hasAlreadyIncremented = true;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("ratingPreferences", Context.MODE_PRIVATE);

        boolean stopAsking = sharedPreferences.getBoolean(STOP_ASKING_ABOUT_RATING_KEY, false);
        if (stopAsking) {
            FirebaseCrashlytics.getInstance().log("Stop asking marked");
            return;
        }

        // A stored value of 0 means no launch was ever counted. Date(0) is the epoch, which is not
        // today, so the first run counts as day one.
        long mostRecentTime = sharedPreferences.getLong(MOST_RECENT_LOGIN_KEY, 0);

        long currentTime = System.currentTimeMillis();

        Date mostRecentDate = new Date(mostRecentTime);
        Date currentDate = new Date(currentTime);

        if (AppHelpers.isSameDay(mostRecentDate, currentDate)) {
            FirebaseCrashlytics.getInstance().log("Same day - most recent time: " + mostRecentDate + ", current time: " + currentDate);
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The timestamp moves forward only on a new day, so same-day comparisons are always
        // against the first launch of the last counted day.
        editor.putLong(MOST_RECENT_LOGIN_KEY, currentTime);

        int numberOfDaysLaunched = sharedPreferences.getInt(NUMBER_OF_DAYS_LAUNCHED_KEY, 0);
        numberOfDaysLaunched += 1;

        if (numberOfDaysLaunched == NUMBER_OF_DAYS_NEEDED_FOR_RATING) {
            Tracker tracker = SharedWebViewApplication.getDefaultTracker();
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            event.setCategory("rating");
            event.setAction("reached number of days needed for rating: " + NUMBER_OF_DAYS_NEEDED_FOR_RATING);
            tracker.send(event.build());
        }

        editor.putInt(NUMBER_OF_DAYS_LAUNCHED_KEY, numberOfDaysLaunched);
        // commit writes synchronously before the log lines below run.
        editor.commit();

        if (mostRecentTime == 0) {
            FirebaseCrashlytics.getInstance().log("First time launching");
        } else {
            FirebaseCrashlytics.getInstance().log("New day - most recent time: " + mostRecentDate + ", current time: " + currentDate + ", number of days launched: " + numberOfDaysLaunched);
        }
    }

    public boolean shouldShowRateMeMenu() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("ratingPreferences", Context.MODE_PRIVATE);

        boolean stopAsking = sharedPreferences.getBoolean(STOP_ASKING_ABOUT_RATING_KEY, false);
        if (stopAsking) {
            return false;
        }

        // Client profiles never see the menu, whatever the count.
        if (ETMUserProfile.getSharedProfile().isClient) {
            return false;
        }

        int numberOfLaunchesNeeded = NUMBER_OF_DAYS_NEEDED_FOR_RATING;
        int numberOfLaunches = sharedPreferences.getInt(NUMBER_OF_DAYS_LAUNCHED_KEY, 0);

        // The check uses >=, so the menu keeps being offered every time after the threshold until
        // the opt-out flag is set.
        if (numberOfLaunches >= numberOfLaunchesNeeded) {
            return true;
        }

        return false;
    }

    /**
     * Sets the flag that both other methods check first; nothing here ever clears it. apply writes
     * asynchronously.
     */
    public void stopAskingAboutRating() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("ratingPreferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(STOP_ASKING_ABOUT_RATING_KEY, true);
        editor.apply();
    }
}
