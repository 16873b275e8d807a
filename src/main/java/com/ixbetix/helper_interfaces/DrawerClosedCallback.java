/*
 * Lets a caller be told once a drawer has finished closing.
 */
package com.ixbetix.helper_interfaces;

public interface DrawerClosedCallback {
    void closeFinished();
}
