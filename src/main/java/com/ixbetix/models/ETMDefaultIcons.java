/*
 * Plain holder of two string-to-string maps, one for recipes and one for basic foods.
 */
package com.ixbetix.models;

import java.util.Map;

public class ETMDefaultIcons {
    public Map<String, String> recipes;
    public Map<String, String> basicFoods;

}
