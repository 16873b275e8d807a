/*
 * Simulates app launches over several days against the rating preferences, and checks when the
 * helper starts and stops asking for a rating. Each launch first clears the helper's static
 * once-per-process flag. A next-day launch also moves the stored last login back by one day.
 */
package com.ixbetix.helper_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixbetix.models.ETMUserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatingMenuHelperTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = mContext.getSharedPreferences("ratingPreferences", Context.MODE_PRIVATE);

    /** A launch of the app in a new process, a day after the last counted one or on the same day; whether it asks for a rating. */
    private boolean launch(boolean nextDay) throws ReflectiveOperationException {
        if (nextDay) {
            // Pulling recentLogin a day into the past makes this launch look like the day after
            // the last counted one.
            mPrefs.edit().putLong("recentLogin", mPrefs.getLong("recentLogin", 0) - 24 * 3600_000L).commit();
        }
        java.lang.reflect.Field counted = RatingMenuHelper.class.getDeclaredField("hasAlreadyIncremented");
        counted.setAccessible(true);
        // The field is static, so null is the target; clearing it lets the next increment call
        // count again, as in a fresh process.
        counted.setBoolean(null, false);
        RatingMenuHelper helper = new RatingMenuHelper(mContext);
        helper.incrementNumberOfDaysLaunchedIfNecessary();
        return helper.shouldShowRateMeMenu();
    }

    @Test
    public void theRatingIsAskedForFromTheThirdDayOfUseUntilTheUserStopsIt() throws Exception {
        ETMUserProfile profile = new ETMUserProfile();
        profile.exclusions = "[]";
        ETMUserProfile.setSharedProfile(profile);
        // Two launches on the same day count as one day, so daysCount stays 1; the third counted
        // day is the first to ask.
        assertFalse(launch(false));
        assertFalse(launch(false));
        assertEquals(1, mPrefs.getInt("daysCount", 0));
        assertFalse(launch(true));
        assertTrue(launch(true));
        assertTrue(launch(true));
        assertEquals(4, mPrefs.getInt("daysCount", 0));

        new RatingMenuHelper(mContext).stopAskingAboutRating();
        // After stopAskingAboutRating, the next day neither asks nor raises daysCount past 4.
        assertFalse(launch(true));
        assertEquals(4, mPrefs.getInt("daysCount", 0));
    }
}
