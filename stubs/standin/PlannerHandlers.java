// Stands in for the page's script for the planner's days beyond login: filling and replacing days, meals and their foods, alternatives, saved plans, week regeneration, and the plan as its download page and e-mail list it.
package standin;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class PlannerHandlers {
    private static final String[] MACROS = {"calories", "carbs", "fats", "proteins"};
    private static final String[] WEEKDAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    private PlannerHandlers() {
    }

    static void register() {
        Handlers.bridge("deleteCalendarDiet", c -> {
            User u = c.user();
            u.days.remove(u.currentDate);
            return null;
        });
        Handlers.bridge("moveMealItem", c -> {
            User u = c.user();
            JsonArray meals = u.currentDiet().getAsJsonArray("meals");
            JsonObject from = meals.get(c.map().get("old_meal_num").getAsInt()).getAsJsonObject();
            JsonObject to = meals.get(c.map().get("new_meal_num").getAsInt()).getAsJsonObject();
            JsonObject item = Json.byUri(from.getAsJsonArray("foods"), c.map().get("meal_item_id").getAsString());
            from.getAsJsonArray("foods").remove(item);
            item.add("meal", to.get("resource_uri"));
            item.add("meal_type_id", to.getAsJsonObject("meal_type").get("id"));
            // the app puts a food dragged down first in its new meal, and one dragged up last
            if (c.map().get("new_meal_num").getAsInt() > c.map().get("old_meal_num").getAsInt()) {
                JsonArray foods = new JsonArray();
                foods.add(item);
                foods.addAll(to.getAsJsonArray("foods"));
                to.add("foods", foods);
            } else {
                to.getAsJsonArray("foods").add(item);
            }
            u.done("drag_food");
            return true;
        });
        Handlers.bridge("refreshMealAndLeftovers", c -> {
            User u = c.user();
            u.done("refresh_meal");
            return refill(u, u.currentDiet(), c.map().get("meal_number").getAsInt());
        });
        Handlers.bridge("refreshFoodAndLeftovers", c -> {
            User u = c.user();
            JsonObject meal = u.meal(c.map().get("meal_id").getAsString());
            JsonArray foods = meal.getAsJsonArray("foods");
            JsonObject item = Json.byUri(foods, c.map().get("food_id").getAsString());
            JsonObject food = item.getAsJsonObject("food");
            Set<String> inMeal = foodUris(meal);
            List<JsonObject> candidates = new ArrayList<>();
            Foods data = Backend.get().foods;
            for (JsonObject other : "r".equals(Json.str(food, "model")) ? data.recipes : data.basicFoods) {
                boolean sameKind = "r".equals(Json.str(food, "model")) ? Json.bool(other, "main_dish") == Json.bool(food, "main_dish")
                        : other.get("food_group").getAsInt() == food.get("food_group").getAsInt();
                if (sameKind && !inMeal.contains(Json.str(other, "resource_uri")) && Planner.fits(u, other, meal.getAsJsonObject("meal_type"))) {
                    candidates.add(other);
                }
            }
            if (candidates.isEmpty()) {
                return "No other food fits this meal.";
            }
            JsonObject other = candidates.get(u.generations++ % candidates.size());
            int units = other.get("default_units").getAsInt();
            double calories = Foods.nutrient(food, "calories", item.get("amount").getAsDouble(), item.get("units").getAsInt());
            double amount = Math.max(0.5, Math.round(calories / Foods.nutrient(other, "calories", 1, units) * 2) / 2.0);
            JsonObject refreshed = Planner.item(meal, other, amount, units);
            foods.set(indexOf(foods, item), refreshed);
            return refreshed;
        });
        Handlers.bridge("updateMealItemAmountAndDescription", c -> {
            JsonObject data = c.map();
            JsonObject item = Json.byUri(c.user().meal(data.get("meal_resource_uri").getAsString()).getAsJsonArray("foods"), data.get("resource_uri").getAsString());
            item.add("amount", data.get("new_amount"));
            item.add("units", data.get("new_units"));
            return true;
        });
        Handlers.bridge("loadAlternativeMeals", c -> {
            User u = c.user();
            JsonObject current = null;
            for (JsonObject diet : u.days.values()) {
                for (JsonElement meal : diet.getAsJsonArray("meals")) {
                    if (meal.getAsJsonObject().get("id").getAsInt() == c.map().get("current_meal_id").getAsInt()) {
                        current = meal.getAsJsonObject();
                    }
                }
            }
            JsonObject diet = u.diet(current.get("diet_plan").getAsString());
            int number = current.get("meal_number").getAsInt();
            Set<Set<String>> seen = new HashSet<>();
            seen.add(foodUris(current));
            final List<JsonObject> alternatives = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                JsonObject copy = diet.deepCopy();
                JsonObject meal = copy.getAsJsonArray("meals").get(number).getAsJsonObject();
                int id = Backend.get().newId();
                meal.addProperty("id", id);
                meal.addProperty("resource_uri", Json.uri("meal", id));
                if (seen.add(foodUris(refill(u, copy, number)))) {
                    alternatives.add(meal);
                }
            }
            if (Json.bool(c.map(), "sort_by_pantry")) {
                final Set<String> pantry = new HashSet<>();
                for (JsonElement owned : u.pantry) {
                    pantry.add(Json.str(owned.getAsJsonObject().getAsJsonObject("food"), "resource_uri"));
                }
                alternatives.sort((a, b) -> inPantry(b, pantry) - inPantry(a, pantry));
            }
            while (u.alternativeMeals.size() > 0) {
                u.alternativeMeals.remove(0);
            }
            u.alternativeMeals.addAll(Json.array(alternatives));
            return u.alternativeMeals;
        });
        Handlers.bridge("replaceWithAlternativeMeal", c -> {
            User u = c.user();
            JsonObject current = u.meal(c.map().get("current_meal_resource_uri").getAsString());
            for (JsonElement e : u.alternativeMeals) {
                JsonObject alternative = e.getAsJsonObject().deepCopy();
                if (alternative.get("id").getAsInt() == c.map().get("alternative_meal_index").getAsInt()) {
                    alternative.add("meal_number", current.get("meal_number"));
                    alternative.add("diet_plan", current.get("diet_plan"));
                    alternative.addProperty("eaten", false);
                    u.diet(current.get("diet_plan").getAsString()).getAsJsonArray("meals").set(current.get("meal_number").getAsInt(), alternative);
                    return alternative;
                }
            }
            return null;
        });
        Handlers.bridge("saveDietSet", c -> {
            User u = c.user();
            DateTimeFormatter format = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
            String[] range = c.map().get("date_range").getAsString().split(" - ");
            Collection<JsonObject> diets = u.days.subMap(LocalDate.parse(range[0], format).toString(), true, LocalDate.parse(range[1], format).toString(), true).values();
            if (diets.isEmpty()) {
                return "There is no plan between " + range[0] + " and " + range[1] + " to save.";
            }
            JsonArray copies = new JsonArray();
            double[] totals = new double[MACROS.length];
            for (JsonObject diet : diets) {
                copies.add(diet.deepCopy());
                for (JsonElement meal : diet.getAsJsonArray("meals")) {
                    for (JsonElement e : meal.getAsJsonObject().getAsJsonArray("foods")) {
                        JsonObject item = e.getAsJsonObject();
                        for (int i = 0; i < MACROS.length; i++) {
                            totals[i] += Foods.nutrient(item.getAsJsonObject("food"), MACROS[i], item.get("amount").getAsDouble(), item.get("units").getAsInt());
                        }
                    }
                }
            }
            int id = Backend.get().newId();
            JsonObject set = Json.obj("id", id, "resource_uri", Json.uri("dietplanset", id), "created", Instant.now().toString(),
                    "title", c.map().get("title"), "description", c.map().get("description"), "num_diets", diets.size());
            for (int i = 0; i < MACROS.length; i++) {
                set.addProperty("average_" + MACROS[i], Math.round(totals[i] / diets.size()));
            }
            u.dietSets.add(set);
            u.dietSetDiets.put(Json.str(set, "resource_uri"), copies);
            return set;
        });
        Handlers.bridge("loadDietSet", c -> {
            User u = c.user();
            LocalDate start = LocalDate.parse(c.map().get("start_date").getAsString());
            for (JsonElement set : u.dietSets) {
                if (set.getAsJsonObject().get("id").getAsInt() == c.map().get("id").getAsInt()) {
                    JsonArray dates = new JsonArray();
                    for (JsonElement diet : u.dietSetDiets.get(Json.str(set.getAsJsonObject(), "resource_uri"))) {
                        String date = start.plusDays(dates.size()).toString();
                        Planner.copyDay(u, diet.getAsJsonObject(), date);
                        dates.add(date);
                    }
                    return Json.obj("dates_to_reload", dates, "current_calendar_diet", Planner.calendarDiet(u.days.get(start.toString())));
                }
            }
            return null;
        });
        Handlers.bridge("validateTemplates", c -> {
            User u = c.user();
            for (JsonElement template : u.templates) {
                JsonObject t = template.getAsJsonObject();
                if (t.getAsJsonObject("diet").getAsJsonArray("meals").size() == 0 && (!Json.bool(u.profile, "single_template_diet") || t == u.templates.get(0))) {
                    return "The weekly layout has no meals on " + (Json.bool(u.profile, "single_template_diet") ? "any day" : WEEKDAYS[t.get("weekday").getAsInt()]) + ".";
                }
            }
            return null;
        });
        Handlers.bridge("regenerateWeeks", c -> {
            User u = c.user();
            final JsonObject progress = new JsonObject();
            JsonArray weeks = c.map().getAsJsonArray("regenerate_weeks");
            for (JsonElement range : weeks) {
                String[] ends = range.getAsString().split(",");
                for (LocalDate day = LocalDate.parse(ends[0]); !day.isAfter(LocalDate.parse(ends[1])); day = day.plusDays(1)) {
                    if (!Json.bool(c.map(), "no_overwrite") || !u.days.containsKey(day.toString())) {
                        u.generations++;
                        Planner.newDay(u, day.toString(), true);
                    }
                    progress.addProperty(day.toString(), 100);
                }
            }
            // the weeks' days, from the first one's start to the last one's end
            String first = weeks.get(0).getAsString().split(",")[0];
            String last = weeks.get(weeks.size() - 1).getAsString().split(",")[1];
            if (Json.bool(c.map(), "reset_groceries")) {
                GroceryHandlers.sync(u, LocalDate.parse(first), LocalDate.parse(last));
            }
            if (Json.bool(c.map(), "send_email")) {
                u.emailedPlans.add(plan(u, first, last));
            }
            // the page generates after it answered, then reports its progress and the end
            new Handler(Looper.getMainLooper()).post(() -> {
                c.callApp("weeklyProgressUpdated", progress.toString());
                c.callApp("finishedWeeklyPlanner", "true");
            });
            return true;
        });
    }

    /** The days from start to end (yyyy-MM-dd) of the calendar: each day's meals with their foods and amounts. */
    static String plan(User u, String start, String end) {
        StringBuilder plan = new StringBuilder();
        for (Map.Entry<String, JsonObject> day : u.days.subMap(start, true, end, true).entrySet()) {
            plan.append("<h2>").append(day.getKey()).append("</h2>");
            for (JsonElement meal : day.getValue().getAsJsonArray("meals")) {
                plan.append("<h3>").append(Json.str(meal.getAsJsonObject().getAsJsonObject("meal_type"), "title")).append("</h3>")
                        .append(GroceryHandlers.items(meal.getAsJsonObject().getAsJsonArray("foods")));
            }
        }
        return plan.toString();
    }

    /** Fills the meal at index of the diet anew, with other foods than it had where the data allow, as generating does. */
    private static JsonObject refill(User u, JsonObject diet, int index) {
        JsonArray meals = diet.getAsJsonArray("meals");
        JsonObject meal = meals.get(index).getAsJsonObject();
        Set<String> before = foodUris(meal);
        boolean[] locked = new boolean[meals.size()];
        for (int i = 0; i < meals.size(); i++) {
            locked[i] = Json.bool(meals.get(i).getAsJsonObject(), "locked");
            meals.get(i).getAsJsonObject().addProperty("locked", i != index);
        }
        for (int tries = 0; tries < 6 && (tries == 0 || foodUris(meal).equals(before)); tries++) {
            u.generations++;
            Planner.fill(u, diet);
        }
        for (int i = 0; i < meals.size(); i++) {
            meals.get(i).getAsJsonObject().addProperty("locked", locked[i]);
        }
        return meal;
    }

    private static Set<String> foodUris(JsonObject meal) {
        Set<String> uris = new HashSet<>();
        for (JsonElement item : meal.getAsJsonArray("foods")) {
            uris.add(Json.str(item.getAsJsonObject().getAsJsonObject("food"), "resource_uri"));
        }
        return uris;
    }

    private static int inPantry(JsonObject meal, Set<String> pantry) {
        int count = 0;
        for (String uri : foodUris(meal)) {
            count += pantry.contains(uri) ? 1 : 0;
        }
        return count;
    }

    private static int indexOf(JsonArray array, JsonElement element) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == element) {
                return i;
            }
        }
        return -1;
    }
}
