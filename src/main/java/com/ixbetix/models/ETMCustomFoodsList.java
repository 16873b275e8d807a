/*
 * Holds one shared list of the user's custom foods, which a static setter can replace and the
 * logout event empties. Static removal works on the shared list. Name search runs on whichever
 * instance it is called on and returns either that list itself or a new list of case-insensitive
 * matches.
 */
package com.ixbetix.models;

import com.ixbetix.AppHelpers;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

/* Shared list of custom foods.
 */
public class ETMCustomFoodsList extends ArrayList<ETMFoodInfoObject> {
    private static final String TAG = "ETMCustomFoodsList";


    //region gets/sets
    public static ETMCustomFoodsList getSharedCustomFoodsList() {
        return ETMCustomFoodsList.sharedCustomFoodsList;
    }

    /**
     * Replaces the reference only; the logout listener reads the static field when logout fires,
     * so it clears whichever list is current then.
     */
    public static void setSharedCustomFoodsList(ETMCustomFoodsList sharedCustomFoodsList) {
        ETMCustomFoodsList.sharedCustomFoodsList = sharedCustomFoodsList;
    }
    //endregion gets/sets


    //region public methods
    public static void removeCustomFoodWithResourceUri(String resourceUri) {
        // Removes only the first food whose resourceUri matches; break exits right after removal,
        // since advancing the iterator over the changed list would throw
        // ConcurrentModificationException.
        int i = 0;
        for (ETMFoodInfoObject foodInfo : sharedCustomFoodsList) {
            if (foodInfo.resourceUri.equals(resourceUri)) {
                sharedCustomFoodsList.remove(i);
                break;
            }
            i++;
        }
    }

    public List<ETMFoodInfoObject> searchForFoodName(String searchString) {
        // An empty query returns this list itself, so changes a caller makes to the result change
        // this list too.
        if (searchString.isEmpty()) {
            return this;
        }

        List<ETMFoodInfoObject> foundFoods = new ArrayList<>();

        for (ETMFoodInfoObject foodInfo : this) {
            // If matching throws NullPointerException, the food is serialized and logged with the
            // query, and the search goes on with the next item.
            try {
                if (AppHelpers.containsIgnoreCase(foodInfo.foodName, searchString)) {
                    foundFoods.add(foodInfo);
                }
            }
            catch (NullPointerException npe) {
                String foodInfoJson = GsonHelper.getGson().toJson(foodInfo);
                FirebaseCrashlytics.getInstance().log("Something was null: searchString: " + searchString + "\nfoodInfo: " + foodInfoJson);
                FirebaseCrashlytics.getInstance().recordException(npe);
            }
        }

        return foundFoods;
    }
    //endregion public methods


    //region shared custom (saved) foods
    private static ETMCustomFoodsList sharedCustomFoodsList = new ETMCustomFoodsList();

    private static transient ModelEventHandler.ModelEventListener logoutListener = new ModelEventHandler.ModelEventListener() {
        @Override
        public void modelEventOccurred(Object object) {
            sharedCustomFoodsList.clear();
        }
    };

    static {
        // Registered at class load, so logout empties the shared list from then on.
        ModelEventHandler.registerForCustomEvent("logout", logoutListener);
    }
    //endregion shared custom (saved) foods
}
