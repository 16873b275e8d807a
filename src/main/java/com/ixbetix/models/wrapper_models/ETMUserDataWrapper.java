/*
 * Bundles many user-level sections into one object. These are meal types, nutrition profiles,
 * favorite foods, profile to-dos, icon search data and default icons, recurring collections and
 * foods, diet sets, a list of Android product strings, a date for default search results and a
 * sale flag.
 */
package com.ixbetix.models.wrapper_models;

import com.ixbetix.models.ETMDefaultIcons;
import com.ixbetix.models.ETMDietSetList;
import com.ixbetix.models.ETMFavoriteFoodsList;
import com.ixbetix.models.ETMIconSearch;
import com.ixbetix.models.ETMMealTypesList;
import com.ixbetix.models.ETMNutritionProfilesList;
import com.ixbetix.models.ETMProfileTodoList;
import com.ixbetix.models.ETMRecurringCollection;
import com.ixbetix.models.ETMRecurringFoodsList;

import java.util.Date;
import java.util.List;

public class ETMUserDataWrapper {
    public ETMMealTypesList mealTypes;
    public ETMNutritionProfilesList nutritionProfiles;
    public ETMFavoriteFoodsList favoriteFoods;
    public List<String> androidProducts;
    public ETMProfileTodoList profileTodos;
    public Date defaultSearchResultsValidityDate;
    public ETMIconSearch iconSearch;
    public ETMDefaultIcons defaultIcons;
    public List<ETMRecurringCollection> recurringCollectionsList;
    public ETMRecurringFoodsList recurringFoods;
    public ETMDietSetList dietSets;
    public boolean androidSaleEnabled;
}
