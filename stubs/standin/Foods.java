// Stands in for the app's server's food database: the foods and recipes of foods.json as the app reads them (ETMFoodInfoObject).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Foods {
    public static final String[] MACROS = {"calories", "carbs", "fats", "proteins", "fiber", "price"};

    public final List<JsonObject> basicFoods = new ArrayList<>();
    public final List<JsonObject> recipes = new ArrayList<>();
    public final JsonObject icons;
    private final Map<String, JsonObject> mByUri = new HashMap<>();
    private final Map<String, JsonObject> mSource = new HashMap<>();
    private final Map<String, String> mTags = new HashMap<>();
    private final Map<String, JsonObject> mByBarcode = new HashMap<>();

    Foods() {
        JsonObject data = load("foods.json");
        icons = data.getAsJsonObject("icons");
        Map<Integer, JsonObject> byId = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("foods")) {
            JsonObject f = e.getAsJsonObject();
            JsonObject nutrition = new JsonObject();
            for (int i = 0; i < MACROS.length; i++) {
                nutrition.add(MACROS[i], f.getAsJsonArray("n").get(i));
            }
            JsonObject info = info(f, "food", "f", f.get("unit").getAsString(), f.get("grams").getAsDouble(), nutrition);
            info.addProperty("food_group", f.get("group").getAsInt());
            add(info, f, basicFoods, f.get("tags").getAsString());
            byId.put(f.get("id").getAsInt(), info);
            if (f.has("barcode")) {
                mByBarcode.put(f.get("barcode").getAsString(), info);
            }
        }
        for (JsonElement e : data.getAsJsonArray("recipes")) {
            JsonObject r = e.getAsJsonObject();
            // nutrients per 100 g of the whole dish, from its ingredients
            double grams = 0;
            double[] totals = new double[MACROS.length];
            StringBuilder tags = new StringBuilder();
            for (JsonElement ingredient : r.getAsJsonArray("ingredients")) {
                JsonObject food = byId.get(ingredient.getAsJsonArray().get(0).getAsInt());
                double g = ingredient.getAsJsonArray().get(1).getAsDouble() * unitGrams(food, ingredient.getAsJsonArray().get(2).getAsInt());
                grams += g;
                for (int i = 0; i < MACROS.length; i++) {
                    totals[i] += g / 100 * food.getAsJsonObject("nutrition").get(MACROS[i]).getAsDouble();
                }
                tags.append(' ').append(tags(food));
            }
            JsonObject nutrition = new JsonObject();
            for (int i = 0; i < MACROS.length; i++) {
                nutrition.addProperty(MACROS[i], Math.round(totals[i] / grams * 1000) / 10.0);
            }
            int servings = r.get("servings").getAsInt();
            JsonObject info = info(r, "recipe", "r", "serving", Math.round(grams / servings), nutrition);
            info.addProperty("category_id", r.get("category").getAsInt());
            info.addProperty("number_servings", servings);
            info.addProperty("prep_time", r.get("prep").getAsInt());
            info.addProperty("cook_time", r.get("cook").getAsInt());
            info.addProperty("number_of_ingredients", r.getAsJsonArray("ingredients").size());
            info.addProperty("main_dish", Json.bool(r, "main"));
            info.addProperty("keeps_well", Json.bool(r, "keeps_well"));
            info.addProperty("single_serving", servings == 1);
            add(info, r, recipes, tags.toString());
        }
    }

    static JsonObject load(String resource) {
        return JsonParser.parseReader(new InputStreamReader(Foods.class.getResourceAsStream(resource), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject info(JsonObject source, String kind, String model, String unit, double unitGrams, JsonObject nutrition) {
        int id = source.get("id").getAsInt();
        String name = source.get("name").getAsString();
        JsonArray weights = new JsonArray();
        weights.add(Json.obj("amount", 100, "description", "grams", "grams", 100));
        weights.add(Json.obj("amount", 1, "description", unit, "grams", unitGrams));
        return Json.obj("id", id, "resource_uri", Json.uri(kind, id), "model", model,
                "slug", name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-") + "-" + id, "food_name", name, "description", "",
                "user_id", 0, "food_group", 0, "category_id", 0, "default_units", 1, "weights", weights, "nutrition", nutrition,
                "images", new JsonArray(), "number_servings", 1, "breakfast", Json.bool(source, "breakfast"), "accurate_grams", true);
    }

    private void add(JsonObject info, JsonObject source, List<JsonObject> list, String tags) {
        String uri = Json.str(info, "resource_uri");
        list.add(info);
        mByUri.put(uri, info);
        mSource.put(uri, source);
        mTags.put(uri, tags.trim());
    }

    /** A food or recipe of the data file, or null. */
    public JsonObject food(String uri) {
        return mByUri.get(uri);
    }

    /** Its entry in foods.json, or null. */
    public JsonObject source(String uri) {
        return mSource.get(uri);
    }

    public JsonObject byBarcode(String barcode) {
        return mByBarcode.get(barcode);
    }

    /** What it is made of (meat, dairy, grains...), for exclusions and diet types; "" for foods not in the file. */
    public String tags(JsonObject info) {
        String tags = mTags.get(Json.str(info, "resource_uri"));
        return tags == null ? "" : tags;
    }

    /** Grams of one of the weight at index units (an amount counts weights, as in ETMFoodObject). */
    public static double unitGrams(JsonObject info, int units) {
        return info.getAsJsonArray("weights").get(units).getAsJsonObject().get("grams").getAsDouble();
    }

    /** A nutrient of amount of the weight at index units, as ETMFoodObject computes it. */
    public static double nutrient(JsonObject info, String key, double amount, int units) {
        JsonObject nutrition = info.getAsJsonObject("nutrition");
        double perWeight0 = nutrition.has(key) && !nutrition.get(key).isJsonNull() ? nutrition.get(key).getAsDouble() : 0;
        return perWeight0 * amount * unitGrams(info, units) / unitGrams(info, 0);
    }
}
