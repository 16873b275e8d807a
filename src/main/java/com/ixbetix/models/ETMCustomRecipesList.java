/*
 * Holds one shared list of the user's custom recipes as food info objects, replaceable by a static
 * setter and emptied on the logout event. Removal by resource URI works on the shared list. Name
 * search works on the instance it is called on, returning the list itself for an empty query or a
 * new list of case-insensitive matches.
 */
package com.ixbetix.models;

import com.ixbetix.AppHelpers;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class ETMCustomRecipesList extends ArrayList<ETMFoodInfoObject> {
    private static final String TAG = "ETMCustomRecipesList";


    //region gets/sets
    public static ETMCustomRecipesList getSharedCustomRecipesList() {
        return ETMCustomRecipesList.sharedCustomRecipesList;
    }

    /**
     * Swaps the reference only; the logout listener reads the static field at logout time and
     * clears whichever list is set then.
     */
    public static void setSharedCustomRecipesList(ETMCustomRecipesList sharedCustomRecipesList) {
        ETMCustomRecipesList.sharedCustomRecipesList = sharedCustomRecipesList;
    }
    //endregion gets/sets


    //region public methods
    public static void removeCustomRecipeWithResourceUri(String resourceUri) {
        // Only the first recipe whose resourceUri matches is removed; the break keeps the for-each
        // loop from advancing over the modified list, which would throw
        // ConcurrentModificationException.
        int i = 0;
        for (ETMFoodInfoObject foodInfo : sharedCustomRecipesList) {
            if (foodInfo.resourceUri.equals(resourceUri)) {
                sharedCustomRecipesList.remove(i);
                break;
            }
            i++;
        }
    }

    public List<ETMFoodInfoObject> searchForFoodName(String searchString) {
        if (searchString.isEmpty()) {
            // An empty query hands back this list itself, not a filtered list, so edits to the
            // result reach this list.
            return this;
        }

        List<ETMFoodInfoObject> foundFoods = new ArrayList<>();

        for (ETMFoodInfoObject foodInfo : this) {
            // A NullPointerException during matching is logged with the query and the serialized
            // item, and the loop moves on rather than failing the search.
            try {
                if (AppHelpers.containsIgnoreCase(foodInfo.foodName, searchString)) {
                    foundFoods.add(foodInfo);
                }
            }
            catch (NullPointerException npe) {
                String foodInfoJson = GsonHelper.getGson().toJson(foodInfo);
                FirebaseCrashlytics.getInstance().log("Something was null: searchString: " + searchString);
                FirebaseCrashlytics.getInstance().log("foodInfo: " + foodInfoJson);
                FirebaseCrashlytics.getInstance().recordException(npe);
            }
        }

        return foundFoods;
    }
    //endregion public methods


    //region shared custom (saved) recipes
    private static ETMCustomRecipesList sharedCustomRecipesList = new ETMCustomRecipesList();

    private static transient ModelEventHandler.ModelEventListener logoutListener = new ModelEventHandler.ModelEventListener() {
        @Override
        public void modelEventOccurred(Object object) {
            sharedCustomRecipesList.clear();
        }
    };
    static {
        // Registered once when the class loads, so every later logout empties the current shared
        // list.
        ModelEventHandler.registerForCustomEvent("logout", logoutListener);
    }
    //endregion shared custom (saved) recipes
}
