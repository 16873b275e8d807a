package com.ixbetix.fragments.food_details.adapters;

import com.ixbetix.AppHelpers;
import com.ixbetix.helper_classes.DictionaryNutrientObject;

/**
 * Formats one nutrient for a fact row by scaling a per-100-gram base value, with null read as 0,
 * by a count of 100-gram units. Example: base 5 and count 2 give an amount of 10; a daily value of
 * 50 then gives 20 percent before formatting.
 */
public class NutrientDisplayValue {

    private final DictionaryNutrientObject mDictionaryNutrientObject;
    private final double BASE_VALUE_PER_100_GRAMS;
    private double mAmountValue;

    public NutrientDisplayValue(DictionaryNutrientObject dictionaryNutrientObject, Double baseValue, double numberOfValues) {
        mDictionaryNutrientObject = dictionaryNutrientObject;
        BASE_VALUE_PER_100_GRAMS = unwrapDouble(baseValue);
        mAmountValue = BASE_VALUE_PER_100_GRAMS * numberOfValues;
    }

    private static double unwrapDouble(Double wrappedDouble) {
        return wrappedDouble != null ? wrappedDouble : 0;
    }

    public String getTitleAndAmount() {
        return mDictionaryNutrientObject.mDisplayName + " " + AppHelpers.formatStringFromNumber(mAmountValue) + mDictionaryNutrientObject.mUnits;
    }

    public String getPercent() {
        // Without a positive daily value the row shows "-", which also keeps the division away
        // from zero.
        if (mDictionaryNutrientObject.mDailyValue != null && mDictionaryNutrientObject.mDailyValue > 0) {
            return AppHelpers.formatStringFromNumber(100*mAmountValue / mDictionaryNutrientObject.mDailyValue) + "%";
        }
        return "-";
    }
}
