// Stands in for the page's script for the grocery list and the pantry: the list holds what the plans of
// its dates need, recipes broken into their ingredients, less what the pantry has; items move between the two lists, and
// eaten meals use up the pantry. Also the pages for downloading or e-mailing the list and for ordering it online.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class GroceryHandlers {
    private GroceryHandlers() {
    }

    static void register() {
        Handlers.bridge("loadGroceriesAndPantry", c -> {
            User u = c.user();
            if (u.groceriesStart == null) {
                // today through the next shopping day (0 = Monday) after it
                LocalDate today = LocalDate.now();
                int shoppingDay = (int) Json.num(u.profile, "shopping_day", 6) + 1;
                sync(u, today, today.plusDays(Math.floorMod(shoppingDay - today.getDayOfWeek().getValue() - 1, 7) + 1));
            }
            return lists(u);
        });
        Handlers.bridge("resetGroceries", c -> {
            DateTimeFormatter format = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
            String[] range = c.map().get("date_range").getAsString().split(" - ");
            sync(c.user(), LocalDate.parse(range[0], format), LocalDate.parse(range[1], format));
            return lists(c.user());
        });
        Handlers.bridge("addGroceryItemListV2", c -> {
            User u = c.user();
            JsonArray added = new JsonArray();
            for (JsonElement e : c.data.getAsJsonArray()) {
                JsonObject sent = e.getAsJsonObject();
                boolean owned = Json.bool(sent, "owned");
                JsonObject item = item(u.food(Json.str(sent, "food")), sent.get("amount").getAsDouble(), sent.get("units").getAsInt(), owned, null);
                (owned ? u.pantry : u.groceries).add(item);
                added.add(item);
                if (owned) {
                    u.done("add_food_to_pantry");
                }
            }
            return added;
        });
        Handlers.bridge("updateGroceryItemAmountAndDescriptionV2", c -> {
            JsonObject sent = c.map();
            User u = c.user();
            JsonObject item = Json.byUri("pantry_list".equals(Json.str(sent, "list")) ? u.pantry : u.groceries, Json.str(sent, "resource_uri"));
            item.add("amount", sent.get("new_amount"));
            item.add("units", sent.get("new_units"));
            return item;
        });
        Handlers.bridge("removeEatenFoods", c -> {
            User u = c.user();
            for (JsonObject diet : u.days.headMap(LocalDate.now().toString(), true).values()) {
                for (JsonElement meal : diet.getAsJsonArray("meals")) {
                    if (Json.bool(meal.getAsJsonObject(), "eaten") && u.mealsTakenFromPantry.add(Json.str(meal.getAsJsonObject(), "resource_uri"))) {
                        for (JsonElement item : meal.getAsJsonObject().getAsJsonArray("foods")) {
                            for (Map.Entry<JsonObject, Double> ingredient : ingredients(item.getAsJsonObject()).entrySet()) {
                                useUp(u.pantry, ingredient.getKey(), ingredient.getValue());
                            }
                        }
                    }
                }
            }
            u.profile.addProperty("last_updated_eaten_foods", Instant.now().toString());
            return lists(u);
        });
        Handlers.eval("groceries_and_pantry.deleteFoods", c -> {
            User u = c.user();
            (c.args.get(0).getAsString().equals("pantry") ? u.pantry : u.groceries).asList().clear();
            return null;
        });
        Handlers.eval("groceries_and_pantry.moveFoods", c -> {
            User u = c.user();
            boolean toPantry = c.args.get(0).getAsString().equals("grocery_to_pantry");
            JsonArray from = toPantry ? u.groceries : u.pantry;
            for (Iterator<JsonElement> i = from.iterator(); i.hasNext(); ) {
                JsonObject item = i.next().getAsJsonObject();
                if (c.args.size() == 1 || c.args.get(1).getAsJsonArray().contains(item.get("resource_uri"))) {
                    i.remove();
                    item.addProperty("owned", toPantry);
                    (toPantry ? u.pantry : u.groceries).add(item);
                }
            }
            return null;
        });
        Handlers.eval("groceries_and_pantry.grocery_list.get.destroy", c -> destroy(c.user().groceries, c.args.get(0).getAsString()));
        Handlers.eval("groceries_and_pantry.pantry_list.get.destroy", c -> destroy(c.user().pantry, c.args.get(0).getAsString()));
    }

    /** The page for downloading or e-mailing a list of the dates (the grocery list or the plan): its title, dates and list. */
    static String downloadPage(User u, String title, String start, String end, String list) {
        return "<html><body><h1>" + title + ", " + start + " to " + end + "</h1>" + list + "<form method=\"post\"><input name=\"email\" value=\""
                + u.email + "\"><button name=\"send\">E-mail</button><button name=\"pdf\">Download PDF</button></form></body></html>";
    }

    /** The page that orders the grocery list online, for the user of the code (unsubscribe_string's first 8 characters and the id). */
    static String orderPage(String code) {
        for (User u : Backend.get().users()) {
            if (code.equals(Json.str(u.profile, "unsubscribe_string").substring(0, 8) + u.id)) {
                return "<html><body><h1>Order your groceries</h1>" + items(u.groceries) + "<form method=\"post\"><button>Add to cart</button></form></body></html>";
            }
        }
        throw new IllegalArgumentException("no user " + code);
    }

    /** The items (grocery items or a meal's foods) with their amounts. */
    static String items(JsonArray items) {
        StringBuilder list = new StringBuilder("<ul>");
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject food = item.getAsJsonObject("food");
            list.append("<li>").append(item.get("amount").getAsDouble()).append(' ')
                    .append(Json.str(food.getAsJsonArray("weights").get(item.get("units").getAsInt()).getAsJsonObject(), "description"))
                    .append(' ').append(Json.str(food, "food_name")).append("</li>");
        }
        return list.append("</ul>").toString();
    }

    private static JsonObject lists(User u) {
        return Json.obj("grocery_list", u.groceries, "pantry_list", u.pantry, "current_start_date", u.groceriesStart, "current_end_date", u.groceriesEnd);
    }

    /** The grocery list anew: what the plans of the dates need of each food, less what the pantry has of it. */
    static void sync(User u, LocalDate start, LocalDate end) {
        u.groceriesStart = start.toString();
        u.groceriesEnd = end.toString();
        Map<String, JsonObject> foods = new LinkedHashMap<>();
        Map<String, Double> grams = new LinkedHashMap<>();
        Map<String, StringBuilder> usages = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> day : u.days.subMap(u.groceriesStart, true, u.groceriesEnd, true).entrySet()) {
            String date = LocalDate.parse(day.getKey()).format(DateTimeFormatter.ofPattern("EEE MMM d", Locale.US));
            for (JsonElement meal : day.getValue().getAsJsonArray("meals")) {
                String mealTitle = Json.str(meal.getAsJsonObject().getAsJsonObject("meal_type"), "title");
                for (JsonElement e : meal.getAsJsonObject().getAsJsonArray("foods")) {
                    JsonObject item = e.getAsJsonObject();
                    for (Map.Entry<JsonObject, Double> ingredient : ingredients(item).entrySet()) {
                        String uri = Json.str(ingredient.getKey(), "resource_uri");
                        foods.put(uri, ingredient.getKey());
                        grams.merge(uri, ingredient.getValue(), Double::sum);
                        StringBuilder usage = usages.computeIfAbsent(uri, k -> new StringBuilder());
                        usage.append(usage.length() > 0 ? "<hr>" : "").append(date).append(", ").append(mealTitle).append(": ")
                                .append(Json.str(item.getAsJsonObject("food"), "food_name"));
                    }
                }
            }
        }
        for (JsonElement e : u.pantry) {
            JsonObject owned = e.getAsJsonObject();
            grams.computeIfPresent(Json.str(owned.getAsJsonObject("food"), "resource_uri"), (uri, needed) -> needed - grams(owned));
        }
        u.groceries.asList().clear();
        for (Map.Entry<String, Double> needed : grams.entrySet()) {
            if (needed.getValue() > 0.5) {
                JsonObject food = foods.get(needed.getKey());
                int units = food.getAsJsonArray("weights").size() > 1 ? 1 : 0;
                // bought in quarters of its household unit
                double amount = Math.ceil(needed.getValue() / Foods.unitGrams(food, units) * 4 - 1e-6) / 4;
                u.groceries.add(item(food, amount, units, false, usages.get(needed.getKey()).toString()));
            }
        }
    }

    /** The foods a meal item is made of and their grams: a recipe of the data file its ingredients, else the food itself. */
    private static Map<JsonObject, Double> ingredients(JsonObject item) {
        Foods data = Backend.get().foods;
        JsonObject food = item.getAsJsonObject("food");
        double grams = grams(item);
        JsonObject source = data.source(Json.str(food, "resource_uri"));
        Map<JsonObject, Double> ingredients = new LinkedHashMap<>();
        if (source == null || !source.has("ingredients")) {
            ingredients.put(food, grams);
            return ingredients;
        }
        // the share of the whole recipe (all its servings) that is planned
        double share = grams / (Foods.unitGrams(food, 1) * food.get("number_servings").getAsDouble());
        for (JsonElement e : source.getAsJsonArray("ingredients")) {
            JsonObject ingredient = data.food(Json.uri("food", e.getAsJsonArray().get(0).getAsInt()));
            ingredients.put(ingredient, e.getAsJsonArray().get(1).getAsDouble() * Foods.unitGrams(ingredient, e.getAsJsonArray().get(2).getAsInt()) * share);
        }
        return ingredients;
    }

    private static double grams(JsonObject item) {
        return item.get("amount").getAsDouble() * Foods.unitGrams(item.getAsJsonObject("food"), item.get("units").getAsInt());
    }

    private static JsonObject item(JsonObject food, double amount, int units, boolean owned, String origin) {
        int id = Backend.get().newId();
        return Json.obj("id", id, "resource_uri", Json.uri("groceryitem", id), "amount", amount, "units", units, "food", food.deepCopy(),
                "owned", owned, "unlimited", false, "finished", false, "amount_left", amount, "origin_string", origin);
    }

    /** Takes grams of the food out of the pantry's items of it; the ones used up go. */
    private static void useUp(JsonArray pantry, JsonObject food, double grams) {
        for (Iterator<JsonElement> i = pantry.iterator(); i.hasNext() && grams > 0; ) {
            JsonObject owned = i.next().getAsJsonObject();
            if (Json.str(owned.getAsJsonObject("food"), "resource_uri").equals(Json.str(food, "resource_uri"))) {
                double left = grams(owned) - grams;
                grams = -left;
                if (left <= 0.5) {
                    i.remove();
                } else {
                    owned.addProperty("amount", Math.round(left / Foods.unitGrams(food, owned.get("units").getAsInt()) * 100) / 100.0);
                }
            }
        }
    }

    private static Object destroy(JsonArray list, String uri) {
        if (!list.remove(Json.byUri(list, uri))) {
            throw new IllegalArgumentException("Cannot read properties of undefined (reading 'destroy')");
        }
        return null;
    }
}
