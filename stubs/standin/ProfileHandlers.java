// Stands in for the page's script for the profile, nutrition targets and profiles, meal types and food preferences.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class ProfileHandlers {
    /** Percent of calories from carbs, fats and proteins for each preset diet. */
    private static final Map<String, int[]> DIET_PERCENTS = new HashMap<>();

    static {
        DIET_PERCENTS.put("anything", new int[]{40, 30, 30});
        DIET_PERCENTS.put("paleo", new int[]{30, 40, 30});
        DIET_PERCENTS.put("vegetarian", new int[]{50, 25, 25});
        DIET_PERCENTS.put("vegan", new int[]{55, 25, 20});
        DIET_PERCENTS.put("atkins / ketogenic", new int[]{5, 70, 25});
        DIET_PERCENTS.put("mediterranean", new int[]{45, 35, 20});
    }

    private ProfileHandlers() {
    }

    static void register() {
        Handlers.bridge("calculateMacrosForCurrentProfile", c -> macros(c.user().profile));
        Handlers.bridge("calculateMacrosForCurrentProfileWithData", c -> {
            JsonObject profile = c.user().profile.deepCopy();
            if (!Json.bool(profile, "use_weight_goal")) {
                profile.remove("weight_goal");
            }
            for (Map.Entry<String, JsonElement> field : c.map().entrySet()) {
                profile.add(field.getKey(), field.getValue());
            }
            return macros(profile);
        });
        Handlers.bridge("updateExclusionsJson", c -> {
            User u = c.user();
            u.profile.addProperty("exclusions", c.data.getAsString());
            u.done("edited_food_preferences");
            return null;
        });
        Handlers.bridge("renameExistingNutritionProfile", c -> {
            User u = c.user();
            JsonObject existing = Json.byUri(u.nutritionProfiles, c.data.getAsString());
            String title = Json.str(existing, "title");
            for (int n = 2; titleTaken(u, title); n++) {
                title = Json.str(existing, "title") + " " + n;
            }
            existing.addProperty("title", title);
            return Json.tree(title).toString();
        });
        Handlers.eval("nutrition_profile_list.get.save", c -> save(c, c.user().nutritionProfiles));
        Handlers.eval("meal_type_list.get.save", c -> save(c, c.user().mealTypes));
    }

    private static boolean titleTaken(User u, String title) {
        for (JsonElement profile : u.nutritionProfiles) {
            if (title.equals(Json.str(profile.getAsJsonObject(), "title"))) {
                return true;
            }
        }
        return false;
    }

    /** ETM.<list>.get(uri).save(fields, options): the sent fields are taken over, all but the ids. */
    private static JsonObject save(Handlers.Call c, JsonArray list) {
        JsonObject stored = Json.byUri(list, c.args.get(0).getAsString());
        for (Map.Entry<String, JsonElement> field : c.args.get(1).getAsJsonObject().entrySet()) {
            if (!field.getKey().equals("id") && !field.getKey().equals("resource_uri")) {
                stored.add(field.getKey(), field.getValue());
            }
        }
        return stored;
    }

    /**
     * Daily targets from the profile, which keeps weights in lb and heights in inches in either units (an unset one is an error):
     * Mifflin-St Jeor resting energy times the activity level, less or plus 3500 kcal a lb of the weekly rate toward the weight
     * goal (sent, or the profile's when used), else 500 kcal less to lose or 300 more to gain; at least 1200 kcal. Grams of each
     * macro from the preset diet's percents, the range 80-120 % of them.
     */
    static JsonObject macros(JsonObject p) {
        double weight = Json.num(p, "weight", 0);
        double height = Json.num(p, "height", 0);
        double age = Json.num(p, "age", 0);
        if (weight <= 0 || height <= 0 || age <= 0 || Json.num(p, "weight_goal_weekly_rate", 0) < 0) {
            return Json.obj("valid", false, "errors", "Weight, height and age must be greater than zero, and the rate cannot be negative.");
        }
        double kg = weight * 0.453592;
        double calories = (10 * kg + 6.25 * height * 2.54 - 5 * age + ("F".equals(Json.str(p, "gender")) ? -161 : 5))
                * Json.num(p, "activity_level", 1.2);
        double goal = Json.num(p, "weight_goal", 0);
        double rate = Json.num(p, "weight_goal_weekly_rate", 0);
        if (goal > 0 && rate > 0 && goal != weight) {
            calories += Math.signum(goal - weight) * rate * 3500 / 7;
        } else if ("L".equals(Json.str(p, "goal"))) {
            calories -= 500;
        } else if ("G".equals(Json.str(p, "goal"))) {
            calories += 300;
        }
        boolean capped = calories < 1200;
        int kcal = (int) Math.round(Math.max(calories, 1200));
        int[] percents = DIET_PERCENTS.getOrDefault(Json.str(p, "preset_diet"), DIET_PERCENTS.get("anything"));
        double carbs = kcal * percents[0] / 400.0;
        double fats = kcal * percents[1] / 900.0;
        double proteins = kcal * percents[2] / 400.0;
        return Json.obj("calories", kcal, "min_carbs", (double) Math.round(carbs * 0.8), "max_carbs", (double) Math.round(carbs * 1.2),
                "min_fats", (double) Math.round(fats * 0.8), "max_fats", (double) Math.round(fats * 1.2),
                "min_proteins", (double) Math.round(proteins * 0.8), "max_proteins", (double) Math.round(proteins * 1.2),
                "capped_min_calories", capped);
    }
}
