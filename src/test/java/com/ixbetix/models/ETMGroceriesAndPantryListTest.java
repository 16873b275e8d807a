/*
 * Drives the grocery and pantry lists against a signed-in user on Backend. It covers grouping
 * items by food category, deriving the grocery list from today's plan less the pantry, keeping
 * device moves on the server, and taking eaten meals out of the pantry. plannedUser sets the plan,
 * call runs a list request and waits for its callback, and names flattens a list into "name
 * amount" strings for comparison.
 */
package com.ixbetix.models;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_interfaces.GroceriesAndPantryCallback;
import com.ixbetix.libraries.WebViewJavascriptBridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.Backend;
import standin.Json;
import standin.Page;
import standin.Planner;
import standin.User;

/** The rules of the grocery list and the pantry, on the device and on the server. */
@RunWith(RobolectricTestRunner.class)
public class ETMGroceriesAndPantryListTest {
    @After
    public void newProcess() {
        Page.reset(); // Robolectric calls no @Resetter of a shadow named in robolectric.properties
    }

    @Test
    public void categoriesGoByFoodGroupAndOneThatEmptiesGoes() {
        // Food 2 is dairy and the other two are vegetables, so three items make two categories,
        // with dairy listed first although food 22 comes first in the JSON.
        String json = "[" + item(22, 1) + "," + item(2, 1) + "," + item(35, 1) + "]";
        ETMGroceryObjectList list = GsonHelper.fromJson(json, ETMGroceryObjectList.class);
        assertEquals(2, list.getNumberOfCategories());
        assertEquals(R.string.categoryDairy, list.getCategoryTitleId(0));
        assertEquals(R.string.categoryVegetables, list.getCategoryTitleId(1));
        assertEquals("Onion", list.getGroceryObjectFromCategoryWithIndex(1, 1).getFoodName());
        // Removing the only dairy item empties that category, so it is dropped and vegetables move
        // to index 0.
        list.removeGroceryItemFromCategoryWithIndex(0, 0);
        assertEquals(1, list.getNumberOfCategories());
        assertEquals(R.string.categoryVegetables, list.getCategoryTitleId(0));
    }

    @Test
    public void theListIsWhatThePlanNeedsInQuarterUnitsLessWhatThePantryHas() {
        // Breakfast needs 2 cups of milk, 2 bananas, 1 ounce of almonds and 1 cup of oats. Lunch
        // adds a banana and 100 g of milk, about 0.41 of a 244 g cup, so milk totals 2.41 and is
        // listed as 2.5 in quarter units.
        User u = plannedUser();
        // oatmeal (oats 1/2 cup, milk 1 cup, a banana, almonds 1/2 ounce a serving) for two, a banana and 100 g of milk
        assertEquals("[Milk, 2% fat 2.5, Banana 3.0, Almonds 1.0, Rolled oats 1.0]", sync().toString());
        // With 1 cup of milk and 3 bananas owned, milk drops to 1.5 and the banana, fully covered,
        // leaves the list.
        addToPantry(u, "/api/v1/food/2/", 1);
        addToPantry(u, "/api/v1/food/17/", 3);
        assertEquals("[Milk, 2% fat 1.5, Almonds 1.0, Rolled oats 1.0]", sync().toString());
    }

    @Test
    public void movesAndRemovalsOnTheDeviceAreTheServersToo() {
        plannedUser();
        sync();
        ETMGroceriesAndPantryList lists = ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList();
        // Indices are category, then position. Category 1 is the banana, then milk is the first
        // dairy item; milk goes back, and category 1, now almonds, is removed.
        lists.moveGroceryObjectFromGroceryToPantry(1, 0);
        lists.moveGroceryObjectFromGroceryToPantry(0, 0);
        lists.moveGroceryObjectFromPantryToGrocery(0, 0);
        lists.removeGroceryObjectFromGroceries(1, 0);
        List<String> groceries = names(lists.groceryList);
        List<String> pantry = names(lists.pantryList);
        assertEquals("[Milk, 2% fat 2.5, Rolled oats 1.0]", groceries.toString());
        assertEquals("[Banana 3.0]", pantry.toString());
        // Reading the lists back from the server and getting the same names shows each move and
        // the removal reached it.
        call(callback -> ETMGroceriesAndPantryList.downloadGroceriesAndPantry(callback));
        assertEquals(groceries, names(ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList().groceryList));
        assertEquals(pantry, names(ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList().pantryList));
    }

    @Test
    public void anEatenMealTakesWhatItUsedOutOfThePantryOnce() {
        User u = plannedUser();
        sync();
        ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList().moveAllFromGroceryToPantry();
        JsonArray meals = u.days.get(LocalDate.now().toString()).getAsJsonArray("meals");
        meals.get(1).getAsJsonObject().addProperty("eaten", true);
        // Eating lunch takes one banana and 100 g of milk: 2.5 less 100/244 of a cup leaves about
        // 2.09.
        call(callback -> ETMGroceriesAndPantryList.updateLastEatenFoods(callback));
        assertEquals("[Milk, 2% fat 2.09, Banana 2.0, Almonds 1.0, Rolled oats 1.0]", names(ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList().pantryList).toString());
        meals.get(0).getAsJsonObject().addProperty("eaten", true);
        // Breakfast then uses the last bananas, the almonds, the oats and 2 cups of milk, while
        // lunch, already counted, is not taken again, leaving 0.09 milk.
        call(callback -> ETMGroceriesAndPantryList.updateLastEatenFoods(callback));
        assertEquals("[Milk, 2% fat 0.09]", names(ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList().pantryList).toString());
    }

    /* Helpers */

    /** A premium user signed in, whose plan today is two servings of oatmeal for breakfast and a banana and 100 g of milk for lunch. */
    private static User plannedUser() {
        SignedIn.premiumUser();
        User u = Backend.get().users().get(0);
        // Every meal of today's plan is emptied first, so only the foods planned below count.
        JsonArray meals = u.days.get(LocalDate.now().toString()).getAsJsonArray("meals");
        for (JsonElement meal : meals) {
            meal.getAsJsonObject().add("foods", new JsonArray());
        }
        plan(meals.get(0), "/api/v1/recipe/101/", 2, 1);
        plan(meals.get(1), "/api/v1/food/17/", 1, 1);
        plan(meals.get(1), "/api/v1/food/2/", 1, 0); // one of its first weight, 100 g
        return u;
    }

    private static void plan(JsonElement meal, String food, double amount, int units) {
        // The entry Planner.item makes from the meal, the Backend food, the amount and the unit
        // index is appended to the meal's foods.
        meal.getAsJsonObject().getAsJsonArray("foods").add(Planner.item(meal.getAsJsonObject(), Backend.get().foods.food(food), amount, units));
    }

    private static void addToPantry(User u, String food, double amount) {
        JsonObject item = new JsonObject();
        item.addProperty("amount", amount);
        item.addProperty("units", 1);
        // Marked as owned, the item counts against the plan as pantry stock; units 1 matches the
        // cup used for milk in the plan.
        item.addProperty("owned", true);
        item.addProperty("food", food);
        JsonArray items = new JsonArray();
        items.add(item);
        // A one-element array lets the anonymous callback set the flag that the waiting lambda
        // reads, since captured locals must be effectively final.
        final boolean[] done = new boolean[1];
        AppHelpers.getSharedJSBridge().callHandler("addGroceryItemListV2", GsonHelper.fromJson(items.toString(), Object.class),
                new WebViewJavascriptBridge.WVJBResponseCallback() {
                    @Override
                    public void callback(String data) {
                        done[0] = true;
                    }
                });
        SignedIn.waitUntil(() -> done[0]);
    }

    /** Re-syncs the list to today, as the dates screen does. */
    private static List<String> sync() {
        // Both dates are now, so the list covers today only.
        call(callback -> ETMGroceriesAndPantryList.resetGroceriesAndPantry(new Date(), new Date(), callback));
        return names(ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList().groceryList);
    }

    private interface Request {
        void send(GroceriesAndPantryCallback callback);
    }

    private static void call(Request request) {
        final boolean[] done = new boolean[1];
        request.send(new GroceriesAndPantryCallback() {
            @Override
            public void success() {
                done[0] = true;
            }

            @Override
            public void failure(String errorMessage) {
                // A server error becomes an AssertionError instead of a success flag.
                throw new AssertionError(errorMessage);
            }
        });
        SignedIn.waitUntil(() -> done[0]);
    }

    /** "name amount" of the list's items, category by category. */
    private static List<String> names(ETMGroceryObjectList list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getNumberOfCategories(); i++) {
            for (ETMGroceryObject item : list.getGroceryObjectsAtIndex(i)) {
                names.add(item.getFoodName() + " " + item.getAmount());
            }
        }
        return names;
    }

    private static String item(int food, double amount) {
        // One grocery item whose id equals the food number, in one unit of the given amount, with
        // the Backend food object embedded.
        return Json.obj("id", food, "amount", amount, "units", 1, "food", Backend.get().foods.food("/api/v1/food/" + food + "/")).toString();
    }
}
