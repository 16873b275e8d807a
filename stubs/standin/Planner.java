// Stands in for the app's server's meal planner: days made from the user's templates, their meals filled plainly from the food data within the day's targets.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Planner {
    private static final String[] PRESET_EXCLUDES = {"vegetarian", "meat fish", "vegan", "meat fish dairy eggs honey",
            "paleo", "grains dairy legumes sugar", "atkins / ketogenic", "grains sugar starchy fruit", "mediterranean", "sugar"};
    private static final int[] SIDE_GROUPS = {900, 1100, 1200};
    private static final int[] SNACK_GROUPS = {100, 900, 1200, 1900};

    private Planner() {
    }

    /** ETMCalendarDiet of a day: its diet, or blank. */
    public static JsonObject calendarDiet(JsonObject diet) {
        return Json.obj("currently_generating", false, "diet", diet == null ? JsonNull.INSTANCE : diet);
    }

    /** A diet of empty meals, one per meal type. */
    public static JsonObject emptyDiet(Backend b, List<JsonObject> mealTypes, JsonObject nutritionProfile, String title) {
        int id = b.newId();
        String uri = Json.uri("dietplan", id);
        JsonArray meals = new JsonArray();
        for (JsonObject mealType : mealTypes) {
            int mealId = b.newId();
            meals.add(Json.obj("id", mealId, "resource_uri", Json.uri("meal", mealId), "meal_type", mealType.deepCopy(), "meal_note", JsonNull.INSTANCE,
                    "eaten", false, "diet_plan", uri, "meal_number", meals.size(), "locked", false, "foods", new JsonArray()));
        }
        return Json.obj("id", id, "resource_uri", uri, "title", title, "summary", "", "diet_key", title, "date_added", Instant.now().toString(),
                "sandbox", false, "num_meals", meals.size(), "nutrition_profile", nutritionProfile.deepCopy(), "meals", meals);
    }

    /** The day's new diet from the user's template for its weekday, filled or with empty meals. */
    public static JsonObject newDay(User u, String date, boolean fill) {
        Backend b = Backend.get();
        JsonObject template = u.template(date).getAsJsonObject("diet");
        List<JsonObject> mealTypes = new ArrayList<>();
        for (JsonElement meal : template.getAsJsonArray("meals")) {
            JsonObject mealType = meal.getAsJsonObject().getAsJsonObject("meal_type");
            JsonObject current = Json.byUri(u.mealTypes, Json.str(mealType, "resource_uri"));
            mealTypes.add(current != null ? current : mealType);
        }
        JsonObject diet = emptyDiet(b, mealTypes, template.getAsJsonObject("nutrition_profile"), date);
        u.days.put(date, diet);
        if (fill) {
            fill(u, diet);
        }
        return diet;
    }

    /** A copy of another day's diet for date, with new ids. */
    public static JsonObject copyDay(User u, JsonObject source, String date) {
        Backend b = Backend.get();
        JsonObject diet = emptyDiet(b, new ArrayList<JsonObject>(), source.getAsJsonObject("nutrition_profile"), date);
        for (JsonElement sourceMeal : source.getAsJsonArray("meals")) {
            JsonObject meal = sourceMeal.getAsJsonObject().deepCopy();
            int id = b.newId();
            meal.addProperty("id", id);
            meal.addProperty("resource_uri", Json.uri("meal", id));
            meal.addProperty("diet_plan", Json.str(diet, "resource_uri"));
            meal.addProperty("eaten", false);
            meal.add("foods", new JsonArray());
            diet.getAsJsonArray("meals").add(meal);
            for (JsonElement food : sourceMeal.getAsJsonObject().getAsJsonArray("foods")) {
                JsonObject item = food.getAsJsonObject();
                meal.getAsJsonArray("foods").add(item(meal, item.getAsJsonObject("food"), item.get("amount").getAsDouble(), item.get("units").getAsInt()));
            }
        }
        diet.addProperty("num_meals", diet.getAsJsonArray("meals").size());
        u.days.put(date, diet);
        return diet;
    }

    /** A meal item (ETMFoodObject) of amount of the food's weight at index units. */
    public static JsonObject item(JsonObject meal, JsonObject food, double amount, int units) {
        int id = Backend.get().newId();
        return Json.obj("id", id, "resource_uri", Json.uri("mealitem", id), "meal", meal.get("resource_uri"),
                "meal_type_id", meal.getAsJsonObject("meal_type").get("id"), "amount", amount, "units", units,
                "date_added", Instant.now().toString(), "missing_ingredients", 0, "food", food.deepCopy(), "makes_leftovers_for", new JsonArray(),
                "is_leftovers", false, "has_leftovers", false, "leftovers_family_scale", 1);
    }

    /**
     * Fills every unlocked meal anew: a dish that fits the meal type (breakfast, size, time) and the user's
     * exclusions and diet type, picked among a few by how close its calories from carbs, fats and proteins come to
     * the targets' split, in servings that meet the meal's share of the day's calories, then a side for what is left.
     */
    public static void fill(User u, JsonObject diet) {
        Foods foods = Backend.get().foods;
        JsonObject targets = diet.getAsJsonObject("nutrition_profile");
        double calories = Json.num(targets, "calories", 0) > 0 ? Json.num(targets, "calories", 0) : 2000;
        double[] split = split(targets);
        double sizes = 0;
        for (JsonElement meal : diet.getAsJsonArray("meals")) {
            sizes += size(meal.getAsJsonObject());
        }
        List<String> used = new ArrayList<>();
        int seed = Math.abs(Json.str(diet, "resource_uri").hashCode() + 7 * u.generations);
        for (JsonElement e : diet.getAsJsonArray("meals")) {
            JsonObject meal = e.getAsJsonObject();
            if (Json.bool(meal, "locked")) {
                continue;
            }
            JsonObject mealType = meal.getAsJsonObject("meal_type");
            double target = calories * size(meal) / sizes;
            List<JsonObject> dishes = new ArrayList<>();
            for (JsonObject food : size(meal) > 50 ? foods.recipes : concat(foods.basicFoods, foods.recipes)) {
                // a main dish for a meal, else a snack: a small recipe or a basic food of the snack groups
                boolean fitsSize = size(meal) > 50 ? Json.bool(food, "main_dish")
                        : !Json.bool(food, "main_dish") && ("r".equals(Json.str(food, "model")) || in(food, SNACK_GROUPS));
                if (fitsSize && fits(u, food, mealType)) {
                    dishes.add(food);
                }
            }
            meal.add("foods", new JsonArray());
            double left = add(meal, pick(dishes, split, used, seed++), target, 3);
            if (left > target / 5) {
                List<JsonObject> sides = new ArrayList<>();
                for (JsonObject food : foods.basicFoods) {
                    if (in(food, SIDE_GROUPS) && fits(u, food, mealType)) {
                        sides.add(food);
                    }
                }
                add(meal, pick(sides, split, used, seed++), left, 4);
            }
        }
    }

    /** Adds food in half steps of its default units, at most max, nearest to calories; the calories left. */
    private static double add(JsonObject meal, JsonObject food, double calories, double max) {
        if (food == null) {
            return calories;
        }
        int units = food.get("default_units").getAsInt();
        double perUnit = Foods.nutrient(food, "calories", 1, units);
        double amount = Math.max(0.5, Math.min(max, Math.round(calories / perUnit * 2) / 2.0));
        meal.getAsJsonArray("foods").add(item(meal, food, amount, units));
        return calories - amount * perUnit;
    }

    private static JsonObject pick(List<JsonObject> candidates, double[] split, List<String> used, int seed) {
        JsonObject best = null;
        double bestScore = Double.MAX_VALUE;
        for (int i = 0, tried = 0; i < candidates.size() && tried < 4; i++) {
            JsonObject food = candidates.get((seed + i) % candidates.size());
            if (used.contains(Json.str(food, "resource_uri"))) {
                continue;
            }
            tried++;
            double[] foodSplit = {Foods.nutrient(food, "carbs", 1, 0) * 4, Foods.nutrient(food, "fats", 1, 0) * 9, Foods.nutrient(food, "proteins", 1, 0) * 4};
            double total = foodSplit[0] + foodSplit[1] + foodSplit[2];
            double score = 0;
            for (int m = 0; m < 3; m++) {
                score += Math.abs(foodSplit[m] / total - split[m]);
            }
            if (score < bestScore) {
                best = food;
                bestScore = score;
            }
        }
        if (best != null) {
            used.add(Json.str(best, "resource_uri"));
        }
        return best;
    }

    /** Shares of calories from carbs, fats and proteins the targets ask for. */
    private static double[] split(JsonObject targets) {
        String[] macros = {"carbs", "fats", "proteins"};
        double[] kcalPerGram = {4, 9, 4};
        double[] split = new double[3];
        double total = 0;
        for (int m = 0; m < 3; m++) {
            split[m] = "grams".equals(Json.str(targets, "macro_scheme"))
                    ? kcalPerGram[m] * (Json.num(targets, "min_" + macros[m], 0) + Math.min(Json.num(targets, "max_" + macros[m], 0), 500)) / 2
                    : Json.num(targets, "percent_" + macros[m], 0);
            total += split[m];
        }
        for (int m = 0; m < 3; m++) {
            split[m] = total > 0 ? split[m] / total : 1 / 3.0;
        }
        return split;
    }

    private static double size(JsonObject meal) {
        return Json.num(meal.getAsJsonObject("meal_type"), "size_slider", 100);
    }

    /** Whether the meal type and the user's exclusions, diet type and thumbs down allow food. */
    public static boolean fits(User u, JsonObject food, JsonObject mealType) {
        JsonObject rating = u.foodRatings.get(Json.str(food, "resource_uri"));
        if (rating != null && rating.get("rating").getAsInt() == 1) {
            return false;
        }
        int breakfast = (int) Json.num(mealType, "breakfast", 1);
        if (breakfast != 1 && Json.bool(food, "breakfast") != (breakfast == 2)) {
            return false;
        }
        double maxTime = Json.num(mealType, "max_totaltime", 0);
        if (maxTime > 0 && Json.num(food, "prep_time", 0) + Json.num(food, "cook_time", 0) > maxTime) {
            return false;
        }
        String text = (Json.str(food, "food_name") + " " + Backend.get().foods.tags(food)).toLowerCase(Locale.US);
        for (String word : excludedWords(u)) {
            if (!word.isEmpty() && text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static List<String> excludedWords(User u) {
        List<String> words = new ArrayList<>();
        String exclusions = Json.str(u.profile, "exclusions");
        if (exclusions != null && !exclusions.isEmpty()) {
            for (JsonElement exclusion : JsonParser.parseString(exclusions).getAsJsonArray()) {
                words.add(Json.str(exclusion.getAsJsonObject(), "value").toLowerCase(Locale.US));
            }
        }
        for (int i = 0; i < PRESET_EXCLUDES.length; i += 2) {
            if (PRESET_EXCLUDES[i].equals(Json.str(u.profile, "preset_diet"))) {
                for (String word : PRESET_EXCLUDES[i + 1].split(" ")) {
                    words.add(word);
                }
            }
        }
        return words;
    }

    private static boolean in(JsonObject food, int[] groups) {
        for (int group : groups) {
            if (food.get("food_group").getAsInt() == group) {
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> concat(List<JsonObject> a, List<JsonObject> b) {
        List<JsonObject> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }
}
