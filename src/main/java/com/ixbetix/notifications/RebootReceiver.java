/*
 * Schedules, cancels and re-arms the repeating alarms behind push notifications. A broadcast with
 * an action re-arms every enabled notification, refreshes the badge count and sets a one-shot
 * inactivity alarm four days ahead. An intent with no action is handled as an alarm aimed at this
 * receiver. It posts the parceled notification, records a badge message, marks the matching stored
 * entry enabled, cancels the alarm under the old code and re-arms it through AlarmReceiver.
 */
package com.ixbetix.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixbetix.messages.BadgeMessage;
import com.ixbetix.messages.BadgeMessagesList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RebootReceiver extends BroadcastReceiver {
    /**
     * The PendingIntent must match the one scheduleAlarm built, with the same AlarmReceiver target
     * and getAlarmCode request code. Extras are ignored in matching, so an intent without them
     * still finds it. Cancelling both the alarm and the PendingIntent stops it from firing and
     * from being reused.
     */
    public static void cancelAlarm(Context context, PushNotification pushNotification) {
        //Cancel the current alarm
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent piToCancel = PendingIntent.getBroadcast(context, pushNotification.getAlarmCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        FirebaseCrashlytics.getInstance().log("canceling alarm "+pushNotification);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(piToCancel);
        piToCancel.cancel();
    }

    /**
     * Targets this receiver with getOldAlarmCode, matching the alarms that reach the no-action
     * branch of onReceive.
     */
    public static void cancelOldAlarm(Context context, PushNotification pushNotification) {
        //Cancel the old alarm
        Intent intent = new Intent(context, RebootReceiver.class);
        PendingIntent piToCancel = PendingIntent.getBroadcast(context, pushNotification.getOldAlarmCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        FirebaseCrashlytics.getInstance().log("canceling old alarm "+pushNotification);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(piToCancel);
        piToCancel.cancel();
    }

    /**
     * The alarm fires no earlier than getDate and repeats at the weekly or daily interval, and
     * setInexactRepeating lets the system shift it. RTC does not wake the device. The notification
     * rides as a Parcelable in the "wrapper" bundle, which AlarmReceiver reads back.
     */
    public static void scheduleAlarm(Context context, PushNotification pushNotification) {
        if(pushNotification != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Bundle b = new Bundle(1);
            b.putParcelable("pushNotification", pushNotification);
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.putExtra("code", 1);
            alarmIntent.putExtra("wrapper", b);
            // Entries that share an alarm code share this PendingIntent. Scheduling one replaces
            // the other's extras and alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pushNotification.getAlarmCode(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            FirebaseCrashlytics.getInstance().log("buildAlarm: " + pushNotification);
            alarmManager.setInexactRepeating(AlarmManager.RTC,
                    pushNotification.getDate().getTime(), pushNotification.getRepeatingAlarmInterval(),
                    pendingIntent);
        }
        else {
            Log.e("RebootReceiver", "scheduleAlarm: null notification");
            FirebaseCrashlytics.getInstance().recordException(new Exception("scheduleAlarm: null notification"));
        }
    }

    /**
     * Only enabled entries are scheduled, so disabled ones have no alarm after this runs.
     */
    private static void scheduleAllPushNotificationAlarmsOnReboot(Context context) {
        ArrayList<PushNotification> notificationsList = PushNotificationsList.getNotificationsList(context);
        if(notificationsList != null) {
            for(PushNotification eachNotif : notificationsList) {
                if(eachNotif.isEnabled())
                    scheduleAlarm(context,eachNotif);
            }
        }
    }

    /**
     * Uses the fixed request code 1 with extra code 2, so each call replaces the previous
     * inactivity alarm instead of adding one. It fires once, four days from the current time, and
     * does not repeat.
     */
    public static void scheduleMessages(Context context) {
        //Schedule it for 4 days from now
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("code", 2);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar futureTime = Calendar.getInstance();
        futureTime.add(Calendar.DAY_OF_YEAR, 4);
        alarmManager.set(AlarmManager.RTC, futureTime.getTimeInMillis(), pendingIntent);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if(intent.getAction() == null) {
            FirebaseCrashlytics.getInstance().log("RebootReceiver with null intent action.");
            //Probably an alarm, so handle it
            Bundle wrapperBundle = intent.getBundleExtra("wrapper");    //Load in the bundle with a saved notification within
            if(wrapperBundle != null) {
                PushNotification pushNotification = wrapperBundle.getParcelable("pushNotification");
                if(pushNotification != null) {
                    FirebaseCrashlytics.getInstance().log("old alarm onHandleIntent: " + pushNotification);
                    //Post the notification and reschedule it afterwards
                    long utcDate = new Date().getTime();
                    pushNotification.postNotification(context, utcDate);
                    //Add it to the badge messages list
                    BadgeMessage newBadgeMessage = new BadgeMessage(pushNotification.getMessage(), utcDate);
                    BadgeMessagesList.getMessagesList(context).add(newBadgeMessage);
                    BadgeMessagesList.saveList(context);
                    BadgeMessagesList.displayBadgeCount(context);
                    //Enable the notification
                    PushNotificationsList pushNotificationsList = PushNotificationsList.getNotificationsList(context);
                    // Matching is by alarm code. Only the first match is enabled, and the list is
                    // saved then.
                    for(PushNotification eachNotif : pushNotificationsList) {
                        if(eachNotif.getAlarmCode() == pushNotification.getAlarmCode()) {
                            eachNotif.setEnabled(true);
                            PushNotificationsList.saveNotificationsList(context, pushNotificationsList);
                            break;
                        }
                    }
                    //Cancel the old alarm and set a new one
                    cancelOldAlarm(context, pushNotification);
                    pushNotification.updateToUpcomingDate();
                    scheduleAlarm(context, pushNotification);
                }
                else {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("RebootReceiver with null intent action. null notification"));
                }
            }
            else {
                FirebaseCrashlytics.getInstance().recordException(new Exception("RebootReceiver with null intent action. null bundle"));
            }
        }
        else {
            //It's a reboot
            scheduleAllPushNotificationAlarmsOnReboot(context);
            BadgeMessagesList.displayBadgeCount(context);
            //Schedule badge messages
            scheduleMessages(context);
        }
    }
}
