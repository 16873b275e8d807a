// Stands in for one account on the app's server with all its data, as the app reads it (snake_case JSON of the app's models).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class User {
    public final int id;
    public final String username;
    public String email;
    public String password;
    public String socialAuthProvider;
    public boolean premium;

    public final JsonObject profile;
    public final JsonArray mealTypes = new JsonArray();
    public final JsonArray nutritionProfiles = new JsonArray();
    /** ETMTemplateDiet: weekday (0 = Sunday) and a diet of empty meals; index 0 serves every day with single_template_diet. */
    public final JsonArray templates = new JsonArray();
    /** The calendar: yyyy-MM-dd to its diet (ETMDietObject). */
    public final TreeMap<String, JsonObject> days = new TreeMap<>();
    /** "diet uri#meal number" to 0, 1 (thumbs down) or 2 (thumbs up). */
    public final Map<String, Integer> mealRatings = new HashMap<>();
    /** Food resource_uri to its ETMFoodRating. */
    public final Map<String, JsonObject> foodRatings = new HashMap<>();
    public final JsonArray favorites = new JsonArray();
    public final JsonArray groceries = new JsonArray();
    public final JsonArray pantry = new JsonArray();
    /** The grocery list's dates (yyyy-MM-dd), null until first synced; the meals eaten that have used up the pantry. */
    public String groceriesStart;
    public String groceriesEnd;
    public final Set<String> mealsTakenFromPantry = new HashSet<>();
    public final JsonArray recurringFoods = new JsonArray();
    public final JsonArray recurringCollections = new JsonArray();
    public final JsonArray collections = new JsonArray();
    public final JsonArray customFoods = new JsonArray();
    public final JsonArray customRecipes = new JsonArray();
    /** Reports of wrong foods as sent: preset_reason, custom_reason, resource_uri. */
    public final JsonArray reports = new JsonArray();
    public final JsonArray leftoversChains = new JsonArray();
    public final JsonArray dietSets = new JsonArray();
    /** A saved plan's resource_uri to copies of its days' diets in order. */
    public final Map<String, JsonArray> dietSetDiets = new HashMap<>();
    /** The meals last offered as alternatives (loadAlternativeMeals). */
    public final JsonArray alternativeMeals = new JsonArray();
    /** The plans e-mailed to the user (regenerateWeeks' send_email), as PlannerHandlers.plan lists them. */
    public final List<String> emailedPlans = new ArrayList<>();
    /** Profile to-do key to done. */
    public final JsonObject completeness = new JsonObject();

    /** The day the page shows (setCurrentDietToDate), as yyyy-MM-dd. */
    public String currentDate = LocalDate.now().toString();
    /** Counts generations, so that each one picks other foods. */
    public int generations;

    User(int id, String username, JsonObject profile) {
        this.id = id;
        this.username = username;
        this.profile = profile;
    }

    public void done(String todo) {
        completeness.addProperty(todo, true);
    }

    /** The login and signup reply (ETMAccount). */
    public JsonObject account() {
        return Json.obj("user_name", username, "email", email, "plan_type", premium ? "pro" : "free", "is_premium", premium, "active", true,
                "authentication_type", socialAuthProvider == null ? "password" : socialAuthProvider);
    }

    public JsonObject currentDiet() {
        JsonObject diet = days.get(currentDate);
        if (diet == null) {
            throw new IllegalStateException("no plan on " + currentDate);
        }
        return diet;
    }

    /** A diet of the calendar by resource_uri. */
    public JsonObject diet(String uri) {
        for (JsonObject diet : days.values()) {
            if (diet.get("resource_uri").getAsString().equals(uri)) {
                return diet;
            }
        }
        throw new IllegalArgumentException("no diet " + uri);
    }

    /** A meal of the calendar by resource_uri. */
    public JsonObject meal(String uri) {
        for (JsonObject diet : days.values()) {
            JsonObject meal = Json.byUri(diet.getAsJsonArray("meals"), uri);
            if (meal != null) {
                return meal;
            }
        }
        throw new IllegalArgumentException("no meal " + uri);
    }

    /** A food of the data file or one of the user's own, by resource_uri. */
    public JsonObject food(String uri) {
        JsonObject food = Backend.get().foods.food(uri);
        if (food == null) {
            food = Json.byUri(customFoods, uri);
        }
        if (food == null) {
            food = Json.byUri(customRecipes, uri);
        }
        if (food == null) {
            throw new IllegalArgumentException("no food " + uri);
        }
        return food;
    }

    /** The template of the day's weekday, or the first for every day with single_template_diet. */
    public JsonObject template(String date) {
        int weekday = LocalDate.parse(date).getDayOfWeek().getValue() % 7;
        for (JsonElement template : templates) {
            if (Json.bool(profile, "single_template_diet") || template.getAsJsonObject().get("weekday").getAsInt() == weekday) {
                return template.getAsJsonObject();
            }
        }
        return templates.get(0).getAsJsonObject();
    }
}
