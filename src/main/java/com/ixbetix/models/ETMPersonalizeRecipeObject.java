/*
 * Parses a recipe as a personalized copy. After parsing, it clears the pk and resource URI on the
 * recipe, on each ingredient and on each direction, then runs the parent's post-processing.
 */
package com.ixbetix.models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class ETMPersonalizeRecipeObject extends ETMFoodInfoObject {

  @Override
  protected void postDeserialize(JsonElement json, Gson gson) {

    pk = null;
    // null out resource uri
    resourceUri = null;

    if (ingredients != null) {
      for (ETMFoodIngredient ingredient : ingredients) {
        ingredient.pk = null;
        ingredient.resourceUri = null;
      }
    }

    if (directions != null) {
      for (ETMDirectionObject direction : directions) {
        direction.pk = null;
        direction.resourceUri = null;
      }
    }


    // call super
    super.postDeserialize(json, gson);

  }

}
