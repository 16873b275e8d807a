/*
 * Drives the recurring foods drawer screen for a free user, where meal types appear as sections
 * holding recurring food and collection rows. Foods are added by choosing the add dialog's first
 * option, handing back foods as if from food search, and tapping a meal type's section once per
 * food to add. Collections go through the second option and AddRecurringCollectionActivity. Rows
 * are found by predicates on the adapter's form descriptors through position, tap and countRows,
 * and Backend's record of the user is read after each step.
 */
package com.ixbetix.fragments.recurring_foods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.AppHelpers;
import com.ixbetix.activities.collections.CollectionDetailsActivity;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.ixbetix.activities.recurring_food.AddRecurringCollectionActivity;
import com.ixbetix.models.ETMMealType;
import com.ixbetix.models.ETMMealTypesList;
import com.ixbetix.activities.food_search.FoodSearchActivity;
import com.ixbetix.activities.recurring_food.EditRecurringFoodActivity;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.food_search.RecentlyAddedFoodsList;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMUserProfile;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.Predicate;

import standin.Backend;
import standin.Json;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class RecurringFoodsTest {
    private ConcreteDrawerActivity mScreen;
    private ListView mList;
    private User mUser;

    /**
     * Signs in a fresh free user before anything else, then logs in to Backend so mUser is the
     * account the screen shows.
     */
    private void open() {
        Activity main = SignedIn.freeUser();
        mScreen = SignedIn.drawer(main, R.id.drawerRecurringFoods, ConcreteDrawerActivity.class);
        mList = mScreen.findViewById(R.id.list);
        mUser = Backend.get().login(ETMUserProfile.getSharedProfile().username, SignedIn.PASSWORD);
    }

    /**
     * Returns the first adapter position whose descriptor matches, failing the test when none
     * does.
     */
    private int position(Predicate<FormItemDescriptor> which) {
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            if (which.test((FormItemDescriptor) mList.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no such row");
    }

    private void tap(Predicate<FormItemDescriptor> which) {
        int i = position(which);
        // Clicks with the view built for that position, so the list's click handling sees a real
        // row view.
        mList.performItemClick(mList.getAdapter().getView(i, null, mList), i, i);
    }

    private static Predicate<FormItemDescriptor> section(String mealType) {
        // Section titles end with the meal type's name, so a suffix match finds for example the
        // Lunch section.
        return item -> item instanceof SectionDescriptor && item.getTitle().endsWith(mealType);
    }

    private static Predicate<FormItemDescriptor> rowOf(String rowType) {
        // Matches rows by their row type, such as recurringFood, recurringCollection or
        // centerTitle.
        return item -> item instanceof RowDescriptor && ((RowDescriptor) item).getRowType().equals(rowType);
    }

    /** Foods as food search hands them back: a serving of each. */
    private static ArrayList<ETMFoodObject> searched(String... uris) {
        ArrayList<ETMFoodObject> foods = new ArrayList<>();
        for (String uri : uris) {
            JsonObject food = Backend.get().foods.food(uri);
            // Each food becomes one unit of its default units, parsed into ETMFoodObject through
            // the app's GsonHelper.
            foods.add(GsonHelper.fromJson(Json.obj("amount", 1, "units", food.get("default_units"), "food", food).toString(), ETMFoodObject.class));
        }
        return foods;
    }

    private void addFromSearch(ArrayList<ETMFoodObject> foods, String... mealTypes) {
        shadowOf(mScreen).clickMenuItem(R.id.action_add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent search = shadowOf(mScreen).getNextStartedActivity();
        // Builds the recorded search activity, then waits until recently added foods have loaded
        // before delivering a result.
        Robolectric.buildActivity(FoodSearchActivity.class, search).setup();
        SignedIn.waitUntil(RecentlyAddedFoodsList::hasLoadedRecentlyAddedFoods);
        // Hands the foods back under the foodsToAdd extra, as a successful search would.
        shadowOf(mScreen).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("foodsToAdd", foods));
        // Each tapped section gets one recurring food; waiting for the count to reach i + 1 keeps
        // taps from overlapping, so two meal types give 1 then 2.
        for (int i = 0; i < mealTypes.length; i++) {
            tap(section(mealTypes[i]));
            // An effectively final copy of i + 1, which the lambda needs to capture it.
            int added = i + 1;
            SignedIn.waitUntil(() -> mUser.recurringFoods.size() == added);
        }
    }

    @Test
    public void foodsFromSearchRecurInTheMealTypesTappedAndOneMealTypeUsesOnlyThem() {
        open();
        addFromSearch(searched("/api/v1/food/16/", "/api/v1/food/1/"), "Lunch", "Dinner");

        assertEquals(2, countRows("recurringFood"));
        // The first food went to meal type 1, the Lunch section tapped first.
        assertEquals(Json.str(mUser.mealTypes.get(1).getAsJsonObject(), "resource_uri"), Json.str(mUser.recurringFoods.get(0).getAsJsonObject(), "meal_type"));
        assertEquals("/api/v1/food/1/", Json.str(mUser.recurringFoods.get(1).getAsJsonObject().getAsJsonObject("food"), "resource_uri"));

        // The only-use-recurring switch for a meal type sits in the row just after its section.
        int lunchSwitch = position(section("Lunch")) + 1;
        ((CompoundButton) mList.getAdapter().getView(lunchSwitch, null, mList).findViewById(R.id.switchControl)).performClick();
        SignedIn.waitUntil(() -> Json.bool(mUser.mealTypes.get(1).getAsJsonObject(), "only_use_recurring"));
        // Confirms the stored flag parses into ETMMealType as onlyUseRecurring.
        assertTrue(GsonHelper.fromJson(mUser.mealTypes.get(1).toString(), ETMMealType.class).onlyUseRecurring);
    }

    @Test
    public void aRecurringFoodIsEditedThenBothAreDeleted() {
        open();
        // Both foods go to Breakfast, so their rows sit next to each other.
        addFromSearch(searched("/api/v1/food/16/", "/api/v1/food/1/"), "Breakfast", "Breakfast");

        tap(rowOf("recurringFood"));
        Intent editing = shadowOf(mScreen).getNextStartedActivity();
        EditRecurringFoodActivity edit = Robolectric.buildActivity(EditRecurringFoodActivity.class, editing).setup().get();
        ListView form = edit.findViewById(R.id.list);
        for (int i = 0; i < form.getAdapter().getCount(); i++) {
            Object row = form.getAdapter().getItem(i);
            if (row instanceof RowDescriptor && "frequency".equals(((RowDescriptor) row).getTag())) {
                ((RowDescriptor<Integer>) row).onValueChanged(new Value<>(1));
            }
        }
        // Finishing the edit screen yields the result the list screen then receives.
        edit.finish();
        shadowOf(mScreen).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        SignedIn.waitUntil(() -> mUser.recurringFoods.get(0).getAsJsonObject().get("frequency").getAsInt() == 1);

        // Long-press on the first recurring food, then clicks on it and on the next row, mark both
        // for the delete action.
        mList.getOnItemLongClickListener().onItemLongClick(mList, null, position(rowOf("recurringFood")), 0);
        tap(rowOf("recurringFood"));
        // The second Breakfast food is the row right after the first.
        int second = position(rowOf("recurringFood")) + 1;
        mList.performItemClick(mList.getAdapter().getView(second, null, mList), second, second);
        SignedIn.actionItem(mScreen, R.id.action_delete);
        SignedIn.waitUntil(() -> mUser.recurringFoods.size() == 0);
        assertEquals(0, countRows("recurringFood"));
        // With both foods gone, the list shows 8 centerTitle rows.
        assertEquals(8, countRows("centerTitle"));
    }

    @Test
    public void aCollectionRecursInTwoMealTypesAndOpensFromTheList() {
        open();
        java.util.Map<String, String> soups = new java.util.HashMap<>();
        soups.put("title", "Soups");
        soups.put("description", "");
        // Creates the collection through the app's JS bridge handler rather than the screen, then
        // waits for Backend to hold it.
        AppHelpers.getSharedJSBridge().callHandler("createNewCollection", soups, null);
        SignedIn.waitUntil(() -> mUser.collections.size() == 1);

        for (String mealType : new String[]{"Lunch", "Dinner"}) {
            shadowOf(mScreen).clickMenuItem(R.id.action_add);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
            SignedIn.waitUntil(() -> shadowOf(mScreen).peekNextStartedActivity() != null);
            Intent adding = shadowOf(mScreen).getNextStartedActivity();
            AddRecurringCollectionActivity add = Robolectric.buildActivity(AddRecurringCollectionActivity.class, adding).setup().get();
            ListView form = add.findViewById(R.id.list);
            for (int i = 0; i < form.getAdapter().getCount(); i++) {
                RowDescriptor row = (RowDescriptor) form.getAdapter().getItem(i);
                if (row.getTag().equals("collection")) {
                    // Picks the first offered collection, the only one the user has.
                    row.onValueChanged(new Value<>(row.getSelectorOptions().getKey(0)));
                } else if (row.getTag().equals("mealType")) {
                    // Applies each meal type whose title matches; here just one does.
                    for (ETMMealType type : ETMMealTypesList.getNonDeletedSharedMealTypesList()) {
                        if (type.title.equals(mealType)) {
                            row.onValueChanged(new Value<>(type));
                        }
                    }
                } else if (row.getTag().equals("save")) {
                    form.performItemClick(form.getAdapter().getView(i, null, form), i, i);
                }
            }
            SignedIn.waitUntil(add::isFinishing);
            shadowOf(mScreen).receiveResult(adding, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        }
        assertEquals(2, mUser.recurringCollections.size());
        assertEquals(2, countRows("recurringCollection"));
        // With both recurring collections added, the list shows 6 centerTitle rows.
        assertEquals(6, countRows("centerTitle"));

        tap(rowOf("recurringCollection"));
        SignedIn.waitUntil(() -> shadowOf(mScreen).peekNextStartedActivity() != null);
        // Tapping a recurring collection row opens its details, titled with the collection's name.
        assertEquals("Soups", SignedIn.next(mScreen, CollectionDetailsActivity.class).getTitle().toString());
    }

    /**
     * Counts rows of the given type across the whole adapter, re-reading it on each call.
     */
    private int countRows(String rowType) {
        int n = 0;
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            n += rowOf(rowType).test((FormItemDescriptor) mList.getAdapter().getItem(i)) ? 1 : 0;
        }
        return n;
    }
}
