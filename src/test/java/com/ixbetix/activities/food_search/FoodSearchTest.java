/*
 * Robolectric tests of the food search screen, plus helpers that other screens' tests reuse. open
 * reaches the screen from the planner, search submits a query and waits for matching results, and
 * shown, texts and row find visible views by id or food name. The tests cover picking foods and
 * returning them, barcode lookup through the scanner screen, the toast for a failed server search,
 * and how the All tab groups and samples its sections.
 */
package com.ixbetix.activities.food_search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.barcode.BarcodeScannerActivity;
import com.ixbetix.models.ETMFoodObject;
import com.google.gson.JsonObject;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import device.camera.BarcodeCameraView;
import standin.Backend;
import standin.Json;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class FoodSearchTest {
    /** The search screen, opened from the planner's search button. */
    public static FoodSearchActivity open() {
        return open(SignedIn.freeUser());
    }

    static FoodSearchActivity open(Activity planner) {
        // The screen counts as open once the section titles appear, which means the first results
        // have loaded.
        planner.findViewById(R.id.plannerSearchFoods).performClick();
        FoodSearchActivity search = SignedIn.next(planner, FoodSearchActivity.class);
        SignedIn.waitUntil(() -> !texts(search, R.id.filterTitle).isEmpty());
        return search;
    }

    public static void search(FoodSearchActivity search, String query) {
        SearchView view = search.findViewById(R.id.searchView);
        // The query is submitted (true), and the wait needs every result name, lower-cased, to
        // contain it; a query with capitals would never match, so callers pass lower case.
        view.requestFocus();
        view.setQuery(query, true);
        SignedIn.waitUntil(() -> texts(search, R.id.foodResultName).size() > 0
                && texts(search, R.id.foodResultName).stream().allMatch(name -> name.toLowerCase().contains(query)));
    }

    /** The shown views of the id, in order. */
    public static List<View> shown(View root, int id) {
        // The walk goes depth-first and includes the root itself. isShown is false when the view
        // or any ancestor is hidden, so rows on hidden screens are skipped.
        List<View> found = new ArrayList<>();
        if (root.getId() == id && root.isShown()) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    public static List<String> texts(Activity a, int id) {
        List<String> texts = new ArrayList<>();
        for (View v : shown(a.getWindow().getDecorView(), id)) {
            // Every shown view with this id is cast to TextView, so the id must belong to text
            // views only.
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    /** The shown result row of the food. */
    public static View row(Activity a, String foodName) {
        // The first shown result row whose name matches exactly is returned; if there is none, the
        // error lists the names that were shown.
        for (View v : shown(a.getWindow().getDecorView(), R.id.foodResultContainer)) {
            if (((TextView) v.findViewById(R.id.foodResultName)).getText().toString().equals(foodName)) {
                return v;
            }
        }
        throw new AssertionError(foodName + " not in " + texts(a, R.id.foodResultName));
    }

    @Test
    public void searchesAndReturnsTheSelectedFoods() {
        FoodSearchActivity search = open();
        search(search, "egg");
        row(search, "Egg, whole, boiled").findViewById(R.id.addFoodButton).performClick();
        search(search, "milk");
        row(search, "Milk, 2% fat").findViewById(R.id.addFoodButton).performClick();
        // An added food's button text switches to "selected", and the footer counts 2 picks across
        // the two searches.
        assertEquals(search.getString(R.string.selected), ((TextView) row(search, "Milk, 2% fat").findViewById(R.id.addFoodButton)).getText().toString());
        assertEquals(search.getResources().getQuantityString(R.plurals.selectedXFoods, 2, 2), ((TextView) search.findViewById(R.id.selectedFoodsText)).getText().toString());

        search.findViewById(R.id.selectedFoodsButton).performClick();
        // Pressing the selection button puts the picked foods, as a serializable list, under
        // "foodsToAdd" in the result.
        List<ETMFoodObject> foods = (List<ETMFoodObject>) shadowOf(search).getResultIntent().getSerializableExtra("foodsToAdd");
        assertNotNull(foods);
        assertEquals(2, foods.size());
    }

    @Test
    public void findsAFoodByItsBarcodeAndTellsOfACodeThatMatchesNothing() {
        FoodSearchActivity search = open();
        shadowOf(search.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan(search, "0000000000024");
        SignedIn.waitUntil(() -> texts(search, R.id.foodResultName).contains("Milk, 2% fat"));
        assertEquals("Milk, 2% fat", ((SearchView) search.findViewById(R.id.searchView)).getQuery().toString());
        // After the scan, the tab at index 2 becomes the branded foods tab, where the scanned food
        // was found.
        assertEquals(search.getString(R.string.filterBrandedFoods), ((TabLayout) search.findViewById(R.id.searchTabLayout)).getTabAt(2).getText().toString());
        // A code that matches nothing leaves the results alone and only shows a toast naming the
        // code.
        scan(search, "123");
        SignedIn.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No food was found for the barcode 123.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchThatTheServerFailsIsToldAsAFailedSearch() {
        FoodSearchActivity search = open();
        // a food with no name makes the server's search fail with its error page
        JsonObject nameless = new JsonObject();
        // The Backend's list is changed under its monitor, and the finally block removes the
        // nameless food even when an assertion fails, so the list returns to its earlier contents.
        List<JsonObject> basicFoods = Backend.get().foods.basicFoods;
        synchronized (Backend.get()) {
            basicFoods.add(nameless);
        }
        try {
            ((SearchView) search.findViewById(R.id.searchView)).setQuery("egg", true);
            SignedIn.waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(search.getString(R.string.foodSearchError), ShadowToast.getTextOfLatestToast());
        } finally {
            synchronized (Backend.get()) {
                basicFoods.remove(nameless);
            }
        }
    }

    private static void scan(FoodSearchActivity search, String code) {
        // The scan menu item opens the scanner; show feeds it the code and must report true, and
        // the scanner then finishes with the code as its result.
        shadowOf(search).clickMenuItem(R.id.actionScanBarcode);
        BarcodeScannerActivity scanner = SignedIn.next(search, BarcodeScannerActivity.class);
        assertTrue(BarcodeCameraView.show(code));
        SignedIn.waitUntil(scanner::isFinishing);
        // The scanner's result is handed back so search runs the lookup.
        shadowOf(search).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void groupsTheAllTabWithMyListsSampledAndShowsAllOfOneOnItsOwnTab() {
        Activity planner = SignedIn.freeUser();
        User u = SignedIn.current();
        JsonObject egg = Backend.get().foods.food("/api/v1/food/1/");
        // One favourite pointing at the egg, so Favorites gets a single result.
        u.favorites.add(Json.obj("id", 9000, "resource_uri", "/api/v1/favoritefood/9000/", "food", Json.obj("food_info", egg), "food_resource_uri", "/api/v1/food/1/"));
        // Four custom foods copied from the egg, with ids 9001 to 9004 and names "Egg salad 1" to
        // "Egg salad 4".
        for (int i = 1; i <= 4; i++) {
            JsonObject own = egg.deepCopy();
            own.addProperty("id", 9000 + i);
            own.addProperty("resource_uri", "/api/v1/food/" + (9000 + i) + "/");
            own.addProperty("food_name", "Egg salad " + i);
            u.customFoods.add(own);
        }
        FoodSearchActivity search = open(planner);
        search(search, "egg");
        // sections with results first, then the empty ones, each group in the order of the filters; my own lists show 3 of theirs
        assertEquals("[Favorites, Recipes, Custom foods, Basic foods, Recent foods, Custom recipes, Restaurant foods, Branded foods, Collection foods]",
                texts(search, R.id.filterTitle).toString());
        assertEquals("[1 result, 2 results, 4 results, 1 result, 0 results, 0 results, 0 results, 0 results, 0 results]", texts(search, R.id.filterNumberOfResults).toString());
        // Shown names: 1 favourite + 2 recipes + 3 of the 4 custom foods + 1 basic food = 7.
        assertEquals(7, texts(search, R.id.foodResultName).size());
        // Each "view more" control is climbed up to the row holding its section title, and only
        // the one in the Custom foods section is pressed.
        for (View header : shown(search.getWindow().getDecorView(), R.id.filterViewMore)) {
            View row = header;
            while (row.findViewById(R.id.filterTitle) == null) {
                row = (View) row.getParent();
            }
            if (((TextView) row.findViewById(R.id.filterTitle)).getText().toString().equals(search.getString(R.string.filterCustomFoods))) {
                header.performClick();
            }
        }
        // The full Custom foods list now shows all four, including "Egg salad 4", which was cut
        // from the sample, and the tab at index 2 becomes Custom foods.
        SignedIn.waitUntil(() -> texts(search, R.id.foodResultName).contains("Egg salad 4"));
        assertEquals(search.getString(R.string.filterCustomFoods), ((TabLayout) search.findViewById(R.id.searchTabLayout)).getTabAt(2).getText().toString());
        ((ViewPager) search.findViewById(R.id.viewPager)).setCurrentItem(1);
        // the egg is on the All tab twice (a favourite and a basic food) and now on the Favorites tab
        SignedIn.waitUntil(() -> Collections.frequency(texts(search, R.id.foodResultName), "Egg, whole, boiled") == 3);
    }
}
