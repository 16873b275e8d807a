/*
 * Favorited-food record holding its own and the food's resource URIs, a date string, the user id
 * and an id.
 */
package com.ixbetix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ETMFavoriteFood {
    public String resourceUri;
    /**
     * Expose with serialize false keeps this nested food out of output when Gson honors Expose
     * annotations.
     */
    @Expose(serialize = false)
    @SerializedName("food")
    public ETMBlockedFavoritedFoodInfo foodInfoWrapper;
    public String foodResourceUri;
    public String date;
    @SerializedName("user")
    public String userId;

    @SerializedName("id")
    public int foodId;
}
