package com.ixbetix.helper_classes;

import com.ixbetix.helper_classes.food_search.FoodObjectSearchResult;

import java.util.LinkedHashMap;

/**
 * The last search of one search tab and its results, kept to show again when the tab is reopened.
 * searchString stays null until the first search.
 */
public class FoodSearchData {

    public String searchString;
    public LinkedHashMap<String, FoodObjectSearchResult> searchResults;

    public static FoodSearchData newInstance() {
        FoodSearchData foodSearchData = new FoodSearchData();
        foodSearchData.searchResults = new LinkedHashMap<>();
        return foodSearchData;
    }
}
