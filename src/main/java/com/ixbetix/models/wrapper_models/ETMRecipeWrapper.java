/*
 * Holds a recipe's uploader, its ingredient list and its list of directions.
 */
package com.ixbetix.models.wrapper_models;

import com.ixbetix.models.ETMDirectionObject;
import com.ixbetix.models.ETMFoodIngredient;

import java.util.ArrayList;

public class ETMRecipeWrapper {
    public String uploader;
    public ArrayList<ETMFoodIngredient> ingredients;
    public ArrayList<ETMDirectionObject> directions;
}
