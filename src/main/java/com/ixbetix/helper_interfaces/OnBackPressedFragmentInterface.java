/*
 * Passes a back press to a fragment along with a callback for the activity's handling.
 */
package com.ixbetix.helper_interfaces;

public interface OnBackPressedFragmentInterface {
    void onBackPressedInActivity(OnBackPressedCallback backPressedCallback);
}
