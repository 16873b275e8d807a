/*
 * Robolectric tests that drive the food detail screens through clicks and check both the texts on
 * screen and the records kept by Backend and the signed-in User. Each test reaches a details
 * screen from search (using FoodSearchTest's helpers) or from the planner row of a meal food.
 * Values load asynchronously, so every check of them waits in SignedIn.waitUntil. When a screen
 * finishes, the test hands its result code and intent to the calling activity with receiveResult.
 * eggDetails and cropAndUpload hold the shared steps of the two photo tests, and page is also used
 * by RecipeDetailsTest to reach the shown pager page.
 */
package com.ixbetix.activities.food_details;

import static com.ixbetix.activities.food_search.FoodSearchTest.row;
import static com.ixbetix.activities.food_search.FoodSearchTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbetix.Forms;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.PlannerScreen;
import com.ixbetix.activities.food_search.FoodSearchActivity;
import com.ixbetix.activities.food_search.FoodSearchTest;
import com.ixbetix.activities.recurring_food.AddRecurringFoodActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.CropImageActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.LocalDate;

import standin.Backend;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class FoodDetailsTest {
    @Test
    public void showsAFoodsAmountNutritionAndPriceAndTakesFavouriteThumbsAndSelection() {
        FoodSearchActivity search = FoodSearchTest.open();
        User u = SignedIn.current();
        FoodSearchTest.search(search, "egg");
        row(search, "Egg, whole, boiled").performClick();
        BasicFoodDetailsActivity details = SignedIn.next(search, BasicFoodDetailsActivity.class);
        // The detail numbers arrive after the screen opens, so texts stays empty until then and
        // reading earlier would compare against nothing.
        SignedIn.waitUntil(() -> !texts(details, R.id.dietCaloriesNumber).isEmpty());
        // texts returns a list per id, so each value prints in brackets, and the three lists are
        // joined to check amount, calories and price together for one serving.
        assertEquals("[1] [71.5] [$0.30]", texts(details, R.id.servingAmountText) + " " + texts(details, R.id.dietCaloriesNumber) + " " + texts(details, R.id.basicFoodPriceEstimate));
        assertTrue(texts(details, R.id.nutritionItemTitleAndAmount).contains("Protein 6.3g"));

        // One press takes the amount from 1 to 1.5, and everything scales by that factor: 71.5 ×
        // 1.5 = 107.25 shown as 107, and $0.30 × 1.5 = $0.45.
        details.findViewById(R.id.servingSizeIncreaseButton).performClick();
        SignedIn.waitUntil(() -> texts(details, R.id.nutritionItemTitleAndAmount).contains("Protein 9.4g"));
        assertEquals("[1.5] [107] [$0.45]", texts(details, R.id.servingAmountText) + " " + texts(details, R.id.dietCaloriesNumber) + " " + texts(details, R.id.basicFoodPriceEstimate));
        ((Spinner) details.findViewById(R.id.servingSizeUnitsSpinner)).setSelection(0);
        // Changing the unit converts the amount text (it comes to contain 75), but the quantity of
        // food is the same, so calories must stay at 107.
        SignedIn.waitUntil(() -> texts(details, R.id.servingAmountText).contains("75"));
        assertEquals("[107]", texts(details, R.id.dietCaloriesNumber).toString());

        details.findViewById(R.id.foodDetailFavoriteButton).performClick();
        details.findViewById(R.id.foodDetailThumbsUpButton).performClick();
        // Favourite and rating are saved by separate requests, so the wait needs both the
        // favourite list and the rating keyed by the food's URI.
        SignedIn.waitUntil(() -> u.favorites.size() == 1 && u.foodRatings.containsKey("/api/v1/food/1/"));
        // A thumbs-up is stored as rating 2; after thumbs-down below it becomes 1, and the second
        // favourite press removes the favourite again.
        assertEquals(2, u.foodRatings.get("/api/v1/food/1/").get("rating").getAsInt());
        details.findViewById(R.id.foodDetailThumbsDownButton).performClick();
        details.findViewById(R.id.foodDetailFavoriteButton).performClick();
        SignedIn.waitUntil(() -> u.favorites.size() == 0);
        assertEquals(1, u.foodRatings.get("/api/v1/food/1/").get("rating").getAsInt());

        shadowOf(details).clickMenuItem(R.id.shareFood);
        // Sharing starts a chooser, and the real share intent travels inside it as EXTRA_INTENT.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The regex keeps only the part between "/food/view/" and the last slash, which must be
        // the food's slug on the server.
        assertEquals(Backend.get().foods.food("/api/v1/food/1/").get("slug").getAsString(), share.getStringExtra(Intent.EXTRA_TEXT).replaceAll(".*/food/view/(.*)/", "$1"));

        details.findViewById(R.id.foodDetailAddFoodButton).performClick();
        details.finish();
        // The finished details screen's result is passed back by hand so search can count the
        // picked food.
        shadowOf(search).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertEquals(search.getResources().getQuantityString(R.plurals.selectedXFoods, 1, 1), ((TextView) search.findViewById(R.id.selectedFoodsText)).getText().toString());
    }

    @Test
    public void aFoodPickedWithANewAmountStaysPickedWhenTheScreenIsRecreated() {
        FoodSearchActivity search = FoodSearchTest.open();
        FoodSearchTest.search(search, "egg");
        row(search, "Egg, whole, boiled").performClick();
        // The details screen is built from search's started intent through an ActivityController
        // so that it can be recreated below.
        ActivityController<BasicFoodDetailsActivity> details = Robolectric.buildActivity(BasicFoodDetailsActivity.class, shadowOf(search).getNextStartedActivity()).setup();
        details.get().findViewById(R.id.foodDetailAddFoodButton).performClick();
        details.get().findViewById(R.id.servingSizeIncreaseButton).performClick();
        // Recreating destroys and rebuilds the activity after the food was added and its amount
        // changed; the result read afterwards from the new instance must still report one picked
        // food.
        details.recreate();
        shadowOf(search).receiveResult(details.get().getIntent(), shadowOf(details.get()).getResultCode(), shadowOf(details.get()).getResultIntent());
        assertEquals(search.getResources().getQuantityString(R.plurals.selectedXFoods, 1, 1), ((TextView) search.findViewById(R.id.selectedFoodsText)).getText().toString());
    }

    @Test
    public void reportsAWrongRecipeOnceItsReasonIsExplained() {
        FoodSearchActivity search = FoodSearchTest.open();
        User u = SignedIn.current();
        FoodSearchTest.search(search, "omelette");
        row(search, "Veggie omelette").performClick();
        RecipeDetailsActivity details = SignedIn.next(search, RecipeDetailsActivity.class);
        shadowOf(details).clickMenuItem(R.id.reportFood);
        ReportFoodActivity report = SignedIn.next(details, ReportFoodActivity.class);
        ListView form = report.findViewById(R.id.list);

        // Reason 0 is picked without any explanation, which the form refuses with the
        // reportOtherError toast; only after text is typed does the report go through.
        Forms.choose(form, "reason", report.getString(R.string.reportReason0));
        Forms.tap(form, "button");
        assertEquals(report.getString(R.string.reportOtherError), ShadowToast.getTextOfLatestToast());
        Forms.type(form, "info", "The eggs are missing");
        Forms.tap(form, "button");
        SignedIn.waitUntil(() -> u.reports.size() == 1);
        assertTrue(report.isFinishing());
        // The saved report holds the preset reason index, the typed text and the recipe's resource
        // URI.
        assertEquals("{\"preset_reason\":0,\"custom_reason\":\"The eggs are missing\",\"resource_uri\":\"/api/v1/recipe/102/\"}", u.reports.get(0).toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadsAPhotoFromTheGalleryThroughTheCropStep() throws Exception {
        BasicFoodDetailsActivity details = eggDetails();
        // An 800×400 PNG is written to the cache directory to act as the picture chosen in the
        // gallery.
        File picture = new File(details.getCacheDir(), "plate.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Read permission is granted beforehand so the gallery choice goes straight to starting
        // the picker.
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        details.findViewById(R.id.foodDetailAddImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The dialog's choice is handled through the main looper, so it is idled before the
        // started gallery intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(details).getNextStartedActivity();
        // The gallery result carries the picture's file URI as its data, as a picker would.
        shadowOf(details).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        cropAndUpload(details);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadsAPhotoFromTheCameraThroughTheCropStep() throws Exception {
        BasicFoodDetailsActivity details = eggDetails();
        // A camera activity is registered for ACTION_IMAGE_CAPTURE, and the camera feature and
        // permission are set, so the camera choice (item 1) can resolve and start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(details.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(details.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        details.findViewById(R.id.foodDetailAddImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent taking = shadowOf(details).getNextStartedActivity();
        // The screen passes the output URI in EXTRA_OUTPUT; a 600×800 PNG is written there as a
        // camera would, so the result below carries no data intent.
        try (OutputStream out = details.getContentResolver().openOutputStream(taking.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(details).receiveResult(taking, Activity.RESULT_OK, null);
        cropAndUpload(details);
    }

    /** A signed-in user finds the boiled egg in search and opens its details. */
    private static BasicFoodDetailsActivity eggDetails() {
        FoodSearchActivity search = FoodSearchTest.open();
        FoodSearchTest.search(search, "egg");
        row(search, "Egg, whole, boiled").performClick();
        return SignedIn.next(search, BasicFoodDetailsActivity.class);
    }

    /** Crops the picture the details screen sent to the crop step and waits for its upload. */
    private static void cropAndUpload(BasicFoodDetailsActivity details) {
        User u = SignedIn.current();
        // The crop step is the activity the details screen started after receiving the picture.
        Intent cropping = shadowOf(details).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
        // Among the crop screen's shown views with no id, only the button whose text is the
        // platform OK string is pressed.
        for (View button : FoodSearchTest.shown(crop.getWindow().getDecorView(), View.NO_ID)) {
            if (button instanceof Button && ((Button) button).getText().toString().equals(crop.getString(android.R.string.ok))) {
                button.performClick();
            }
        }
        // The crop result goes back to the details screen, which then uploads the cropped image.
        shadowOf(details).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        JsonArray images = Backend.get().foods.food("/api/v1/food/1/").getAsJsonArray("images");
        // The upload lands in the egg's images array on Backend; the wait ends at one image, and
        // its uploader must be the signed-in user.
        SignedIn.waitUntil(() -> images.size() == 1);
        assertEquals(u.username, images.get(0).getAsJsonObject().get("uploader").getAsString());
    }

    @Test
    public void aFoodOfAPlannedMealIsSwappedThenMadeRecurringThere() {
        Activity main = SignedIn.freeUser();
        User u = SignedIn.current();
        // The search picks the first meal of today's plan that has a food whose model is not "r",
        // and inside it the last such food, scanning from the end; once meal is set, both loops
        // stop adding. Today's plan needs at least one such food.
        JsonObject meal = null;
        int index = 0;
        for (JsonElement m : u.days.get(LocalDate.now().toString()).getAsJsonArray("meals")) {
            JsonArray foods = m.getAsJsonObject().getAsJsonArray("foods");
            for (int i = foods.size() - 1; i >= 0 && meal == null; i--) {
                if (!"r".equals(foods.get(i).getAsJsonObject().getAsJsonObject("food").get("model").getAsString())) {
                    meal = m.getAsJsonObject();
                    index = i;
                }
            }
        }
        JsonArray foods = meal.getAsJsonArray("foods");
        // A final copy of the index, so the lambdas below can read it.
        int at = index;
        String name = foods.get(at).getAsJsonObject().getAsJsonObject("food").get("food_name").getAsString();
        PlannerScreen.row(main, name).findViewById(R.id.foodSwipeRow).performClick();
        MealFoodsDetailsActivity details = SignedIn.next(main, MealFoodsDetailsActivity.class);
        // Refresh swaps the food at that slot of the meal, and the wait ends when the plan's food
        // name at that index differs from the old one.
        page(details).findViewById(R.id.foodDetailRefreshButton).performClick();
        SignedIn.waitUntil(() -> !name.equals(foods.get(at).getAsJsonObject().getAsJsonObject("food").get("food_name").getAsString()));
        JsonObject now = foods.get(at).getAsJsonObject().getAsJsonObject("food");
        // The action bar's custom title must show the swapped-in food's name.
        assertEquals(now.get("food_name").getAsString(), ((TextView) details.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString());

        page(details).findViewById(R.id.foodDetailRecurButton).performClick();
        AddRecurringFoodActivity recurring = SignedIn.next(details, AddRecurringFoodActivity.class);
        Forms.tap(recurring.findViewById(R.id.list), "addRow");
        SignedIn.waitUntil(() -> u.recurringFoods.size() == 1);
        JsonObject made = u.recurringFoods.get(0).getAsJsonObject();
        // The recurring food must point at the swapped-in food and at the meal type of the meal it
        // came from.
        assertEquals(now.get("resource_uri"), made.getAsJsonObject("food").get("resource_uri"));
        assertEquals(meal.getAsJsonObject("meal_type").get("resource_uri"), made.get("meal_type"));
    }

    /** The page of the food shown in a meal's food pager. */
    static View page(MealFoodsDetailsActivity details) {
        ViewPager pager = details.findViewById(R.id.foodPager);
        // The adapter is asked for the item at the pager's current position, and the fragment's
        // view is what the tests search for buttons.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }
}
