package com.ixbetix.messages.inactivity_messages;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixbetix.messages.BadgeMessage;

/**
 * Messages that nudge an inactive user toward a feature, given in this order, each at most once.
 * One whose feature the user has already used is marked completed and never given.
 */
public class InactivityMessagesList {
    private static final String PREFERENCES_NAME = "inactivityMessagesPrefs";

    /**
     * The next message neither given nor completed, now marked completed; null once all are.
     */
    public static BadgeMessage getNextInactivityMessage(Context context) {
        BadgeMessage[] inactivityMessages = {
                new ProfileCompletenessInactivityMessage(context),
                new AddRecurringInactivityMessage(context),
                new PushNotificationsInactivityMessage(context)
        };
        for (BadgeMessage inactivityMessage : inactivityMessages) {
            if (!getPreferences(context).getBoolean(inactivityMessage.getClass().getSimpleName(), false)) {
                setInactivityMessageAsCompleted(context, inactivityMessage.getClass());
                return inactivityMessage;
            }
        }
        return null;
    }

    public static void setInactivityMessageAsCompleted(Context context, Class<?> inactivityMessageClass) {
        getPreferences(context).edit().putBoolean(inactivityMessageClass.getSimpleName(), true).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
