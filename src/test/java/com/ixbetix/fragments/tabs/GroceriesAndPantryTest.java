/*
 * Drives the groceries and pantry screen opened from the drawer and checks it against the back
 * end's user record. The tests cover the grocery list built from the day's planned foods and
 * grouped by category, foods added from search, a re-sync to a date range, rows moved to the
 * pantry or removed, both lists emptied, eaten meals removed from the pantry, the download and
 * order pages, and the details screen. Every test opens the screen through open, which waits until
 * the shared groceries and pantry list is loaded and the pantry tab has a view. Rows are read by
 * binding fresh view holders at each adapter position, so no row is missed for being off screen.
 * Page.reset runs after each test.
 */
package com.ixbetix.fragments.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixbetix.AppServerUrl;
import com.ixbetix.Forms;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.DownloadEmailActivity;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.ixbetix.activities.food_details.GroceryFoodDetailsActivity;
import com.ixbetix.activities.food_search.FoodSearchActivity;
import com.ixbetix.activities.food_search.FoodSearchTest;
import com.ixbetix.activities.groceries.ChangeGroceryDatesActivity;
import com.ixbetix.fragments.teaser.TeaserFragment;
import com.ixbetix.fragments.tabs.groceries.GroceriesListFragment;
import com.ixbetix.fragments.tabs.groceries.PantryListFragment;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMGroceriesAndPantryList;
import com.ixbetix.recyclerView_parts_advanced.adapters.groceries.AbstractGroceryPantryAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.Backend;
import standin.Page;
import standin.Planner;

@RunWith(RobolectricTestRunner.class)
public class GroceriesAndPantryTest {
    @After
    public void newProcess() {
        Page.reset(); // Robolectric calls no @Resetter of a shadow named in robolectric.properties
    }

    @Test
    public void theGroceryListHoldsThePlannedFoodsByCategoryAndThePantryIsItsOwnTab() {
        GroceriesAndPantryPagerFragment pager = open(SignedIn.premiumUser());
        List<String> rows = rows(list(pager, GroceriesListFragment.class));
        // The names of the food rows, in order of first appearance, must equal the sorted set of
        // needed foods. Set.equals compares contents only, so a LinkedHashSet equals a TreeSet
        // with the same names whatever their order.
        assertEquals(neededFoods(LocalDate.now()), names(rows));
        assertGrouped(rows);
        tab(pager, 1);
        // The pantry starts empty, yet its last-updated text is already filled in.
        assertTrue(rows(list(pager, PantryListFragment.class)).isEmpty());
        assertTrue(((TextView) pager.getView().findViewById(R.id.pantryLastUpdatedTextView)).getText().length() > 0);
    }

    @Test
    public void foodsChosenInSearchAreAddedToTheListUnderTheirCategories() {
        GroceriesAndPantryPagerFragment pager = open(SignedIn.premiumUser());
        // The count before the search is kept because the back end's groceries must grow by
        // exactly the two foods added.
        int before = SignedIn.current().groceries.size();
        shadowOf(pager.getActivity()).clickMenuItem(R.id.actionFoodSearch);
        FoodSearchActivity search = SignedIn.next(pager.getActivity(), FoodSearchActivity.class);
        // each answer is shown when it comes, so a search made before the first results are shown may end under them
        SignedIn.waitUntil(() -> !FoodSearchTest.texts(search, R.id.filterTitle).isEmpty());
        // Each food is found by its search text and added with its row's button, and the row title
        // must match the back end food name exactly.
        FoodSearchTest.search(search, "egg");
        FoodSearchTest.row(search, "Egg, whole, boiled").findViewById(R.id.addFoodButton).performClick();
        FoodSearchTest.search(search, "butter");
        FoodSearchTest.row(search, "Butter").findViewById(R.id.addFoodButton).performClick();
        search.findViewById(R.id.selectedFoodsButton).performClick();
        // The search screen's result is handed to the pager's activity by hand, using the intent
        // that started the search, the code it finished with and its result intent.
        shadowOf(pager.getActivity()).receiveResult(shadowOf(pager.getActivity()).getNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        SignedIn.waitUntil(() -> SignedIn.current().groceries.size() == before + 2);
        List<String> rows = rows(list(pager, GroceriesListFragment.class));
        // Rows read "name | amount", so this also checks the serving each food is added with, one
        // large egg and one tablespoon.
        assertTrue(rows.containsAll(java.util.Arrays.asList("Egg, whole, boiled | 1 large egg", "Butter | 1 tbsp")));
        assertGrouped(rows);
    }

    @Test
    public void aFreeUserGetsTheTeaser() {
        FragmentActivity screen = drawerItem(SignedIn.freeUser(), R.id.drawerGroceriesAndPantry);
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof TeaserFragment);
    }

    @Test
    public void reSyncingToADateRangeRebuildsTheListFromItsPlans() {
        GroceriesAndPantryPagerFragment pager = open(SignedIn.premiumUser());
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // A plan for tomorrow is created on the back end first, so the widened range has foods
        // that today's list lacks.
        Planner.newDay(SignedIn.current(), tomorrow.toString(), true);
        pager.getView().findViewById(R.id.groceriesResyncList).performClick();
        ChangeGroceryDatesActivity dates = SignedIn.next(pager.getActivity(), ChangeGroceryDatesActivity.class);
        ListView form = dates.findViewById(R.id.list);
        Forms.tap(form, "endDate");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, while LocalDate months count from one, hence
        // the minus one.
        picker.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the picked end date reach the form before the change dates
        // row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        Forms.tap(form, "changeDates");
        shadowOf(pager.getActivity()).receiveResult(shadowOf(pager.getActivity()).getNextStartedActivityForResult().intent,
                shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
        // The expected names are today's needed foods plus tomorrow's. Because both are sets, a
        // food planned on both days is expected once.
        Set<String> needed = neededFoods(LocalDate.now());
        needed.addAll(neededFoods(tomorrow));
        SignedIn.waitUntil(() -> needed.equals(names(rows(list(pager, GroceriesListFragment.class)))));
        assertEquals(tomorrow.toString(), SignedIn.current().groceriesEnd);
        // The synced-to label must end with a space and tomorrow's day of the month.
        assertTrue(((TextView) pager.getView().findViewById(R.id.groceriesSyncedToTextView)).getText().toString().endsWith(" " + tomorrow.getDayOfMonth()));
    }

    @Test
    public void rowsMoveToThePantryOrGoAndTheListButtonsMoveOrClearAll() {
        GroceriesAndPantryPagerFragment pager = open(SignedIn.premiumUser());
        RecyclerView groceries = list(pager, GroceriesListFragment.class);
        List<String> before = rows(groceries);
        // a swipe right on the first food moves it to the pantry; the remove button of the next food removes it
        swipe(groceries, 1, 4).performAction();
        // Row 0 is the first category header, so position 1 is the first food. Its text is taken
        // from before the swipe, while the removed row's text is read after it, when the next food
        // has moved up to position 1.
        String moved = before.get(1);
        String removed = rows(groceries).get(1);
        holder(groceries, 1).itemView.findViewById(R.id.removeFoodButton).performClick();
        // Two foods left the list, so the back end count must drop to the number of distinct names
        // first shown minus two.
        SignedIn.waitUntil(() -> SignedIn.current().groceries.size() == names(before).size() - 2);
        assertFalse(rows(groceries).contains(removed));
        assertFalse(rows(groceries).contains(moved));
        // The swiped food is the only pantry item at this point, so it sits at index 0, and its
        // row text must begin with that item's food name.
        assertTrue(moved.startsWith(name(SignedIn.current().pantry.get(0)) + " | "));

        pager.getView().findViewById(R.id.groceriesMoveAllToPantry).performClick();
        // confirm presses the alert's positive button, which carries out move-all.
        confirm();
        SignedIn.waitUntil(() -> SignedIn.current().groceries.size() == 0);
        assertTrue(rows(groceries).isEmpty());
        tab(pager, 1);
        // Everything but the removed food reached the pantry: one food by the swipe and the rest
        // by move-all.
        assertEquals(names(before).size() - 1, names(rows(list(pager, PantryListFragment.class))).size());
        assertEquals(names(before).size() - 1, SignedIn.current().pantry.size());
        pager.getView().findViewById(R.id.pantryClearList).performClick();
        confirm();
        SignedIn.waitUntil(() -> SignedIn.current().pantry.size() == 0);
        assertTrue(rows(list(pager, PantryListFragment.class)).isEmpty());
    }

    @Test
    public void removingEatenFoodsTakesTheEatenMealsOutOfThePantry() {
        GroceriesAndPantryPagerFragment pager = open(SignedIn.premiumUser());
        pager.getView().findViewById(R.id.groceriesMoveAllToPantry).performClick();
        confirm();
        SignedIn.waitUntil(() -> SignedIn.current().groceries.size() == 0);
        // Today's meals are marked eaten directly in the back end's day record, not through the
        // app.
        for (JsonElement meal : SignedIn.current().days.get(LocalDate.now().toString()).getAsJsonArray("meals")) {
            meal.getAsJsonObject().addProperty("eaten", true);
        }
        tab(pager, 1);
        pager.getView().findViewById(R.id.pantryRemoveEaten).performClick();
        // Today's four meals are all eaten, so four must be taken from the pantry. The second
        // condition waits until the pantry tab shows as many names as the back end holds items.
        SignedIn.waitUntil(() -> SignedIn.current().mealsTakenFromPantry.size() == 4 && names(rows(list(pager, PantryListFragment.class))).size() == SignedIn.current().pantry.size());
        // what is left was bought beyond the plan: at most the quarter unit the list rounds up to
        for (JsonElement left : SignedIn.current().pantry) {
            assertTrue(left.toString(), left.getAsJsonObject().get("amount").getAsDouble() <= 0.25);
        }
    }

    @Test
    public void theListIsDownloadedOrEmailedFromItsPage() throws Exception {
        GroceriesAndPantryPagerFragment pager = open(SignedIn.premiumUser());
        shadowOf(pager.getActivity()).clickMenuItem(R.id.actionDownloadPdf);
        DownloadEmailActivity page = SignedIn.next(pager.getActivity(), DownloadEmailActivity.class);
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        String today = LocalDate.now().toString();
        // The download page's URL must start at today and carry an end parameter, whose value is
        // not checked.
        assertTrue(url, url.startsWith(AppServerUrl.getAppBaseUrl() + "groceries/download-email/?start=" + today + "&end="));
        // The page is fetched with the cookie the WebView's CookieManager holds for that URL.
        String html = get(url, android.webkit.CookieManager.getInstance().getCookie(url));
        for (String food : neededFoods(LocalDate.now())) {
            assertTrue(food, html.contains(food));
        }
        assertTrue(html.contains("E-mail"));
    }

    @Test
    public void aGroceryItemsDetailsShowWhereItIsUsedAndEditItsAmount() {
        GroceriesAndPantryPagerFragment pager = open(SignedIn.premiumUser());
        RecyclerView groceries = list(pager, GroceriesListFragment.class);
        holder(groceries, 1).itemView.findViewById(R.id.foodSwipeRow).performClick();
        GroceryFoodDetailsActivity details = SignedIn.next(pager.getActivity(), GroceryFoodDetailsActivity.class);
        // Row 1 is the first item of category 0 in the shared list, and the back end copy of that
        // item is found by its resource URI.
        JsonObject item = standin.Json.byUri(SignedIn.current().groceries, ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList().groceryList.getGroceryObjectFromCategoryWithIndex(0, 0).resourceUri);
        List<String> usages = texts(details.findViewById(R.id.detailsRecyclerView), R.id.text);
        // The details list shows one usage per part of origin_string, whose parts are separated by
        // <hr>. Both sides are joined with | so they can be compared.
        assertEquals(String.join("|", usages), item.get("origin_string").getAsString().replace("<hr>", "|"));
        double amount = item.get("amount").getAsDouble();
        details.findViewById(R.id.servingSizeIncreaseButton).performClick();
        // One tap on increase adds half a unit to the back end amount, so an amount of 1 becomes
        // 1.5.
        SignedIn.waitUntil(() -> item.get("amount").getAsDouble() == amount + 0.5);
        // The list row must show the updated item formatted by the app's own formatAmountAndUnits.
        assertTrue(rows(groceries).get(1).contains(" | " + GsonHelper.fromJson(item.toString(), ETMFoodObject.class).formatAmountAndUnits()));
    }

    @Test
    public void orderingOnlineOpensTheOrderPageOfTheList() throws Exception {
        GroceriesAndPantryPagerFragment pager = open(SignedIn.premiumUser());
        pager.getView().findViewById(R.id.groceriesOrderGroceries).performClick();
        // The order button in the dialog starts a view intent for the browser instead of an in-app
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.orderAmazonFreshButton).performClick();
        Intent browser = shadowOf(pager.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The order code is the first eight characters of the profile's unsubscribe_string
        // followed by the user id.
        String code = SignedIn.current().profile.get("unsubscribe_string").getAsString().substring(0, 8) + SignedIn.current().id;
        assertTrue(browser.getDataString().startsWith(AppServerUrl.getAppBaseUrl() + "pantry/amazonfresh/" + code + "/?t="));
        // This page is fetched without a cookie, so it must list the needed foods using only the
        // code in its URL.
        String html = get(browser.getDataString(), null);
        for (String food : neededFoods(LocalDate.now())) {
            assertTrue(food, html.contains(food));
        }
        // Starting the browser must also close the order dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /* Helpers */

    static String name(JsonElement item) {
        // Grocery and pantry items nest their food, so the name is read from food.food_name.
        return item.getAsJsonObject().getAsJsonObject("food").get("food_name").getAsString();
    }

    /** Opens Groceries and pantry from the drawer and waits for the lists. */
    static GroceriesAndPantryPagerFragment open(Activity main) {
        FragmentActivity screen = drawerItem(main, R.id.drawerGroceriesAndPantry);
        // The pantry fragment's view is waited for as well, because tab switches in the tests read
        // its list straight after idling.
        SignedIn.waitUntil(() -> !ETMGroceriesAndPantryList.isNull() && list(pager(screen), PantryListFragment.class) != null);
        return pager(screen);
    }

    static FragmentActivity drawerItem(Activity main, int id) {
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // Both drawer moves are made without animation, so the drawer's state changes at once.
        drawer.openDrawer(Gravity.START, false);
        ((NavigationView) main.findViewById(R.id.drawerList)).getMenu().performIdentifierAction(id, 0);
        drawer.closeDrawer(Gravity.START, false); // Robolectric draws nothing, so the drawer's closing slide never ends by itself
        // The drawer item starts a ConcreteDrawerActivity, which SignedIn.next returns.
        return SignedIn.next(main, ConcreteDrawerActivity.class);
    }

    static GroceriesAndPantryPagerFragment pager(FragmentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroceriesAndPantryPagerFragment) {
                return (GroceriesAndPantryPagerFragment) f;
            }
        }
        // Unlike list, which returns null so that callers can wait on it, a missing pager fails
        // the test at once.
        throw new AssertionError("no groceries screen");
    }

    static RecyclerView list(GroceriesAndPantryPagerFragment pager, Class<? extends Fragment> tab) {
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            // A tab fragment whose view is not created yet is skipped, so a result of null means
            // the tab has not been shown.
            if (tab.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.groceriesPantryRecyclerView);
            }
        }
        return null;
    }

    static void tab(GroceriesAndPantryPagerFragment pager, int index) {
        ((TabLayout) pager.getView().findViewById(R.id.ingredientTabs)).getTabAt(index).select();
        // Idling lets the pager create and attach the selected tab's fragment before its list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the handling of the positive button run before the test checks the back end.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Nothing is laid out unless the test does it, so the list is measured and laid out at 480
        // by 2000 pixels. Without this, findViewHolderForAdapterPosition has no holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** What the swipe manager hands the adapter when a row is swiped and let go (result 2 left, 4 right). */
    static SwipeResultAction swipe(RecyclerView list, int position, int result) {
        // The list's adapter is wrapped by the swipe library, so the grocery adapter is found
        // inside it and called directly. The caller must run the returned action for the swipe to
        // take effect.
        AbstractGroceryPantryAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), AbstractGroceryPantryAdapter.class);
        return adapter.onSwipeItem(holder(list, position), position, result);
    }

    /** The texts of the list's rows as they are drawn: "# category header" and "food name | amount". */
    static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder, so the list's own holders are untouched and rows
            // below the visible area are read as well.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView header = holder.itemView.findViewById(R.id.groceryCategoryHeader);
            // A row with a category header view becomes "# header", and any other row is read as
            // name and details.
            rows.add(header != null ? "# " + header.getText()
                    : ((TextView) holder.itemView.findViewById(R.id.rowItemName)).getText() + " | " + ((TextView) holder.itemView.findViewById(R.id.rowItemDetails)).getText());
        }
        return rows;
    }

    static List<String> texts(RecyclerView list, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Rows without the view are skipped, so the result can be shorter than the item count.
            TextView text = holder.itemView.findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    static Set<String> names(List<String> rows) {
        Set<String> names = new LinkedHashSet<>();
        for (String row : rows) {
            if (!row.startsWith("# ")) {
                // "Butter | 1 tbsp" gives "Butter", and a repeated name is kept once, at its first
                // place.
                names.add(row.substring(0, row.indexOf(" | ")));
            }
        }
        return names;
    }

    /** The basic foods the day's plan is made of: its foods, and the ingredients of its recipes. */
    static Set<String> neededFoods(LocalDate date) {
        // A TreeSet keeps the names sorted and unique, so a food used twice in the day counts
        // once.
        Set<String> names = new java.util.TreeSet<>();
        for (JsonElement meal : SignedIn.current().days.get(date.toString()).getAsJsonArray("meals")) {
            for (JsonElement item : meal.getAsJsonObject().getAsJsonArray("foods")) {
                JsonObject food = item.getAsJsonObject().getAsJsonObject("food");
                // The back end's source record decides. A recipe has ingredients, each an array
                // whose first element is a food id, looked up through its /api/v1/food/ URI. Any
                // other food counts under its own name.
                JsonObject source = Backend.get().foods.source(food.get("resource_uri").getAsString());
                if (source.has("ingredients")) {
                    for (JsonElement ingredient : source.getAsJsonArray("ingredients")) {
                        names.add(Backend.get().foods.food("/api/v1/food/" + ingredient.getAsJsonArray().get(0).getAsInt() + "/").get("food_name").getAsString());
                    }
                } else {
                    names.add(food.get("food_name").getAsString());
                }
            }
        }
        return names;
    }

    /** Each category's header, then its foods; the categories in the order of their food groups. */
    static void assertGrouped(List<String> rows) {
        // Group numbers must rise strictly from one header to the next, so a category that appears
        // twice or out of order fails.
        int lastGroup = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith("# ")) {
                // A header's group is taken from the food just below it, so each header needs at
                // least one food row after it.
                int group = group(rows.get(i + 1));
                assertTrue(group > lastGroup);
                for (int j = i + 1; j < rows.size() && !rows.get(j).startsWith("# "); j++) {
                    assertEquals(group, group(rows.get(j)));
                }
                lastGroup = group;
            }
        }
    }

    static int group(String row) {
        // The first basic food whose name followed by " | " begins the row wins.
        for (JsonObject food : Backend.get().foods.basicFoods) {
            if (row.startsWith(food.get("food_name").getAsString() + " | ")) {
                return food.get("food_group").getAsInt();
            }
        }
        // A row that matches no basic food fails with the row itself as the message.
        throw new AssertionError(row);
    }

    public static String get(String url, String cookie) throws Exception {
        // This is a plain GET, and any status other than 200 fails the test before the body is
        // read.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // The whole body is read and decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
