package com.ixbetix.helper_classes;

/**
 * How a nutrient is shown: its name, its daily value (null when none is defined) and its units.
 */
public class DictionaryNutrientObject {

    public final String mDisplayName;
    public final Double mDailyValue;
    public final String mUnits;

    public DictionaryNutrientObject(String displayName, Double dailyValue, String units) {
        mDisplayName = displayName;
        mDailyValue = dailyValue;
        mUnits = units;
    }
}
