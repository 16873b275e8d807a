/*
 * Asks a host to open a drawer fragment by id, optionally closing the drawer first.
 */
package com.ixbetix.helper_interfaces;

public interface LaunchDrawerFragmentInterface {

    void launchDrawerFragmentWithId(int fragmentId, boolean closeDrawerFirst);

}
