package com.ixbetix.messages;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixbetix.helper_classes.GsonHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Process-wide list of inbox messages, oldest first, loaded once from shared preferences and
 * saved there as JSON by saveList. Callers change the shared list, then save it.
 */
public class BadgeMessagesList extends ArrayList<BadgeMessage> {
    private static final String PREFERENCES_NAME = "badgeMessagesPrefs";
    private static final String LIST_KEY = "badgeMessagesList";

    private static BadgeMessagesList sBadgeMessagesList;

    public static BadgeMessagesList getMessagesList(Context context) {
        if (sBadgeMessagesList == null) {
            sBadgeMessagesList = new BadgeMessagesList();
            String listJsonString = getPreferences(context).getString(LIST_KEY, null);
            if (listJsonString != null && !listJsonString.isEmpty()) {
                try {
                    sBadgeMessagesList = GsonHelper.fromJson(listJsonString, BadgeMessagesList.class);
                } catch (JsonParseException e) {
                    // An unreadable list starts again empty
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        return sBadgeMessagesList;
    }

    public static void saveList(Context context) {
        getPreferences(context).edit().putString(LIST_KEY, GsonHelper.getGson().toJson(getMessagesList(context))).apply();
    }

    /**
     * Shows the number of messages not clicked on the app's launcher icon (none at 0).
     */
    public static void displayBadgeCount(Context context) {
        ShortcutBadger.applyCount(context, getNotClickedMessagesCount(context));
    }

    public static void markAllAsSeen(Context context) {
        for (BadgeMessage badgeMessage : getMessagesList(context)) {
            badgeMessage.markAsSeen();
        }
        saveList(context);
    }

    public static boolean hasUnseenMessages(Context context) {
        for (BadgeMessage badgeMessage : getMessagesList(context)) {
            if (!badgeMessage.hasBeenSeen()) {
                return true;
            }
        }
        return false;
    }

    public static int getNotClickedMessagesCount(Context context) {
        int count = 0;
        for (BadgeMessage badgeMessage : getMessagesList(context)) {
            if (!badgeMessage.hasBeenClickedOn()) {
                count++;
            }
        }
        return count;
    }

    /**
     * For a tap on the notification posted with that time: marks its message clicked on, saves
     * the list and updates the badge.
     */
    public static void markMessageClickedOnForCreationTime(Context context, long creationUtcMillis) {
        for (BadgeMessage badgeMessage : getMessagesList(context)) {
            if (badgeMessage.getCreationUtcMillis() == creationUtcMillis) {
                badgeMessage.markAsClickedOn();
                saveList(context);
                displayBadgeCount(context);
                return;
            }
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
