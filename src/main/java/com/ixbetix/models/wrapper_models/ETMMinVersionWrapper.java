/*
 * Carries an iOS version as a double and an Android version as an int.
 */
package com.ixbetix.models.wrapper_models;

public class ETMMinVersionWrapper {
    public double minIosVersion;
    public int minAndroidVersion;
}
