// Stands in for the page's script for recurring foods, collections, leftovers chains and the weekly layout.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CollectionsHandlers {
    /** The featured collections the server curates from the food data: title, description, which foods. */
    private static final String[][] FEATURED = {{"Quick breakfasts", "Breakfast dishes", "breakfast"}, {"Main dishes", "Dishes for lunch and dinner", "main_dish"},
            {"Keeps well", "Dishes that keep well as leftovers", "keeps_well"}};

    private CollectionsHandlers() {
    }

    static void register() {
        Handlers.bridge("createRecurringFood", c -> {
            User u = c.user();
            JsonObject sent = c.map();
            JsonObject food = sent.getAsJsonObject("food");
            int id = Backend.get().newId();
            JsonObject recurring = Json.obj("id", id, "resource_uri", Json.uri("recurringfood", id), "meal_type", sent.get("meal_type"),
                    "frequency", sent.get("frequency"), "amount", sent.get("amount"), "units", sent.get("units"), "date_added", Instant.now().toString(),
                    "food", u.food(Json.str(food, "resource_uri")), "makes_leftovers_for", new JsonArray(), "is_leftovers", false, "has_leftovers", false);
            u.recurringFoods.add(recurring);
            u.done("add_recurring_food");
            return recurring;
        });
        Handlers.bridge("deleteRecurringFoods", c -> delete(c.user().recurringFoods, c.map()));
        Handlers.eval("recurring_foods_list.get.save", c -> {
            JsonObject stored = Json.byUri(c.user().recurringFoods, c.args.get(0).getAsString());
            for (String key : new String[]{"meal_type", "frequency", "amount", "units"}) {
                stored.add(key, c.args.get(1).getAsJsonObject().get(key));
            }
            return stored;
        });
        // the "only use recurring" switch sends 1 or 0; the server keeps the meal type's boolean (the meal type save is ProfileHandlers')
        Handlers.Handler saveMealType = Handlers.EVAL.get("meal_type_list.get.save");
        Handlers.eval("meal_type_list.get.save", c -> {
            JsonObject sent = c.args.get(1).getAsJsonObject();
            if (sent.has("only_use_recurring") && sent.getAsJsonPrimitive("only_use_recurring").isNumber()) {
                sent.addProperty("only_use_recurring", sent.get("only_use_recurring").getAsInt() != 0);
            }
            return saveMealType.handle(c);
        });
        Handlers.bridge("createRecurringCollection", c -> {
            User u = c.user();
            JsonObject collection = collection(u, Json.str(c.map(), "secret_url")).deepCopy();
            collection.remove("foods");
            int id = Backend.get().newId();
            JsonObject recurring = Json.obj("pk", id, "resource_uri", Json.uri("recurringcollection", id), "food_collection", collection,
                    "meal_type", c.map().get("meal_type"), "date", LocalDate.now().toString());
            u.recurringCollections.add(recurring);
            u.done("add_recurring_food");
            return recurring;
        });
        Handlers.bridge("deleteRecurringCollections", c -> delete(c.user().recurringCollections, c.map()));
        Handlers.bridge("loadCollections", c -> {
            User u = c.user();
            JsonArray featured = new JsonArray();
            for (String[] f : FEATURED) {
                featured.add(preview(featured(f)));
            }
            JsonArray mine = new JsonArray();
            JsonArray followed = new JsonArray();
            for (JsonElement e : u.collections) {
                (Json.bool(e.getAsJsonObject(), "is_followed") ? followed : mine).add(preview(e.getAsJsonObject()));
            }
            return Json.obj("featured_collections", featured, "my_collections", mine, "followed_collections", followed);
        });
        Handlers.bridge("loadCollectionObject", c -> collection(c.user(), Json.str(c.map(), "secret_url")));
        Handlers.bridge("createNewCollection", c -> {
            User u = c.user();
            int id = Backend.get().newId();
            String now = Instant.now().toString();
            JsonObject collection = Json.obj("id", id, "resource_uri", Json.uri("foodcollection", id), "secret_url", Backend.get().newCsrfToken().substring(0, 12),
                    "title", c.map().get("title"), "description", c.map().get("description"), "collection_image_url", "/site_media/collection_placeholder.jpg",
                    "original_author", u.username, "user", u.profile.get("resource_uri"), "num_foods", 0, "num_followers", 0, "is_featured", false,
                    "is_curated", false, "is_public", true, "is_followed", false, "created", now, "last_updated", now, "foods", new JsonArray());
            u.collections.add(collection);
            return collection;
        });
        Handlers.bridge("updateCollection", c -> {
            JsonObject collection = own(c.user(), Json.str(c.map(), "secret_url"));
            collection.add("title", c.map().get("title"));
            collection.add("description", c.map().get("description"));
            collection.addProperty("last_updated", Instant.now().toString());
            for (JsonElement recurring : c.user().recurringCollections) {
                JsonObject copy = recurring.getAsJsonObject().getAsJsonObject("food_collection");
                if (Json.str(copy, "secret_url").equals(Json.str(collection, "secret_url"))) {
                    copy.add("title", collection.get("title"));
                    copy.add("description", collection.get("description"));
                }
            }
            return collection;
        });
        Handlers.bridge("deleteCollection", c -> {
            User u = c.user();
            String secretUrl = Json.str(c.map(), "secret_url");
            u.collections.remove(own(u, secretUrl));
            for (int i = u.recurringCollections.size() - 1; i >= 0; i--) {
                if (secretUrl.equals(Json.str(u.recurringCollections.get(i).getAsJsonObject().getAsJsonObject("food_collection"), "secret_url"))) {
                    u.recurringCollections.remove(i);
                }
            }
            return true;
        });
        Handlers.bridge("deleteDietSets", c -> {
            JsonObject data = c.map().deepCopy();
            data.add("resource_uris_to_delete", data.get("diet_set_resource_uris_to_delete"));
            return delete(c.user().dietSets, data);
        });

        Handlers.bridge("updateLeftoverSettings", c -> {
            c.user().profile.add("use_leftovers", c.map().get("use_leftovers"));
            return null;
        });
        Handlers.bridge("loadLeftoversChainList", c -> c.user().leftoversChains);
        Handlers.bridge("deleteLeftoversChains", c -> delete(c.user().leftoversChains, c.map()));
        Handlers.bridge("createLeftoversChain", c -> {
            User u = c.user();
            int id = Backend.get().newId();
            JsonObject chain = Json.obj("id", id, "resource_uri", Json.uri("leftoverschain", id));
            chain.addProperty("chain_color_int", u.leftoversChains.size() % 8);
            u.leftoversChains.add(chainValues(chain, c.map()));
            u.done("setup_leftovers");
            return chain;
        });
        Handlers.bridge("updateLeftoversChain", c -> chainValues(Json.byUri(c.user().leftoversChains, Json.str(c.map(), "resource_uri")),
                c.map().getAsJsonObject("values")));
        Handlers.bridge("getTemplateChainInfo", c -> chainInfo(c.user()));

        Handlers.bridge("deleteTemplateMealV2", c -> {
            JsonObject diet = templateDiet(c.user(), c.map().get("diet_index").getAsInt());
            JsonArray meals = diet.getAsJsonArray("meals");
            meals.remove(Json.byUri(meals, Json.str(c.map(), "meal_resource_uri")));
            return renumber(diet);
        });
        Handlers.bridge("reorderTemplateMealV3", c -> {
            JsonObject diet = templateDiet(c.user(), c.map().get("template_diet_index").getAsInt());
            JsonArray meals = diet.getAsJsonArray("meals");
            JsonObject meal = Json.byUri(meals, Json.str(c.map(), "meal_resource_uri"));
            meals.remove(meal);
            insert(meals, c.map().get("new_meal_index").getAsInt(), meal);
            return renumber(diet);
        });
        Handlers.bridge("moveTemplateMealToNewTemplate", c -> {
            User u = c.user();
            JsonObject source = templateDiet(u, c.map().get("source_template_diet_index").getAsInt());
            JsonObject destination = templateDiet(u, c.map().get("destination_template_diet_index").getAsInt());
            JsonObject meal = Json.byUri(source.getAsJsonArray("meals"), Json.str(c.map(), "meal_resource_uri"));
            source.getAsJsonArray("meals").remove(meal);
            meal.add("diet_plan", destination.get("resource_uri"));
            insert(destination.getAsJsonArray("meals"), c.map().get("destination_meal_index").getAsInt(), meal);
            return Json.obj("source_diet", renumber(source), "destination_diet", renumber(destination));
        });
        Handlers.bridge("updateMealTypeForTemplate", c -> {
            User u = c.user();
            JsonObject diet = Json.byUri(u.templates, Json.str(c.map(), "template_diet_resource_uri")).getAsJsonObject("diet");
            Json.byUri(diet.getAsJsonArray("meals"), Json.str(c.map(), "meal_resource_uri"))
                    .add("meal_type", Json.byUri(u.mealTypes, Json.str(c.map(), "meal_type_resource_uri")).deepCopy());
            u.done("setup_weekly_layout");
            return null;
        });
        Handlers.bridge("updateNutritionProfileForTemplate", c -> {
            User u = c.user();
            Json.byUri(u.templates, Json.str(c.map(), "template_diet_resource_uri")).getAsJsonObject("diet")
                    .add("nutrition_profile", Json.byUri(u.nutritionProfiles, Json.str(c.map(), "nutrition_profile_resource_uri")).deepCopy());
            u.done("setup_weekly_layout");
            return null;
        });
        Handlers.bridge("addTemplateMealsV2", c -> {
            User u = c.user();
            JsonObject mealType = Json.byUri(u.mealTypes, Json.str(c.map(), "meal_type_resource_uri"));
            int where = c.map().get("new_meal_index").getAsInt();
            for (JsonElement day : c.map().getAsJsonArray("days")) {
                // days count from Monday; a single template is day 0
                JsonObject diet = templateDiet(u, Json.bool(u.profile, "single_template_diet") ? 0 : (day.getAsInt() + 1) % 7);
                JsonArray meals = diet.getAsJsonArray("meals");
                int id = Backend.get().newId();
                JsonObject meal = Json.obj("id", id, "resource_uri", Json.uri("meal", id), "meal_type", mealType.deepCopy(), "meal_note", JsonNull.INSTANCE,
                        "eaten", false, "diet_plan", diet.get("resource_uri"), "meal_number", 0, "locked", false, "foods", new JsonArray());
                insert(meals, where == 10 ? 0 : where == 9 ? meals.size() : Math.min(where, meals.size()), meal);
                renumber(diet);
            }
            u.done("setup_weekly_layout");
            return Json.obj("template_diets", u.templates);
        });
        Handlers.bridge("applyTemplateChanges", c -> {
            User u = c.user();
            JsonArray dates = new JsonArray();
            for (String date : new ArrayList<>(u.days.tailMap(LocalDate.now().toString()).keySet())) {
                if (!layout(u.days.get(date)).equals(layout(u.template(date).getAsJsonObject("diet")))) {
                    u.days.remove(date);
                    dates.add(date);
                }
            }
            return dates;
        });
    }

    /** Removes the objects whose resource_uri is in resource_uris_to_delete. */
    private static Object delete(JsonArray list, JsonObject data) {
        for (JsonElement uri : data.getAsJsonArray("resource_uris_to_delete")) {
            list.remove(Json.byUri(list, uri.getAsString()));
        }
        return null;
    }

    private static JsonObject featured(String[] f) {
        Foods foods = Backend.get().foods;
        JsonArray items = new JsonArray();
        for (JsonObject food : foods.recipes) {
            if (Json.bool(food, f[2])) {
                int units = food.get("default_units").getAsInt();
                items.add(Json.obj("id", items.size() + 1, "resource_uri", Json.uri("collectionfood", items.size() + 1), "amount", 1, "units", units, "food", food));
            }
        }
        int id = Arrays.asList(FEATURED).indexOf(f) + 1;
        return Json.obj("id", id, "resource_uri", Json.uri("foodcollection", id), "secret_url", "featured-" + f[2], "title", f[0], "description", f[1],
                "collection_image_url", "/site_media/collections/" + f[2] + ".jpg", "original_author", "mealapp", "user", JsonNull.INSTANCE,
                "num_foods", items.size(), "num_followers", 0, "is_featured", true, "is_curated", true, "is_public", true, "is_followed", false,
                "created", Backend.get().startedAt, "last_updated", Backend.get().startedAt, "foods", items);
    }

    /** A collection without its foods, as lists show it. */
    private static JsonObject preview(JsonObject collection) {
        JsonObject preview = collection.deepCopy();
        preview.addProperty("num_foods", collection.getAsJsonArray("foods").size());
        preview.remove("foods");
        return preview;
    }

    private static JsonObject collection(User u, String secretUrl) {
        for (String[] f : FEATURED) {
            if (("featured-" + f[2]).equals(secretUrl)) {
                return featured(f);
            }
        }
        for (JsonElement e : u.collections) {
            if (secretUrl.equals(Json.str(e.getAsJsonObject(), "secret_url"))) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no collection " + secretUrl);
    }

    /** A collection the user wrote; others' may not be changed. */
    private static JsonObject own(User u, String secretUrl) {
        JsonObject collection = collection(u, secretUrl);
        if (!u.username.equals(Json.str(collection, "original_author"))) {
            throw new IllegalArgumentException("not the author of " + secretUrl);
        }
        return collection;
    }

    /** Takes the leftovers form's values; start_day only counts when the pattern does not repeat. */
    private static JsonObject chainValues(JsonObject chain, JsonObject values) {
        for (String key : new String[]{"parent_meal_type", "child_meal_types", "days_to_save_leftovers", "number_dishes", "repeat"}) {
            chain.add(key, values.get(key));
        }
        chain.add("start_day", Json.bool(values, "repeat") || !values.has("start_day") ? JsonNull.INSTANCE : values.get("start_day"));
        return chain;
    }

    private static JsonObject templateDiet(User u, int index) {
        return u.templates.get(index).getAsJsonObject().getAsJsonObject("diet");
    }

    private static void insert(JsonArray meals, int index, JsonObject meal) {
        List<JsonElement> all = new ArrayList<>();
        meals.forEach(all::add);
        all.add(Math.min(index, all.size()), meal);
        while (meals.size() > 0) {
            meals.remove(0);
        }
        all.forEach(meals::add);
    }

    private static JsonObject renumber(JsonObject diet) {
        JsonArray meals = diet.getAsJsonArray("meals");
        for (int i = 0; i < meals.size(); i++) {
            meals.get(i).getAsJsonObject().addProperty("meal_number", i);
        }
        diet.addProperty("num_meals", meals.size());
        return diet;
    }

    /** What a day takes from its template: the meal types in order and the targets. */
    private static String layout(JsonObject diet) {
        StringBuilder layout = new StringBuilder(Json.str(diet.getAsJsonObject("nutrition_profile"), "resource_uri"));
        for (JsonElement meal : diet.getAsJsonArray("meals")) {
            layout.append(' ').append(Json.str(meal.getAsJsonObject().getAsJsonObject("meal_type"), "resource_uri"));
        }
        return layout.toString();
    }

    /**
     * The week's leftovers groups, day by day from Monday (array of days of arrays of meals, null for a meal in no group).
     * Each chain's parent meal makes leftovers that its child meals after it eat, as long as the leftovers keep
     * (days_to_save_leftovers) and for at most number_dishes child meals per child meal type; a repeating chain starts
     * again at the next parent meal after its group, one that does not repeat has one group from its start day.
     */
    private static JsonArray chainInfo(User u) {
        List<JsonArray> days = new ArrayList<>();
        List<JsonArray> slots = new ArrayList<>();
        // the week walked from the day after the shopping day (0 = Monday); 2024-01-01 was a Monday
        int first = ((int) Json.num(u.profile, "shopping_day", 6) + 1) % 7;
        for (int day = 0; day < 7; day++) {
            JsonArray meals = u.template(LocalDate.of(2024, 1, 1).plusDays((first + day) % 7).toString()).getAsJsonObject("diet").getAsJsonArray("meals");
            days.add(meals);
            JsonArray slot = new JsonArray();
            for (int m = 0; m < meals.size(); m++) {
                slot.add(JsonNull.INSTANCE);
            }
            slots.add(slot);
        }
        int group = 0;
        for (JsonElement e : u.leftoversChains) {
            JsonObject chain = e.getAsJsonObject();
            boolean repeat = Json.bool(chain, "repeat");
            int day = repeat ? 0 : (chain.get("start_day").getAsInt() - first + 7) % 7;
            int meal = 0;
            while (day < 7) {
                int[] parent = next(days, slots, day, meal, Json.str(chain, "parent_meal_type"));
                if (parent == null) {
                    break;
                }
                List<int[]> children = new ArrayList<>();
                Map<String, Integer> eaten = new HashMap<>();
                int[] at = {parent[0], parent[1] + 1};
                for (int[] child; (child = nextChild(days, slots, at, chain)) != null && child[0] - parent[0] <= Json.num(chain, "days_to_save_leftovers", 0); ) {
                    String type = typeOf(days, child);
                    int count = eaten.containsKey(type) ? eaten.get(type) : 0;
                    if (count < Json.num(chain, "number_dishes", 1)) {
                        children.add(child);
                        eaten.put(type, count + 1);
                    }
                    at = new int[]{child[0], child[1] + 1};
                }
                int[] last = parent;
                if (!children.isEmpty()) {
                    group++;
                    mark(slots, parent, group, chain, 0, true);
                    for (int i = 0; i < children.size(); i++) {
                        mark(slots, children.get(i), group, chain, i + 1, false);
                    }
                    last = children.get(children.size() - 1);
                }
                if (!repeat) {
                    break;
                }
                day = last[0];
                meal = last[1] + 1;
            }
        }
        JsonArray week = new JsonArray();
        for (int day = 0; day < 7; day++) {
            week.add(slots.get((day - first + 7) % 7));
        }
        return week;
    }

    private static int[] next(List<JsonArray> days, List<JsonArray> slots, int day, int meal, String type) {
        for (; day < 7; day++, meal = 0) {
            for (; meal < days.get(day).size(); meal++) {
                if (slots.get(day).get(meal).isJsonNull() && type.equals(typeOf(days, new int[]{day, meal}))) {
                    return new int[]{day, meal};
                }
            }
        }
        return null;
    }

    private static int[] nextChild(List<JsonArray> days, List<JsonArray> slots, int[] at, JsonObject chain) {
        for (int day = at[0], meal = at[1]; day < 7; day++, meal = 0) {
            for (; meal < days.get(day).size(); meal++) {
                for (JsonElement type : chain.getAsJsonArray("child_meal_types")) {
                    if (slots.get(day).get(meal).isJsonNull() && type.getAsString().equals(typeOf(days, new int[]{day, meal}))) {
                        return new int[]{day, meal};
                    }
                }
            }
        }
        return null;
    }

    private static String typeOf(List<JsonArray> days, int[] at) {
        return Json.str(days.get(at[0]).get(at[1]).getAsJsonObject().getAsJsonObject("meal_type"), "resource_uri");
    }

    private static void mark(List<JsonArray> slots, int[] at, int group, JsonObject chain, int order, boolean parent) {
        slots.get(at[0]).set(at[1], Json.obj("group_number", group, "chain_color_int", chain.get("chain_color_int"), "leftovers_order", order,
                "parent_leftovers_meal", parent, "child_leftovers_meal", !parent));
    }
}
