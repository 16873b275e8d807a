/*
 * Per-meal leftovers chain display info: group, color and order fields parsed from JSON, plus
 * transient layout fields that Gson skips, with -1 meaning not yet placed. Both color getters pass
 * chainColorInt to the app constants lookups.
 */
package com.ixbetix.models;

import com.ixbetix.AppConstants;

public class ETMMealLeftoversChainInfo {
    public Integer groupNumber;
    public Integer chainColorInt;
    public Integer leftoversOrder;
    public Boolean parentLeftoversMeal;
    public Boolean childLeftoversMeal;

    public transient int connectedToPosition = -1;
    public transient int row = -1;
    public transient int column = -1;
    public transient boolean connectedOnSameDay = false;

    public int getBackgroundColorId() {
        return AppConstants.getColorForMealType(chainColorInt);
    }

    public int getParentIndicatorAndArrowColorId() {
        return AppConstants.getColorForLeftoversIndicatorAndArrow(chainColorInt);
    }
}
