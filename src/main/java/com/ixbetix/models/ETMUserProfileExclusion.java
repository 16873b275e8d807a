/*
 * One dietary exclusion, a value and its label, parsed from the profile's JSON.
 */
package com.ixbetix.models;

public class ETMUserProfileExclusion {
    public String label;
    public String value;

    public ETMUserProfileExclusion(String newValue, String newLabel) {
        value = newValue;
        label = newLabel;
    }
}
