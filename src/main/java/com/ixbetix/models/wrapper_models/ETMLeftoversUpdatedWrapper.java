/*
 * Gson maps the JSON keys "id" and "json" onto the pk field and its food object.
 */
package com.ixbetix.models.wrapper_models;

import com.ixbetix.models.ETMFoodObject;
import com.google.gson.annotations.SerializedName;

public class ETMLeftoversUpdatedWrapper {
    @SerializedName("id")
    public int pk;
    @SerializedName("json")
    public ETMFoodObject foodObject;
}
