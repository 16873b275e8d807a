/*
 * Keeps a most-recent-first list of up to 25 logged foods in a static, process-wide LinkedList,
 * persisted as JSON in the "recentlyAdded" SharedPreferences file. loadRecentlyAddedFoods must run
 * before adding or searching, since those methods use the static list directly; it loads only once
 * per process. Each add moves or inserts entries at the front, trims the oldest past the cap and
 * then rewrites the whole list to preferences. Searches filter the in-memory list by name and can
 * drop recipes.
 */
package com.ixbetix.helper_classes.food_search;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixbetix.AppHelpers;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.parameterized_types.LinkedListParameterizedType;
import com.ixbetix.models.ETMFoodInfoObject;
import com.ixbetix.models.ETMFoodObject;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecentlyAddedFoodsList {

    /**
     * Null until loaded; hasLoadedRecentlyAddedFoods reports exactly that.
     */
    private static LinkedList<ETMFoodInfoObject> sRecentlyAddedFoodsList;

    private static final String RECENTLY_ADDED_FOODS_LIST_KEY = "recentList";
    private static final int MAX_FOOD_COUNT = 25;
    private static final String TAG = "RecentlyAddedFoodsList";

    public static boolean hasLoadedRecentlyAddedFoods() {
        return sRecentlyAddedFoodsList != null;
    }

    public static void loadRecentlyAddedFoods(Context context) {
        if (sRecentlyAddedFoodsList == null) {
            // Mode 0 is MODE_PRIVATE; the file name must match the one saveList writes to.
            SharedPreferences settings = context.getSharedPreferences("recentlyAdded", 0);
            if (settings.contains(RECENTLY_ADDED_FOODS_LIST_KEY)) {
                try {
                    sRecentlyAddedFoodsList = (LinkedList<ETMFoodInfoObject>) GsonHelper.fromJson(settings.getString(RECENTLY_ADDED_FOODS_LIST_KEY, null),
                            new LinkedListParameterizedType(ETMFoodInfoObject.class));
                } catch (JsonSyntaxException e) {
                    // A stored string that fails to parse is replaced by an empty list and written
                    // back, so later loads do not hit the same parse error.
                    FirebaseCrashlytics.getInstance().log("Failed to parse saved recently added foods. clearing list.");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    sRecentlyAddedFoodsList = new LinkedList<ETMFoodInfoObject>();
                    saveList(context);
                }
            } else {
                sRecentlyAddedFoodsList = new LinkedList<ETMFoodInfoObject>();
            }
        }
    }

    public static void addFoodToRecentList(Context context, ETMFoodObject foodObject) {
        addFoodInfoObject(foodObject.food);
        saveList(context);
    }

    public static void addFoodListToRecentList(Context context, List<ETMFoodObject> loggedFoodObjectList) {
        // Only the last MAX_FOOD_COUNT items are walked; with 30 items, i runs 5 to 29, and since
        // each add goes to the front, item 29 ends up first.
        int startIndex = Math.max(0, loggedFoodObjectList.size() - MAX_FOOD_COUNT);

        for (int i = startIndex; i < loggedFoodObjectList.size(); i++) {
            addFoodInfoObject(loggedFoodObjectList.get(i).food);
        }
        saveList(context);
    }

    private static void addFoodInfoObject(ETMFoodInfoObject foodInfo) {
        // On a pk match the stored entry, not the new object, moves to the front and the size is
        // unchanged, so no trim is needed; returning at once also stops the loop right after the
        // removal.
        for (ETMFoodInfoObject currentFoodInfo : sRecentlyAddedFoodsList) {
            if (currentFoodInfo.pk.equals(foodInfo.pk)) {
                sRecentlyAddedFoodsList.remove(currentFoodInfo);
                sRecentlyAddedFoodsList.addFirst(currentFoodInfo);
                return;
            }
        }
        sRecentlyAddedFoodsList.addFirst(foodInfo);

        if (sRecentlyAddedFoodsList.size() > MAX_FOOD_COUNT) {
            sRecentlyAddedFoodsList.removeLast();
        }
    }

    private static void saveList(Context context) {
        SharedPreferences settings = context.getSharedPreferences("recentlyAdded", 0);
        String recentsListJsonString = GsonHelper.getGson().toJson(sRecentlyAddedFoodsList);
        // apply writes in the background and returns without reporting failure.
        settings.edit().putString(RECENTLY_ADDED_FOODS_LIST_KEY, recentsListJsonString).apply();
    }

    public static List<ETMFoodInfoObject> searchForFoodName(String searchStr, boolean excludeRecipes) {
        // An empty query with recipes allowed returns a copy of the whole list.
        if (searchStr.isEmpty() && !excludeRecipes) {
            return getRecentlyAddedFoodsList();
        } else {
            List<ETMFoodInfoObject> matchingFoodsList = new ArrayList<>();

            for (ETMFoodInfoObject foodInfo : sRecentlyAddedFoodsList) {
                try {
                    if (!excludeRecipes || !foodInfo.isRecipe()) {
                        if (AppHelpers.containsIgnoreCase(foodInfo.foodName, searchStr)) {
                            matchingFoodsList.add(foodInfo);
                        }
                    }
                } catch (NullPointerException e) {
                    // An entry with a null field is logged and skipped, and the search goes on
                    // with the rest.
                    FirebaseCrashlytics.getInstance().log("Something was null: searchString: " + searchStr);
                    FirebaseCrashlytics.getInstance().log("foodInfo: " + GsonHelper.getGson().toJson(foodInfo));
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            return matchingFoodsList;
        }
    }

    private static ArrayList<ETMFoodInfoObject> getRecentlyAddedFoodsList() {
        return new ArrayList<>(sRecentlyAddedFoodsList);
    }



}
