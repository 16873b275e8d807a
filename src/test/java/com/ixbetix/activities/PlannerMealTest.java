/*
 * Robolectric tests of what can be done to the meals and foods of today's plan: adding searched
 * foods, removing, swiping and dragging rows, recurring foods, the meal menu, alternatives,
 * nutrition details, serving amounts and meal notes. Each test acts through the planner's views or
 * adapter callbacks and then waits for the signed-in User's stored day to change. Meals are
 * addressed by index in the day's meals array through meal and firstFood, so the tests depend on
 * the meal order the day test asserts. When another activity is involved, the test starts it from
 * main's queued intent and hands its result back with receiveResult.
 */
package com.ixbetix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import android.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.alternative_meals.AlternativeMealsActivity;
import com.ixbetix.activities.food_details.MealFoodsDetailsActivity;
import com.ixbetix.activities.food_search.FoodSearchActivity;
import com.ixbetix.activities.food_search.FoodSearchTest;
import com.ixbetix.activities.meal_type.EditMealTypeActivity;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.activities.recurring_food.AddRecurringFoodActivity;
import com.ixbetix.models.ETMFoodInfoObject;
import com.ixbetix.models.ETMRecurringFood;
import com.ixbetix.models.ETMRecurringFoodsList;
import com.ixbetix.recyclerView_parts_advanced.adapters.meals.AbstractMealAdapter;
import com.ixbetix.recyclerView_parts_advanced.adapters.meals.BasePlannerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.Json;
import standin.Planner;
import standin.User;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class PlannerMealTest {
    @Test
    public void foodsFromSearchGoIntoTheMealsTapped() {
        Activity main = SignedIn.freeUser();
        main.findViewById(R.id.plannerSearchFoods).performClick();
        // Only peeked, so the started intent stays queued for SignedIn.next. Its intent is reused
        // later to deliver the search's result to main.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        FoodSearchActivity search = SignedIn.next(main, FoodSearchActivity.class);
        // the default results come first; a later answer would replace a search's results
        SignedIn.waitUntil(() -> !FoodSearchTest.texts(search, R.id.filterTitle).isEmpty());
        // Each food is searched by its first four characters, "Appl" and "Milk". The test waits
        // until a visible result with the exact full name appears, then adds it.
        for (String food : Arrays.asList("Apple", "Milk, 2% fat")) {
            SearchView query = search.findViewById(R.id.searchView);
            query.requestFocus();
            query.setQuery(food.substring(0, 4), true);
            SignedIn.waitUntil(() -> foodResult(search.getWindow().getDecorView(), food) != null);
            foodResult(search.getWindow().getDecorView(), food).findViewById(R.id.addFoodButton).performClick();
        }
        search.findViewById(R.id.selectedFoodsButton).performClick();
        // Robolectric delivers no activity result by itself, so the search's result code and
        // intent are passed to main by hand.
        shadowOf(main).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        SignedIn.waitUntil(() -> true);
        // After the search returns, the first selected food is offered for placing, and it goes
        // into the meal whose row is tapped next.
        assertEquals("Apple", ((TextView) main.findViewById(R.id.foodToAddName)).getText().toString());

        // Tapping Lunch places Apple, which brings Milk up as the next food to place. Tapping
        // Snack places Milk, and the instructions then hide.
        PlannerScreen.row(main, "Lunch").findViewById(R.id.mealSwipeRow).performClick();
        SignedIn.waitUntil(() -> "Milk, 2% fat".contentEquals(((TextView) main.findViewById(R.id.foodToAddName)).getText()));
        PlannerScreen.row(main, "Snack").findViewById(R.id.mealSwipeRow).performClick();
        SignedIn.waitUntil(() -> !PlannerScreen.shown(main, R.id.addFoodInstructions));
        // Lunch and Snack are meals 1 and 3 of the day, so each placed food must lead the foods of
        // that meal.
        assertEquals("Apple", firstFood(meal(SignedIn.current(), 1)));
        assertEquals("Milk, 2% fat", firstFood(meal(SignedIn.current(), 3)));
        assertTrue(PlannerScreen.texts(main, R.id.rowItemName).containsAll(Arrays.asList("Apple", "Milk, 2% fat")));
    }

    @Test
    public void foodsOfTheDayAreDeletedRefreshedAndMoved() {
        Activity main = SignedIn.freeUser();
        User u = SignedIn.current();
        String breakfast = firstFood(meal(u, 0));
        String lunch = firstFood(meal(u, 1));
        String dinner = firstFood(meal(u, 2));

        // Removing breakfast's only shown food must leave meal 0 with no foods at all.
        PlannerScreen.row(main, breakfast).findViewById(R.id.removeFoodButton).performClick();
        SignedIn.waitUntil(() -> meal(u, 0).size() == 0);
        assertFalse(PlannerScreen.texts(main, R.id.rowItemName).contains(breakfast));

        View lunchRow = PlannerScreen.row(main, lunch);
        RecyclerView.ViewHolder holder = PlannerScreen.list(main).getChildViewHolder(lunchRow);
        // The adapter's swipe callback is called directly with the row's holder and position
        // instead of through a gesture. The lunch food must then be replaced by another, which
        // also shows in the rows.
        PlannerScreen.adapter(main).onSwipeItem(holder, holder.getAdapterPosition(), 4);
        SignedIn.waitUntil(() -> !firstFood(meal(u, 1)).equals(lunch));
        assertTrue(PlannerScreen.texts(main, R.id.rowItemName).contains(firstFood(meal(u, 1))));

        BasePlannerAdapter adapter = (BasePlannerAdapter) PlannerScreen.adapter(main);
        holder = PlannerScreen.list(main).getChildViewHolder(PlannerScreen.row(main, dinner));
        int from = holder.getAdapterPosition();
        int snackHeader = PlannerScreen.list(main).getChildViewHolder(PlannerScreen.row(main, "Snack")).getAdapterPosition();
        // A drag is simulated by calling onMoveItem and then onItemDrop, with the Snack header's
        // position as the target. The dinner food must end up first in meal 3.
        adapter.onMoveItem(from, snackHeader);
        adapter.onItemDrop(from, snackHeader, holder);
        SignedIn.waitUntil(() -> firstFood(meal(u, 3)).equals(dinner));
    }

    @Test
    public void aRecurringFoodHasItsButtonInTheDay() {
        Activity main = SignedIn.freeUser();
        User u = SignedIn.current();
        JsonObject item = meal(u, 0).get(0).getAsJsonObject();
        String mealType = u.days.get(LocalDate.now().toString()).getAsJsonArray("meals").get(0).getAsJsonObject().getAsJsonObject("meal_type").get("resource_uri").getAsString();
        // A one-element array lets the anonymous callback set the flag, because a captured local
        // must be effectively final.
        boolean[] made = new boolean[1];
        ETMRecurringFoodsList.createRecurringFood(mealType, 1, 1, 1, GsonHelper.fromJson(item.get("food").toString(), ETMFoodInfoObject.class),
                new ETMRecurringFoodsList.CreateRecurringFoodCallback() {
                    @Override
                    public void success(ETMRecurringFood recurringFood) {
                        made[0] = true;
                    }

                    @Override
                    public void failure() {
                    }
                }, main);
        SignedIn.waitUntil(() -> made[0]);
        // Switching tabs away and back makes the day's rows bind again now that the recurring food
        // exists, so its recur button can show.
        PlannerScreen.tab(main, 4);
        PlannerScreen.tab(main, 6);
        View recur = PlannerScreen.row(main, firstFood(meal(u, 0))).findViewById(R.id.rowItemRecurButton);
        assertTrue(recur.isShown());
        recur.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AddRecurringFoodActivity.class.getName(), started.getComponent().getClassName());
        // The recurring-food screen must be opened for the meal type of meal 0, passed as the
        // mealTypeResourceUri extra.
        assertEquals(mealType, started.getStringExtra("mealTypeResourceUri"));
    }

    @Test
    public void mealMenuRefreshesRatesMarksEatenAndOpensStatsAndMealType() throws Exception {
        Activity main = SignedIn.freeUser();
        User u = SignedIn.current();
        // A string snapshot of lunch's foods, so any change made by the refresh can be detected.
        String lunch = meal(u, 1).toString();
        String dietUri = u.days.get(LocalDate.now().toString()).get("resource_uri").getAsString();

        mealMenu(main, "Lunch", R.id.mealRefresh);
        SignedIn.waitUntil(() -> !meal(u, 1).toString().equals(lunch));
        assertTrue(PlannerScreen.texts(main, R.id.rowItemName).contains(firstFood(meal(u, 1))));

        mealMenu(main, "Lunch", R.id.mealThumbsUp);
        mealMenu(main, "Dinner", R.id.mealThumbsDown);
        // Ratings are keyed by the day's resource_uri plus "#" and the meal index. Thumbs up on
        // Lunch stores 2 under "#1", and thumbs down on Dinner stores 1 under "#2".
        SignedIn.waitUntil(() -> u.mealRatings.size() == 2);
        assertEquals(2, (int) u.mealRatings.get(dietUri + "#1"));
        assertEquals(1, (int) u.mealRatings.get(dietUri + "#2"));

        // Tapping Dinner's checkmark must set the eaten flag of meal 2 in the stored day.
        PlannerScreen.row(main, "Dinner").findViewById(R.id.mealRowCheckmark).performClick();
        SignedIn.waitUntil(() -> meal(u, 2) != null && u.days.get(LocalDate.now().toString()).getAsJsonArray("meals").get(2).getAsJsonObject().get("eaten").getAsBoolean());

        mealMenu(main, "Dinner", R.id.mealChangeMealType);
        assertEquals(EditMealTypeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        mealMenu(main, "Dinner", R.id.mealViewStats);
        SignedIn.next(main, FullDietStatsActivity.class);
    }

    @Test
    public void aMealIsSwappedForAnAlternative() throws Exception {
        Activity main = SignedIn.freeUser();
        User u = SignedIn.current();
        mealMenu(main, "Dinner", R.id.mealViewAlternatives);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric's buildActivity(...).setup() creates, starts and resumes the alternatives
        // screen from the intent main queued for a result.
        AlternativeMealsActivity alternatives = org.robolectric.Robolectric.buildActivity(AlternativeMealsActivity.class, started.intent).setup().get();
        SignedIn.waitUntil(() -> alternatives.findViewById(R.id.alternativeMealSwapButton) != null);
        // More than one alternative makes picking the first a real choice. Its id must then become
        // the id of meal 2, Dinner.
        assertTrue(u.alternativeMeals.size() > 1);
        JsonObject chosen = u.alternativeMeals.get(0).getAsJsonObject();
        alternatives.findViewById(R.id.alternativeMealSwapButton).performClick();
        SignedIn.waitUntil(alternatives::isFinishing);
        // The swap result is handed back to main by hand before the stored day and the rows are
        // checked.
        shadowOf(main).receiveResult(started.intent, shadowOf(alternatives).getResultCode(), shadowOf(alternatives).getResultIntent());
        SignedIn.waitUntil(() -> true);
        assertEquals(chosen.get("id"), u.days.get(LocalDate.now().toString()).getAsJsonArray("meals").get(2).getAsJsonObject().get("id"));
        assertTrue(PlannerScreen.texts(main, R.id.rowItemName).contains(firstFood(meal(u, 2))));
    }

    @Test
    public void theFullNutritionOfTheDayIsShown() {
        Activity main = SignedIn.freeUser();
        PlannerScreen.row(main, "Full nutrition details").findViewById(R.id.fullNutritionDetails).performClick();
        FullDietStatsActivity stats = SignedIn.next(main, FullDietStatsActivity.class);
        // The calorie total shown in main's header must appear among every text of the stats
        // window, gathered by texts. The price estimate must be in dollars.
        String calories = ((TextView) main.findViewById(R.id.dietCaloriesNumber)).getText().toString();
        assertTrue(texts(stats.getWindow().getDecorView()).contains(calories));
        assertTrue(((TextView) stats.findViewById(R.id.basicFoodPriceEstimate)).getText().toString().startsWith("$"));
    }

    @Test
    public void amountsOfTheFoodsOfAMealAreChanged() {
        Activity main = SignedIn.freeUser();
        User u = SignedIn.current();
        int number = 0;
        // Finds the first meal with at least two foods. If no meal has two, the index runs past
        // the meals array and JsonArray.get throws.
        while (meal(u, number).size() < 2) {
            number++;
        }
        JsonArray foods = meal(u, number);
        double first = foods.get(0).getAsJsonObject().get("amount").getAsDouble();
        double second = foods.get(1).getAsJsonObject().get("amount").getAsDouble();
        PlannerScreen.row(main, firstFood(foods)).findViewById(R.id.foodSwipeRow).performClick();
        MealFoodsDetailsActivity details = SignedIn.next(main, MealFoodsDetailsActivity.class);
        ViewPager pager = details.findViewById(R.id.foodPager);
        // Plus on the first food's page and minus on the second's each change the amount by 0.5,
        // for example 1.0 and 2.0 become 1.5 and 1.5. The stored JsonArray is read again after the
        // change.
        pager.getChildAt(0).findViewById(R.id.servingSizeIncreaseButton).performClick();
        pager.setCurrentItem(1);
        // The second page's view has to exist among the pager's children before its decrease
        // button can be found.
        SignedIn.waitUntil(() -> pager.getChildCount() > 1);
        pager.getChildAt(1).findViewById(R.id.servingSizeDecreaseButton).performClick();
        SignedIn.waitUntil(() -> foods.get(1).getAsJsonObject().get("amount").getAsDouble() != second);
        assertEquals(first + 0.5, foods.get(0).getAsJsonObject().get("amount").getAsDouble(), 1e-9);
        assertEquals(second - 0.5, foods.get(1).getAsJsonObject().get("amount").getAsDouble(), 1e-9);
    }

    @Test
    public void aMealWithANoteShowsItInARowWithAnIdOfItsOwn() {
        User u = SignedIn.newUser(false);
        // The note is added to meal 0 of a day made before sign-in, so the planner's first load
        // already includes it.
        JsonObject day = Planner.newDay(u, LocalDate.now().toString(), true);
        day.getAsJsonArray("meals").get(0).getAsJsonObject().add("meal_note", Json.obj("id", 1, "text", "Eat slowly"));
        Activity main = SignedIn.signIn(u);
        assertEquals(Arrays.asList("Eat slowly"), PlannerScreen.texts(main, R.id.noteText));
        AbstractMealAdapter adapter = PlannerScreen.adapter(main);
        // Gathering every adapter item id into a set. Equal sizes mean no two rows, the note row
        // included, share a stable id.
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItemId(i));
        }
        assertEquals(adapter.getItemCount(), ids.size());
    }

    /**
     * Depth-first search of a view tree for a shown foodResultContainer whose foodResultName text
     * is exactly the given name. It returns the first match in pre-order, or null when none is
     * found.
     */
    private static View foodResult(View v, String name) {
        if (v.getId() == R.id.foodResultContainer && v.isShown() && name.contentEquals(((TextView) v.findViewById(R.id.foodResultName)).getText())) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = foodResult(((android.view.ViewGroup) v).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens the overflow menu of the row found by the meal's text, then picks the item with the
     * given id through PlannerScreen.popupItem, whose checked exception is passed on.
     */
    private static void mealMenu(Activity main, String meal, int item) throws Exception {
        PlannerScreen.row(main, meal).findViewById(R.id.mealMenuButton).performClick();
        PlannerScreen.popupItem(item);
    }

    /**
     * Today's foods for the meal at the given index in the day's meals array. Meal 1 is Lunch, 2
     * Dinner and 3 Snack in the default day, as the assertions above show.
     */
    static JsonArray meal(User u, int number) {
        return u.days.get(LocalDate.now().toString()).getAsJsonArray("meals").get(number).getAsJsonObject().getAsJsonArray("foods");
    }

    /**
     * Name of a meal's first food. On an empty meal, JsonArray.get(0) throws an
     * IndexOutOfBoundsException.
     */
    static String firstFood(JsonArray foods) {
        return foods.get(0).getAsJsonObject().getAsJsonObject("food").get("food_name").getAsString();
    }

    /**
     * Collects the text of every TextView in a view tree, the view itself before its children, in
     * pre-order.
     */
    private static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            texts.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return texts;
    }
}
