// Stands in for the page's script for food details, ratings, favourites, photos, custom foods and recipes, reports.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.Base64;
import java.util.Iterator;

final class FoodHandlers {
    private FoodHandlers() {
    }

    static void register() {
        Handlers.bridge("loadFavorites", c -> c.user().favorites);
        Handlers.bridge("toggleFavorite", c -> {
            User u = c.user();
            String food = Json.str(c.map(), "food_resource_uri");
            if (removeWhere(u.favorites, "food_resource_uri", food)) {
                return null;
            }
            int id = Backend.get().newId();
            JsonObject favorite = Json.obj("id", id, "resource_uri", Json.uri("favoritefood", id), "food", Json.obj("food_info", u.food(food)),
                    "food_resource_uri", food, "date", Instant.now().toString(), "user", Json.uri("user", u.id));
            u.favorites.add(favorite);
            return favorite;
        });
        Handlers.bridge("setFoodRating", c -> {
            User u = c.user();
            String food = Json.str(c.map(), "food_resource_uri");
            u.food(food);
            JsonObject rating = u.foodRatings.get(food);
            if (rating == null) {
                int id = Backend.get().newId();
                rating = Json.obj("id", id, "resource_uri", Json.uri("foodrating", id));
                u.foodRatings.put(food, rating);
            }
            rating.addProperty("rating", c.map().get("rating").getAsInt());
            return rating;
        });
        Handlers.bridge("addFoodImage", c -> {
            User u = c.user();
            JsonObject food = u.food(Json.str(c.map(), "food_resource_uri"));
            String image = Json.str(c.map(), "image");
            byte[] png = Base64.getDecoder().decode(image.substring(image.indexOf(',') + 1));
            if (png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
                return null;
            }
            int id = Backend.get().newId();
            JsonObject uploaded = Json.obj("id", id, "resource_uri", Json.uri("foodimage", id), "image", "/media/food_images/" + id + ".png",
                    "thumbnail", "/media/food_images/" + id + "_thumb.png", "uploader", u.username, "is_primary_image", food.getAsJsonArray("images").size() == 0,
                    "curated", false, "food_id", food.get("id").getAsInt());
            food.getAsJsonArray("images").add(uploaded);
            return uploaded;
        });
        Handlers.bridge("downloadRecipeInfo", c -> {
            User u = c.user();
            String uri = Json.str(c.map(), "food_resource_uri");
            JsonObject recipe = u.food(uri);
            JsonObject source = Backend.get().foods.source(uri);
            if (source == null) {
                return Json.obj("uploader", recipe.get("uploader"), "ingredients", recipe.get("ingredients"), "directions", recipe.get("directions"));
            }
            JsonArray ingredients = new JsonArray();
            for (JsonElement e : source.getAsJsonArray("ingredients")) {
                JsonArray ingredient = e.getAsJsonArray();
                JsonObject food = u.food(Json.uri("food", ingredient.get(0).getAsInt()));
                ingredients.add(ingredient(food, ingredient.get(1).getAsDouble(), ingredient.get(2).getAsInt(), ingredients.size()));
            }
            JsonArray directions = new JsonArray();
            for (JsonElement text : source.getAsJsonArray("directions")) {
                directions.add(Json.obj("text", text, "order", directions.size()));
            }
            return Json.obj("uploader", "", "ingredients", ingredients, "directions", directions);
        });
        Handlers.bridge("updatePersonalizedRecipe", c -> {
            User u = c.user();
            JsonObject item = Json.byUri(u.meal(Json.str(c.map(), "meal_resource_uri")).getAsJsonArray("foods"), Json.str(c.map(), "resource_uri"));
            item.add("food", u.food(Json.str(c.map(), "new_food_info")));
            return true;
        });
        Handlers.bridge("reportFood", c -> {
            User u = c.user();
            u.food(Json.str(c.map(), "resource_uri"));
            u.reports.add(c.map());
            return null;
        });
        Handlers.bridge("loadCustomFoodsAndRecipes", c -> Json.obj("custom_foods", c.user().customFoods, "custom_recipes", c.user().customRecipes));
        Handlers.bridge("createCustomFood", c -> save(c.user(), c.map().getAsJsonObject("food_info"), false));
        Handlers.bridge("createCustomRecipe", c -> save(c.user(), c.map().getAsJsonObject("recipe"), true));
        Handlers.bridge("deleteCustomFoodsAndRecipes", c -> {
            User u = c.user();
            for (JsonElement uri : c.map().getAsJsonArray("custom_food_resource_uris_to_delete")) {
                removeWhere(u.customFoods, "resource_uri", uri.getAsString());
            }
            for (JsonElement uri : c.map().getAsJsonArray("custom_recipe_resource_uris_to_delete")) {
                removeWhere(u.customRecipes, "resource_uri", uri.getAsString());
            }
            return null;
        });
    }

    private static JsonObject ingredient(JsonObject food, double amount, int units, int order) {
        int id = Backend.get().newId();
        return Json.obj("id", id, "resource_uri", Json.uri("ingredient", id), "amount", amount, "units", units, "food", food, "order", order);
    }

    /**
     * A new custom food or recipe, or the user's own one of the same resource_uri changed; "false" when it has no name.
     * A recipe's nutrients per its first weight are those of its ingredients over their grams.
     */
    private static Object save(User u, JsonObject sent, boolean recipe) {
        String name = Json.str(sent, "food_name");
        if (name == null || name.trim().isEmpty()) {
            return "false";
        }
        JsonArray list = recipe ? u.customRecipes : u.customFoods;
        JsonObject food = sent.deepCopy();
        JsonObject old = Json.byUri(list, Json.str(sent, "resource_uri"));
        int id = old == null ? Backend.get().newId() : old.get("id").getAsInt();
        food.addProperty("id", id);
        food.addProperty("resource_uri", Json.uri(recipe ? "recipe" : "food", id));
        food.addProperty("model", recipe ? "r" : "f");
        food.addProperty("user_id", u.id);
        food.addProperty("uploader", u.username);
        food.addProperty("slug", name.trim().toLowerCase().replaceAll("[^a-z0-9]+", "-") + "-" + id);
        if (!food.has("images") || food.get("images").isJsonNull()) {
            food.add("images", new JsonArray());
        }
        if (recipe) {
            JsonArray ingredients = new JsonArray();
            double grams = 0;
            double[] totals = new double[Foods.MACROS.length];
            for (JsonElement e : food.getAsJsonArray("ingredients")) {
                JsonObject sentIngredient = e.getAsJsonObject();
                JsonElement sentFood = sentIngredient.get("food");
                JsonObject ingredientFood = u.food(sentFood.isJsonPrimitive() ? sentFood.getAsString() : Json.str(sentFood.getAsJsonObject(), "resource_uri"));
                double amount = sentIngredient.get("amount").getAsDouble();
                int units = sentIngredient.get("units").getAsInt();
                grams += amount * Foods.unitGrams(ingredientFood, units);
                for (int i = 0; i < totals.length; i++) {
                    totals[i] += Foods.nutrient(ingredientFood, Foods.MACROS[i], amount, units);
                }
                ingredients.add(ingredient(ingredientFood, amount, units, ingredients.size()));
            }
            JsonObject nutrition = new JsonObject();
            for (int i = 0; i < totals.length; i++) {
                nutrition.addProperty(Foods.MACROS[i], grams == 0 ? 0 : Math.round(totals[i] / grams * Foods.unitGrams(food, 0) * 10) / 10.0);
            }
            food.add("nutrition", nutrition);
            food.add("ingredients", ingredients);
            food.addProperty("number_of_ingredients", ingredients.size());
        }
        if (old != null) {
            list.set(indexOf(list, old), food);
        } else {
            list.add(food);
        }
        return food;
    }

    private static int indexOf(JsonArray list, JsonObject o) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == o) {
                return i;
            }
        }
        return -1;
    }

    /** Removes the objects whose key has value; true if there was one. */
    private static boolean removeWhere(JsonArray list, String key, String value) {
        boolean removed = false;
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            String v = Json.str(it.next().getAsJsonObject(), key);
            if (v != null && v.equals(value)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }
}
