/*
 * Search result holder: recipe and basic-food matches, each a map from string keys to raw lists.
 */
package com.ixbetix.models;

import java.util.ArrayList;
import java.util.Map;

public class ETMIconSearch {
    public Map<String, ArrayList> recipes;
    public Map<String, ArrayList> basicFoods;
}
