/*
 * Pairs a list of food info entries with the total number of results.
 */
package com.ixbetix.helper_classes.food_search;

import com.ixbetix.models.ETMFoodInfoObject;

import java.util.List;

public class FoodSearchResultsCountAndListWrapper {

    public List<ETMFoodInfoObject> results;
    public int totalResults;
}
