/*
 * Reports success, or failure along with an error message string.
 */
package com.ixbetix.helper_interfaces;

public interface GroceriesAndPantryCallback {
    void success();

    void failure(String errorMessage);
}
