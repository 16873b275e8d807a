/*
 * First inactivity nudge offered; text from a string resource, completed flag keyed by its simple
 * class name.
 */
package com.ixbetix.messages.inactivity_messages;

import android.content.Context;

import com.ixbetix.R;
import com.ixbetix.messages.BadgeMessage;

public class ProfileCompletenessInactivityMessage extends BadgeMessage {

    public ProfileCompletenessInactivityMessage(Context context) {
        super(context.getString(R.string.inactivityMessageProfileCompleteness));
    }
}
