/*
 * Lets an activity run its own back-press handling when asked to.
 */
package com.ixbetix.helper_interfaces;

public interface OnBackPressedCallback {
    void handleOnBackPressedInActivity();
}
