/*
 * Serializable leftovers chain: a parent meal type, its child meal types, and day, count, color
 * and repeat settings, with the JSON id mapped to pk.
 */
package com.ixbetix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ETMLeftoversChain implements Serializable {
    private static final String TAG = ETMLeftoversChain.class.getSimpleName();
    @SerializedName("id")
    public Integer pk;
    public String parentMealType;
    public List<String> childMealTypes;
    public Integer daysToSaveLeftovers;
    public Integer numberDishes;
    public Integer startDay;
    public Integer chainColorInt;
    public Boolean repeat;
    public String resourceUri;
}
