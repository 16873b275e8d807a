/*
 * Maps string keys to result groups, iterating in insertion order.
 */
package com.ixbetix.helper_classes.food_search;

import java.util.LinkedHashMap;

public class FoodSearchResultsWrapper extends LinkedHashMap<String, FoodSearchResultsCountAndListWrapper> { }
