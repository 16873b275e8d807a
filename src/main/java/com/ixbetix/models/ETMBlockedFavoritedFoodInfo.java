package com.ixbetix.models;

/**
 * The "food" part of a favorite. Its food info may not have been downloaded.
 */
public class ETMBlockedFavoritedFoodInfo {
    public ETMFoodInfoObject foodInfo;

    public boolean hasFoodInfo() {
        return foodInfo != null;
    }
}
