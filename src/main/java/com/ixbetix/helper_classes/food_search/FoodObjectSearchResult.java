/*
 * Holds a list of found foods alongside the total result count.
 */
package com.ixbetix.helper_classes.food_search;

import com.ixbetix.models.ETMFoodObject;

import java.util.List;

public class FoodObjectSearchResult {

    public List<ETMFoodObject> results;
    public int totalResults;

}
