/*
 * A Robolectric test of building a recipe from the food search screen. The positive button of the
 * create dialog opens the recipe form, and saving with only a name must show the no-ingredients
 * error. Two ingredients are then picked in a second search screen whose result is handed back to
 * the form by hand. Servings and one direction are then filled in, and the recipe is saved. The
 * test checks the stored name, ingredient count, direction text and calories, and that the first
 * search screen lists the recipe.
 */
package com.ixbetix.activities.create_food_recipe;

import static com.ixbetix.activities.food_search.FoodSearchTest.row;
import static com.ixbetix.activities.food_search.FoodSearchTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.ixbetix.Forms;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.food_search.FoodSearchActivity;
import com.ixbetix.activities.food_search.FoodSearchTest;
import com.google.gson.JsonObject;
import com.quemb.qmbform.descriptor.RowDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.User;

@RunWith(RobolectricTestRunner.class)
public class CreateRecipeTest {
    @Test
    public void createsARecipeOfFoodsFromSearchWithDirectionsAfterTheFormAsksForIngredients() {
        FoodSearchActivity search = FoodSearchTest.open();
        User u = SignedIn.current();
        shadowOf(search).clickMenuItem(R.id.actionCreate);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CreateRecipeActivity create = SignedIn.next(search, CreateRecipeActivity.class);
        ListView form = create.findViewById(R.id.list);
        Forms.type(form, "foodName", "Eggs in milk");
        Forms.tap(form, "saveRecipe");
        assertEquals(create.getString(R.string.recipeMustHaveIngredientsError), ShadowToast.getTextOfLatestToast());

        Forms.tap(form, "addIngredient");
        FoodSearchActivity ingredients = SignedIn.next(create, FoodSearchActivity.class);
        // Waits until the ingredient search screen has bound its filter titles before searching.
        SignedIn.waitUntil(() -> !texts(ingredients, R.id.filterTitle).isEmpty());
        FoodSearchTest.search(ingredients, "egg");
        // Each food is added with its row's add button; the second search replaces the results,
        // yet both picks end up in the recipe, as the ingredient count shows.
        row(ingredients, "Egg, whole, boiled").findViewById(R.id.addFoodButton).performClick();
        FoodSearchTest.search(ingredients, "milk");
        row(ingredients, "Milk, 2% fat").findViewById(R.id.addFoodButton).performClick();
        ingredients.findViewById(R.id.selectedFoodsButton).performClick();
        // Robolectric does not pass the picker's result back by itself, so its result code and
        // intent are delivered to the form by hand.
        shadowOf(create).receiveResult(ingredients.getIntent(), shadowOf(ingredients).getResultCode(), shadowOf(ingredients).getResultIntent());

        Forms.type(form, "number_servings", "2");
        Forms.tap(form, "directionsButton");
        // Walks the form adapter's items for rows of type direction and fills each one; its view
        // is built with getView so the row need not be laid out.
        for (int i = 0; i < form.getAdapter().getCount(); i++) {
            Object item = form.getAdapter().getItem(i);
            if (item instanceof RowDescriptor && "direction".equals(((RowDescriptor<?>) item).getRowType())) {
                EditText field = form.getAdapter().getView(i, null, form).findViewById(R.id.editText);
                field.setText("Warm the milk and slice the eggs into it.");
                // Firing the focus listener with false hands the text to the form, as when the
                // field loses focus.
                field.getOnFocusChangeListener().onFocusChange(field, false);
            }
        }
        Forms.tap(form, "saveRecipe");
        SignedIn.waitUntil(create::isFinishing);
        JsonObject recipe = u.customRecipes.get(0).getAsJsonObject();
        assertEquals("Eggs in milk", recipe.get("food_name").getAsString());
        assertEquals(2, recipe.getAsJsonArray("ingredients").size());
        assertEquals("Warm the milk and slice the eggs into it.", recipe.getAsJsonArray("directions").get(0).getAsJsonObject().get("text").getAsString());
        // one large egg (50 g, 71.5 kcal) and one cup of milk (244 g, 122 kcal) over their 294 g
        assertEquals(65.8, recipe.getAsJsonObject("nutrition").get("calories").getAsDouble(), 0.001);

        // The recipe's result goes back to the first search screen the same way.
        shadowOf(search).receiveResult(create.getIntent(), shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        SignedIn.waitUntil(() -> texts(search, R.id.foodResultName).contains("Eggs in milk"));
    }
}
