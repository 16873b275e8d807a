/*
 * Pairs a custom foods list with a custom recipes list in one object.
 */
package com.ixbetix.models.wrapper_models;

import com.ixbetix.models.ETMCustomFoodsList;
import com.ixbetix.models.ETMCustomRecipesList;

public class ETMCustomFoodAndRecipesWrapper {
    public ETMCustomFoodsList customFoods;
    public ETMCustomRecipesList customRecipes;
}
