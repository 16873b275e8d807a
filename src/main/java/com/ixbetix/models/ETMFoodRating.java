/*
 * Holds one food rating read from JSON, with the JSON "id" key mapped to pk.
 */
package com.ixbetix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ETMFoodRating implements Serializable {

    @SerializedName("id") public Integer pk;

    public int rating;

    public String resourceUri;
}
