/*
 * Receives alarm broadcasts and acts on the integer extra "code". A code of 1 posts the push
 * notification carried in the "wrapper" bundle, 2 adds the next inactivity message, and any other
 * value is recorded to Crashlytics as an exception. Each path that produces a message ends in
 * saveNewBadgeMessageAndUpdateBadge, which appends to the shared badge messages list, saves it and
 * refreshes the badge count.
 */
package com.ixbetix.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixbetix.messages.BadgeMessage;
import com.ixbetix.messages.BadgeMessagesList;
import com.ixbetix.messages.inactivity_messages.InactivityMessagesList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Appends to the list returned by getMessagesList before saving, so the saved list includes
     * the new message. The badge count is redrawn only after that.
     */
    private static void saveNewBadgeMessageAndUpdateBadge(final Context context, BadgeMessage newBadgeMessage) {
        BadgeMessagesList badgeMessagesList = BadgeMessagesList.getMessagesList(context);
        badgeMessagesList.add(newBadgeMessage);
        BadgeMessagesList.saveList(context);
        BadgeMessagesList.displayBadgeCount(context);
    }

    /**
     * A null from getNextInactivityMessage leaves the badge list untouched and writes only a log
     * line.
     */
    private static void triggerAutomaticMessage(Context context) {
        BadgeMessage newBadgeMessage = InactivityMessagesList.getNextInactivityMessage(context);
        if(newBadgeMessage != null) {
            saveNewBadgeMessageAndUpdateBadge(context, newBadgeMessage);
            FirebaseCrashlytics.getInstance().log("Adding new badge message");
        }
        else {
            FirebaseCrashlytics.getInstance().log("Skipping badge message - exhausted list");
        }
    }

    private static void triggerPushNotification(Context context, Intent alarmIntent) {
        Bundle wrapperBundle = alarmIntent.getBundleExtra("wrapper");
        if(wrapperBundle != null) {
            PushNotification pushNotification = wrapperBundle.getParcelable("pushNotification");
            if(pushNotification != null) {
                // One timestamp is used for both the notification's click intent and the badge
                // message. A later tap can then find this message by its creation time.
                long utcDate = new Date().getTime();
                pushNotification.postNotification(context, utcDate);
                saveNewBadgeMessageAndUpdateBadge(context, new BadgeMessage(pushNotification.getMessage(), utcDate));
                FirebaseCrashlytics.getInstance().log("alarm onHandleIntent: " + pushNotification);
            }
            else {
                FirebaseCrashlytics.getInstance().log("triggerPushNotification alarm intent: null notification");
            }
        }
        else {
            FirebaseCrashlytics.getInstance().log("triggerPushNotification alarm intent: null bundle");
        }
    }

    @Override
    public void onReceive(final Context context, final Intent alarmIntent) {
        // A missing extra yields -1, which falls into the default branch.
        int alarmCode = alarmIntent.getIntExtra("code",-1);
        switch (alarmCode) {
            case 1:
                triggerPushNotification(context, alarmIntent);
                break;
            case 2:
                triggerAutomaticMessage(context);
                break;
            default:
                FirebaseCrashlytics.getInstance().recordException(new Exception("onReceive, but no alarm code"));
                break;
        }
    }
}
