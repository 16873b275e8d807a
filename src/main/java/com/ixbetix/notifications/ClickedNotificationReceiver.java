/*
 * Handles a tap on a posted notification. It marks as clicked the badge message whose creation
 * time matches the "trigger" extra, then opens the app. A profile with signup complete and valid
 * goes straight to the main tab screen. With no profile, the package's launch intent is used, or
 * the entry loading screen if there is none.
 */
package com.ixbetix.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixbetix.activities.MainTabActivity;
import com.ixbetix.activities.entry.EntryLoadingActivity;
import com.ixbetix.messages.BadgeMessagesList;
import com.ixbetix.models.ETMUserProfile;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ClickedNotificationReceiver extends BroadcastReceiver {
    private void startApp(Context context) {
        //Let's see if we can't find the profile
        ETMUserProfile currentProfile = ETMUserProfile.getSharedProfile();
        if(currentProfile != null) {
            // A profile that exists but is incomplete or invalid opens no screen; the tap is only
            // logged.
            if(currentProfile.initialSignupComplete && currentProfile.isValid()) {
                Intent showAppIntent = new Intent(context, MainTabActivity.class);
                showAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(showAppIntent);
            }
            else
                FirebaseCrashlytics.getInstance().log("Clicked notification with an incomplete user profile.");
        }
        else {
            //No profile, so launch the app from its launcher intent
            Intent showAppIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (showAppIntent != null)
                context.startActivity(showAppIntent);
            else { //Some error here. Send them to the loading activity which will handle this better
                showAppIntent = new Intent(context, EntryLoadingActivity.class);
                // Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK.
                showAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(showAppIntent);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults to 0 when the extra is absent, and the lookup below then searches with that
        // value.
        long utcDate = intent.getLongExtra("trigger", 0);
        BadgeMessagesList.markMessageClickedOnForCreationTime(context, utcDate);
        startApp(context);       //Open the app
    }
}
