/*
 * Serializable value holder for a range slider: the fixed outer bounds plus the selected lower and
 * upper values, compared and hashed field by field so two instances with the same four numbers act
 * as the same form value.
 */
package com.ixbetix.forms.value_objects;

import java.io.Serializable;

public class RangeSeekBarValue implements Serializable {
    public int absoluteMinValue;
    public int absoluteMaxValue;
    public int selectedMinValue;
    public int selectedMaxValue;

    /**
     * Stores the four ints as given, with no check that the selections lie within the absolute
     * bounds or that min is below max.
     */
    public RangeSeekBarValue(int theAbsoluteMinValue, int theAbsoluteMaxValue, int theSelectedMinValue, int theSelectedMaxValue) {
        absoluteMinValue = theAbsoluteMinValue;
        absoluteMaxValue = theAbsoluteMaxValue;
        selectedMinValue = theSelectedMinValue;
        selectedMaxValue = theSelectedMaxValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison means an instance of a subclass never equals a RangeSeekBarValue.
        if (o == null || RangeSeekBarValue.class != o.getClass()) return false;

        RangeSeekBarValue rangeSeekBarValue = (RangeSeekBarValue) o;

        if (absoluteMinValue != rangeSeekBarValue.absoluteMinValue) return false;
        if (absoluteMaxValue != rangeSeekBarValue.absoluteMaxValue) return false;
        if (selectedMinValue != rangeSeekBarValue.selectedMinValue) return false;
        if (selectedMaxValue != rangeSeekBarValue.selectedMaxValue) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same four fields that equals compares, multiplying by 31 at each step, so
        // equal objects always get equal hashes.
        int result = absoluteMinValue;
        result = 31 * result + absoluteMaxValue;
        result = 31 * result + selectedMinValue;
        result = 31 * result + selectedMaxValue;
        return result;
    }
}
