package com.ixbetix.messages;

import java.util.Date;

/**
 * A message of the in-app inbox, saved with BadgeMessagesList. creationUtcMillis is the time given
 * to the matching notification, so a tap on it finds this message.
 */
public class BadgeMessage {

    private String message;
    private long creationUtcMillis;
    private boolean seen;
    private boolean clickedOn;

    public BadgeMessage(String message) {
        this(message, new Date().getTime());
    }

    public BadgeMessage(String message, long creationUtcMillis) {
        this.message = message;
        this.creationUtcMillis = creationUtcMillis;
    }

    public String getMessage() {
        return message;
    }

    long getCreationUtcMillis() {
        return creationUtcMillis;
    }

    boolean hasBeenSeen() {
        return seen;
    }

    public void markAsSeen() {
        seen = true;
    }

    public boolean hasBeenClickedOn() {
        return clickedOn;
    }

    public void markAsClickedOn() {
        clickedOn = true;
    }
}
