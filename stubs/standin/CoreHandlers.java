// Stands in for the page's script for login and the planner's day: the user's data, the calendar days,
// generating a day, the foods of a meal, meal ratings and eaten marks, finishing signup, profile saves and completeness.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.Objects;

final class CoreHandlers {
    private static final String[] SERVER_OWNED = {"resource_uri", "user_id", "username"};

    private CoreHandlers() {
    }

    static void register() {
        Handlers.bridge("loadUserDataV3", c -> {
            User u = c.user();
            Backend b = Backend.get();
            u.currentDate = LocalDate.now().toString();
            JsonObject icons = b.foods.icons;
            return Json.obj("current_profile", u.profile, "meal_types", u.mealTypes, "nutrition_profiles", u.nutritionProfiles,
                    "favorite_foods", u.favorites, "android_products", b.defaults.get("android_products"),
                    "profile_todos", b.defaults.get("profile_todos"), "default_search_results_validity_date", b.startedAt,
                    "icon_search", icons.get("search"), "default_icons", Json.obj("recipes", icons.get("recipes"), "basic_foods", icons.get("basic_foods")),
                    "recurring_collections_list", u.recurringCollections, "recurring_foods", u.recurringFoods, "diet_sets", u.dietSets,
                    "android_sale_enabled", false, "current_calendar_diet", Planner.calendarDiet(u.days.get(u.currentDate)),
                    "template_diets", u.templates);
        });
        Handlers.bridge("setCurrentDietToDate", c -> {
            c.user().currentDate = LocalDate.parse(c.data.getAsString()).toString();
            return null;
        });
        Handlers.bridge("loadCalendarDate", c -> {
            User u = c.user();
            u.currentDate = LocalDate.parse(c.map().get("date_string").getAsString()).toString();
            return Planner.calendarDiet(u.days.get(u.currentDate));
        });
        Handlers.bridge("newCalendarDietForFreeAccount", c -> newDay(c, true));
        Handlers.bridge("newCalendarDietFromScratch", c -> newDay(c, false));
        Handlers.bridge("loadPreviousCalendarDiet", c -> {
            User u = c.user();
            u.currentDate = LocalDate.parse(c.data.getAsString()).toString();
            Map.Entry<String, JsonObject> previous = u.days.lowerEntry(u.currentDate);
            return Planner.calendarDiet(previous == null ? null : Planner.copyDay(u, previous.getValue(), u.currentDate));
        });
        Handlers.bridge("generate", c -> {
            User u = c.user();
            JsonObject diet = u.days.containsKey(u.currentDate) ? u.days.get(u.currentDate) : Planner.newDay(u, u.currentDate, false);
            u.generations++;
            Planner.fill(u, diet);
            c.callApp("singleDayGeneratorProgress", "100");
            return diet;
        });
        Handlers.bridge("addFoodToMeal", c -> {
            User u = c.user();
            JsonObject data = c.map();
            JsonObject meal = u.currentDiet().getAsJsonArray("meals").get(data.get("meal_num").getAsInt()).getAsJsonObject();
            JsonObject item = Planner.item(meal, u.food(data.get("food").getAsString()), data.get("amount").getAsDouble(), data.get("units").getAsInt());
            JsonArray foods = new JsonArray();
            foods.add(item);
            foods.addAll(meal.getAsJsonArray("foods"));
            meal.add("foods", foods);
            u.done("add_a_dish");
            return item;
        });
        Handlers.bridge("deleteFood", c -> {
            JsonArray foods = c.user().meal(c.map().get("meal_resource_uri").getAsString()).getAsJsonArray("foods");
            return foods.remove(Json.byUri(foods, c.map().get("resource_uri").getAsString()));
        });
        Handlers.bridge("getMealRating", c -> rating(c.user(), c.map().get("diet_plan").getAsString(), c.map().get("meal_number").getAsInt()));
        Handlers.bridge("getMealRatingsForDiet", c -> {
            User u = c.user();
            JsonArray ratings = new JsonArray();
            for (int i = 0; i < u.diet(c.data.getAsString()).getAsJsonArray("meals").size(); i++) {
                ratings.add(rating(u, c.data.getAsString(), i));
            }
            return ratings;
        });
        Handlers.bridge("setMealRating", c -> {
            User u = c.user();
            JsonObject data = c.map();
            rating(u, data.get("diet_plan").getAsString(), data.get("meal_number").getAsInt());
            u.mealRatings.put(data.get("diet_plan").getAsString() + "#" + data.get("meal_number").getAsInt(), data.get("rating").getAsInt());
            return true;
        });
        Handlers.bridge("toggleMealEaten", c -> {
            User u = c.user();
            JsonObject data = c.map();
            JsonObject meal = u.diet(data.get("diet_resource_uri").getAsString()).getAsJsonArray("meals").get(data.get("meal_number").getAsInt()).getAsJsonObject();
            meal.add("eaten", data.get("eaten"));
            if (Json.bool(meal, "eaten")) {
                u.done("mark_meal_as_eaten");
            }
            return meal.get("eaten");
        });
        Handlers.bridge("completeSignup", c -> {
            User u = c.user();
            JsonObject sent = c.map();
            JsonObject targets = Json.byUri(u.nutritionProfiles, Json.str(sent, "resource_uri"));
            merge(targets != null ? targets : u.nutritionProfiles.get(0).getAsJsonObject(), sent);
            for (JsonElement template : u.templates) {
                JsonObject diet = template.getAsJsonObject().getAsJsonObject("diet");
                merge(diet.getAsJsonObject("nutrition_profile"), sent);
            }
            Backend.get().completeSignup(u);
            return true;
        });
        Handlers.bridge("logout", c -> true);
        Handlers.bridge("getCompletenessPercent", c -> {
            User u = c.user();
            int todos = 0;
            int done = 0;
            for (JsonElement todo : Backend.get().defaults.getAsJsonArray("profile_todos")) {
                if (u.premium || !Json.bool(todo.getAsJsonObject(), "premium")) {
                    todos++;
                    done += Json.bool(u.completeness, Json.str(todo.getAsJsonObject(), "key")) ? 1 : 0;
                }
            }
            return Math.round(100f * done / todos);
        });
        Handlers.bridge("getCurrentProfileCompleteness", c -> {
            User u = c.user();
            JsonObject completeness = u.completeness.deepCopy();
            completeness.addProperty("id", u.id);
            completeness.addProperty("resource_uri", Json.uri("profilecompleteness", u.id));
            return completeness;
        });
        Handlers.eval("current_user_profile.save", c -> {
            User u = c.user();
            JsonObject sent = c.args.get(0).getAsJsonObject();
            if (!Objects.equals(sent.get("exclusions"), u.profile.get("exclusions")) || !Objects.equals(sent.get("preset_diet"), u.profile.get("preset_diet"))) {
                u.done("edited_food_preferences");
            }
            merge(u.profile, sent);
            if (Json.bool(u.profile, "use_weight_goal")) {
                u.done("set_weight_goal");
            }
            return u.profile;
        });
    }

    private static JsonObject newDay(Handlers.Call c, boolean fill) {
        User u = c.user();
        u.currentDate = LocalDate.parse(c.data.getAsString()).toString();
        return Planner.calendarDiet(Planner.newDay(u, u.currentDate, fill));
    }

    /** The rating of a meal that must exist. */
    private static int rating(User u, String dietUri, int mealNumber) {
        u.diet(dietUri).getAsJsonArray("meals").get(mealNumber);
        Integer rating = u.mealRatings.get(dietUri + "#" + mealNumber);
        return rating == null ? 0 : rating;
    }

    /** Takes the sent fields over, all but the ids the server gives. */
    private static void merge(JsonObject stored, JsonObject sent) {
        for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
            boolean serverOwned = field.getKey().equals("id");
            for (String key : SERVER_OWNED) {
                serverOwned |= key.equals(field.getKey());
            }
            if (!serverOwned) {
                stored.add(field.getKey(), field.getValue());
            }
        }
    }
}
