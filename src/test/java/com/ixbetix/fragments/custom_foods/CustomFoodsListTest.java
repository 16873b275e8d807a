/*
 * Seeds the signed-in user's custom foods and recipe in Backend, opens the custom foods drawer
 * screen, then edits one food through CreateBasicFoodActivity and deletes two entries chosen in a
 * multi-select. Backend and the list are checked after each step.
 */
package com.ixbetix.fragments.custom_foods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixbetix.Forms;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.create_food_recipe.CreateBasicFoodActivity;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class CustomFoodsListTest {
    /** A food of the data file as the user's own, under another name and id. */
    private static JsonObject own(JsonObject food, String kind, int id, String name) {
        // A deep copy keeps the seeded entry apart from the data file's object; new id, uri and
        // name make it a distinct food.
        JsonObject copy = food.deepCopy();
        copy.addProperty("id", id);
        // Gives the uri the list is tapped by, for example food 5001 becomes /api/v1/food/5001/.
        copy.addProperty("resource_uri", "/api/v1/" + kind + "/" + id + "/");
        copy.addProperty("food_name", name);
        return copy;
    }

    @Test
    public void listsEditsAndDeletesMyFoodsAndRecipes() {
        Activity main = SignedIn.freeUser();
        User u = SignedIn.current();
        u.customFoods.add(own(Backend.get().foods.food("/api/v1/food/4/"), "food", 5001, "My cheese"));
        u.customFoods.add(own(Backend.get().foods.food("/api/v1/food/5/"), "food", 5002, "My butter"));
        u.customRecipes.add(own(Backend.get().foods.food("/api/v1/recipe/101/"), "recipe", 5003, "My oatmeal"));
        ConcreteDrawerActivity screen = SignedIn.drawer(main, R.id.drawerCustomRecipesFoods, ConcreteDrawerActivity.class);
        ListView list = screen.findViewById(R.id.list);
        // The three seeded entries yield 5 rows; waiting for that count means all have loaded
        // before rows are tapped by uri.
        SignedIn.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);

        Forms.tap(list, "/api/v1/food/5001/");
        Intent editing = shadowOf(screen).getNextStartedActivity();
        CreateBasicFoodActivity edit = Robolectric.buildActivity(CreateBasicFoodActivity.class, editing).setup().get();
        ListView form = edit.findViewById(R.id.list);
        Forms.type(form, "foodName", "Aged cheddar");
        Forms.tap(form, "saveButton");
        SignedIn.waitUntil(edit::isFinishing);
        // Backend already holds the new name before the list receives the edit's result.
        assertEquals("Aged cheddar", u.customFoods.get(0).getAsJsonObject().get("food_name").getAsString());
        shadowOf(screen).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // Long-pressing row 1 enters the mode in which the following taps mark rows for deletion.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        Forms.tap(list, "/api/v1/food/5001/");
        Forms.tap(list, "/api/v1/recipe/5003/");
        SignedIn.actionItem(screen, R.id.action_delete);
        SignedIn.waitUntil(() -> u.customFoods.size() == 1 && u.customRecipes.size() == 0);
        assertEquals("My butter", u.customFoods.get(0).getAsJsonObject().get("food_name").getAsString());
        // Deleting two entries takes the list from 5 rows to 3.
        assertEquals(3, list.getAdapter().getCount());
    }
}
