/*
 * Keeps one lazily loaded, process-wide list of push notifications. The list is read as JSON from
 * the notificationPrefs SharedPreferences on first access and written back by
 * saveNotificationsList. After loading, each entry is rolled forward to its upcoming time.
 * isTimeConflict checks a proposed time against the stored entries.
 */
package com.ixbetix.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixbetix.helper_classes.GsonHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Calendar;

public class PushNotificationsList extends ArrayList<PushNotification> {
    /**
     * Cached for the life of the process. Preferences are read only while this is null, and saving
     * does not replace it.
     */
    private static PushNotificationsList sPushNotificationsList;

    /**
     * Compares hour and minute, and adds the weekday only when both the candidate and the stored
     * entry are weekly. So a daily entry clashes with any weekly one at the same time of day. The
     * entry at excludedIndex is skipped, and -1 compares against all entries.
     */
    public static boolean isTimeConflict(Context context, Calendar calendar, boolean isWeekly, int excludedIndex) {
        PushNotificationsList notificationsList = getNotificationsList(context);
        Calendar notifCalendar = Calendar.getInstance();
        for(int index=0;index<notificationsList.size();index++) {
            if(excludedIndex == index) continue;
            PushNotification notification = notificationsList.get(index);
            notifCalendar.setTime(notification.getDate());
            if(isWeekly && notification.isWeekly()) {
                if(calendar.get(Calendar.DAY_OF_WEEK) == notifCalendar.get(Calendar.DAY_OF_WEEK) &&
                        calendar.get(Calendar.HOUR_OF_DAY) == notifCalendar.get(Calendar.HOUR_OF_DAY) &&
                        calendar.get(Calendar.MINUTE) == notifCalendar.get(Calendar.MINUTE))
                    return true;
            }
            else {
                if(calendar.get(Calendar.HOUR_OF_DAY) == notifCalendar.get(Calendar.HOUR_OF_DAY) &&
                        calendar.get(Calendar.MINUTE) == notifCalendar.get(Calendar.MINUTE))
                    return true;
            }
        }
        return false;
    }

    public static PushNotificationsList getNotificationsList(Context context) {
        if(sPushNotificationsList == null) {
            //Create it
            sPushNotificationsList = new PushNotificationsList();
            SharedPreferences preferences = context.getSharedPreferences("notificationPrefs", Context.MODE_PRIVATE);
            if(preferences.contains("notificationsList")) {
                //There is a notification
                String notifJSONString = preferences.getString("notificationsList", null);
                if(notifJSONString != null && !notifJSONString.isEmpty()) {
                    try {
                        PushNotificationsList loadedList = GsonHelper.fromJson(notifJSONString, PushNotificationsList.class);
                        sPushNotificationsList = loadedList;
                    } catch (JsonParseException e) {
                        //Delete it
                        FirebaseCrashlytics.getInstance().log("Context from " + context.getClass().getSimpleName());
                        FirebaseCrashlytics.getInstance().recordException(e);
                        // On corrupt JSON every key in notificationPrefs is cleared, and the empty
                        // list created above stays as the cache.
                        context.getSharedPreferences("notificationPrefs", Context.MODE_PRIVATE).edit().clear().apply();
                    }
                }
            }
            //Update each one to the upcoming date
            for(PushNotification notification : sPushNotificationsList)
                notification.updateToUpcomingDate();
        }
        return sPushNotificationsList;
    }

    /**
     * Serializes whichever list is passed in, not necessarily the cached one; apply writes
     * asynchronously.
     */
    public static void saveNotificationsList(Context context, PushNotificationsList notificationsList) {
        SharedPreferences preferences = context.getSharedPreferences("notificationPrefs", Context.MODE_PRIVATE);
        String userJsonString = GsonHelper.getGson().toJson(notificationsList);
        preferences.edit().putString("notificationsList", userJsonString).apply();
    }

}
