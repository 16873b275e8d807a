/*
 * Robolectric tests of the recipe details screen, reached from search and from a planned meal.
 * They check ingredient and direction texts, how the serving spinner scales amounts and calories,
 * and that Personalize opens CreateRecipeActivity, which saves a custom recipe based on the shown
 * one. In the planner case, the result is handed back to the details screen, and the test checks
 * that both the server's plan and the local calendar diet now use the custom recipe.
 */
package com.ixbetix.activities.food_details;

import static com.ixbetix.activities.food_search.FoodSearchTest.row;
import static com.ixbetix.activities.food_search.FoodSearchTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbetix.Forms;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.PlannerScreen;
import com.ixbetix.activities.create_food_recipe.CreateRecipeActivity;
import com.ixbetix.activities.food_search.FoodSearchActivity;
import com.ixbetix.activities.food_search.FoodSearchTest;
import com.ixbetix.models.ETMCalendarDietList;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Date;

import standin.Backend;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class RecipeDetailsTest {
    @Test
    public void showsIngredientsAndDirectionsScalesServingsAndPersonalizes() {
        FoodSearchActivity search = FoodSearchTest.open();
        User u = SignedIn.current();
        FoodSearchTest.search(search, "chili");
        row(search, "Turkey chili").performClick();
        RecipeDetailsActivity details = SignedIn.next(search, RecipeDetailsActivity.class);
        // Ingredients load after the screen opens, so their names are awaited before reading any
        // text.
        SignedIn.waitUntil(() -> !texts(details, R.id.foodDetailsIngredientName).isEmpty());
        assertEquals("[Ground turkey, cooked, Black beans, cooked, Tomato, Onion, Red bell pepper, Olive oil]", texts(details, R.id.foodDetailsIngredientName).toString());
        // Amounts for one serving, next to the 413 kcal total.
        assertEquals("[1 serving, 0.5 cup, 1 medium, 0.25 medium, 0.25 medium, 0.25 tbsp] [413]", texts(details, R.id.foodDetailIngredientAmountText) + " " + texts(details, R.id.dietCaloriesNumber));
        assertEquals(2, texts(details, R.id.foodDetailDirectionString).size());
        Spinner servings = details.findViewById(R.id.recipeDetailServingSpinner);
        // The spinner's last entry is 4 servings; every amount is multiplied by 4 (0.5 cup → 2
        // cup, 0.25 medium → 1 medium), and calories reach 1653, about 4 × 413, since 413 is
        // itself a rounded figure.
        servings.setSelection(servings.getCount() - 1);
        SignedIn.waitUntil(() -> texts(details, R.id.dietCaloriesNumber).contains("1653"));
        assertEquals("[4 servings, 2 cup, 4 medium, 1 medium, 1 medium, 1 tbsp]", texts(details, R.id.foodDetailIngredientAmountText).toString());

        details.findViewById(R.id.recipeDetailPersonalizeButton).performClick();
        CreateRecipeActivity personalize = SignedIn.next(details, CreateRecipeActivity.class);
        // Saving with no edits must create a custom recipe whose base_food_id is 107, with the
        // same 6 ingredients and calories as recipe 107 on the server.
        shadowOf(personalize).clickMenuItem(R.id.action_save);
        SignedIn.waitUntil(personalize::isFinishing);
        JsonObject mine = u.customRecipes.get(0).getAsJsonObject();
        assertEquals(107, mine.get("base_food_id").getAsInt());
        assertEquals(6, mine.getAsJsonArray("ingredients").size());
        assertEquals(Backend.get().foods.food("/api/v1/recipe/107/").getAsJsonObject("nutrition").get("calories"), mine.getAsJsonObject("nutrition").get("calories"));
    }

    @Test
    public void aRecipeOfAPlannedMealIsPersonalizedAndTheMealTakesIt() {
        Activity main = SignedIn.freeUser();
        User u = SignedIn.current();
        // The first food of today's first meal is taken, and the wait for ingredient names below
        // relies on it being a recipe.
        JsonArray foods = u.days.get(LocalDate.now().toString()).getAsJsonArray("meals").get(0).getAsJsonObject().getAsJsonArray("foods");
        String name = foods.get(0).getAsJsonObject().getAsJsonObject("food").get("food_name").getAsString();
        PlannerScreen.row(main, name).findViewById(R.id.foodSwipeRow).performClick();
        MealFoodsDetailsActivity details = SignedIn.next(main, MealFoodsDetailsActivity.class);
        SignedIn.waitUntil(() -> !texts(details, R.id.foodDetailsIngredientName).isEmpty());

        FoodDetailsTest.page(details).findViewById(R.id.recipeDetailPersonalizeButton).performClick();
        CreateRecipeActivity personalize = SignedIn.next(details, CreateRecipeActivity.class);
        // The personalized copy is renamed so the action bar title can show the swap.
        Forms.type(personalize.findViewById(R.id.list), "foodName", name + ", mine");
        shadowOf(personalize).clickMenuItem(R.id.action_save);
        SignedIn.waitUntil(personalize::isFinishing);
        // The save result is handed back to the details screen, which replaces the meal's food
        // with the new recipe.
        shadowOf(details).receiveResult(personalize.getIntent(), shadowOf(personalize).getResultCode(), shadowOf(personalize).getResultIntent());
        String mine = u.customRecipes.get(0).getAsJsonObject().get("resource_uri").getAsString();
        // The swap is done once the plan's first food on the server has the custom recipe's URI;
        // the last check also requires that URI in the locally cached calendar diet for today.
        SignedIn.waitUntil(() -> mine.equals(foods.get(0).getAsJsonObject().getAsJsonObject("food").get("resource_uri").getAsString()));
        assertEquals(name + ", mine", ((TextView) details.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString());
        assertEquals(mine, ETMCalendarDietList.retrieveCalendarDiet(new Date()).diet.getMealAtIndex(0).getFoodAtIndex(0).food.resourceUri);
    }
}
