/*
 * A Robolectric test of creating a custom food from the food search screen. The negative button of
 * the create dialog leads to the basic-food form. Saving it empty must list every required field,
 * and saving it filled must store the food on the signed-in user. The create screen's result is
 * then handed back to search, which must show the new food.
 */
package com.ixbetix.activities.create_food_recipe;

import static com.ixbetix.activities.food_search.FoodSearchTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.ixbetix.Forms;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.food_search.FoodSearchActivity;
import com.ixbetix.activities.food_search.FoodSearchTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.User;

@RunWith(RobolectricTestRunner.class)
public class CreateBasicFoodTest {
    @Test
    public void createsACustomFoodFromSearchAfterTheFormAsksForItsName() {
        FoodSearchActivity search = FoodSearchTest.open();
        User u = SignedIn.current();
        shadowOf(search).clickMenuItem(R.id.actionCreate);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CreateBasicFoodActivity create = SignedIn.next(search, CreateBasicFoodActivity.class);
        ListView form = create.findViewById(R.id.list);

        Forms.tap(form, "saveButton");
        // One toast lists every missing required field, one per line, in form order.
        assertEquals("Name is required\nCalories is required\nCarbs is required\nFats is required\nProtein is required", ShadowToast.getTextOfLatestToast());
        Forms.type(form, "foodName", "Granola bar");
        Forms.type(form, "calories", "450");
        Forms.type(form, "carbs", "64");
        Forms.type(form, "fats", "18");
        Forms.type(form, "proteins", "9");
        Forms.type(form, "price", "1.5");
        Forms.tap(form, "saveButton");
        // The screen finishes after a successful save, so waiting for that lets the assertions
        // read the stored food.
        SignedIn.waitUntil(create::isFinishing);
        assertEquals(1, u.customFoods.size());
        JsonObject food = u.customFoods.get(0).getAsJsonObject();
        assertEquals("Granola bar", food.get("food_name").getAsString());
        assertEquals(450, food.getAsJsonObject("nutrition").get("calories").getAsDouble(), 0);
        assertEquals("f", food.get("model").getAsString());

        // Robolectric does not pass activity results between screens by itself, so the create
        // screen's result code and intent are fed to search by hand.
        shadowOf(search).receiveResult(create.getIntent(), shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        SignedIn.waitUntil(() -> texts(search, R.id.foodResultName).contains("Granola bar"));
    }
}
