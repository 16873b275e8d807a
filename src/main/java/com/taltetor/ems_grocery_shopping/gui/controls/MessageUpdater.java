/*
 * Receives progress text, either as a string resource id or as plain text.
 */
package com.taltetor.ems_grocery_shopping.gui.controls;

public interface MessageUpdater {
    void onMessageUpdate(final int resourceId);

    void onMessageUpdate(final String message);
}
