/*
 * Enumerates the food search filters, each pairing a string id with a label resource, and maps ids
 * back to filters through a lookup table built once when the enum class loads. The id also serves
 * as the storage key for a filter's saved results, and a derived key names the entry holding when
 * those results were last updated.
 */
package com.ixbetix.helper_classes.food_search;

import com.ixbetix.R;

import java.util.HashMap;
import java.util.Map;

public enum FoodSearchFilter {

    ALL("all", R.string.all),
    /**
     * Shares its label resource with ALL; only the id tells them apart.
     */
    ALL_BASIC("all_basic", R.string.all),
    RECENT_FOODS("recent", R.string.filterRecentFoods),
    RECIPES("recipes", R.string.filterRecipes),
    BASIC_FOODS("basic_foods", R.string.filterBasicFoods),
    RESTAURANT_FOODS("restaurant_foods", R.string.filterRestaurantFoods),
    BRANDED_FOODS("branded_foods", R.string.filterBrandedFoods),
    FAVORITES("favorites", R.string.filterFavorites),
    CUSTOM_RECIPES("custom_recipes", R.string.filterCustomRecipes),
    CUSTOM_FOODS("custom_foods", R.string.filterCustomFoods),
    COLLECTION_FOODS("collection_foods", R.string.filterCollectionFoods);

    private String filterId;
    private int filterStringRes;
    private static final Map<String, FoodSearchFilter> FILTER_ID_TO_FILTER_MAP = new HashMap<String, FoodSearchFilter>(FoodSearchFilter.values().length);
    static {
        for (FoodSearchFilter filter : FoodSearchFilter.values()) {
            FILTER_ID_TO_FILTER_MAP.put(filter.getFilterId(), filter);
        }
    }

    FoodSearchFilter(String filterId, int filterStringRes) {
        this.filterId = filterId;
        this.filterStringRes = filterStringRes;
    }

    /**
     * Returns null for any id that no filter uses.
     */
    public static FoodSearchFilter getFoodSearchFilterFromFilterId(String id) {
        return FILTER_ID_TO_FILTER_MAP.get(id);
    }

    public String getFilterId() {
        return filterId;
    }

    public int getFilterStringRes() {
        return filterStringRes;
    }

    /**
     * For RECIPES this yields "recipes_date".
     */
    public String lastUpdatedDateKey() {
        return storedResultsKey() + "_date";
    }

    public String storedResultsKey() {
        return getFilterId();
    }
}
