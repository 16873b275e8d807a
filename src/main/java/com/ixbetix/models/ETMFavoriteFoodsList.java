/*
 * Keeps one shared list of the user's favorite foods and the static operations that read and
 * change it. Lookups scan the shared list by food URI, and removals edit it locally. Changes are
 * sent to the web bridge handlers "toggleFavorite" and "deleteFavoriteFoods". A logout listener
 * registered at class load clears the current list. searchForFoodName searches whichever instance
 * it is called on.
 */
package com.ixbetix.models;

import com.ixbetix.AppHelpers;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ETMFavoriteFoodsList extends ArrayList<ETMFavoriteFood> {
    private static final String TAG = "ETMFavoriteFoodsList";

    /**
     * Replaced whole by setSharedFavoriteFoodsList; every static helper reads this field at call
     * time, so each one uses the newest list.
     */
    private static ETMFavoriteFoodsList sharedFavoriteFoodsList = new ETMFavoriteFoodsList();

    /**
     * Reads the field when the event fires, so it clears the list that is current at logout.
     */
    private static transient ModelEventHandler.ModelEventListener logoutListener = new ModelEventHandler.ModelEventListener() {
        @Override
        public void modelEventOccurred(Object data) {
            sharedFavoriteFoodsList.clear();
        }
    };

    static {
        ModelEventHandler.registerForCustomEvent("logout", logoutListener);
    }

    /**
     * Removes entries by the favorite record's own resourceUri, not the food's. It edits the list
     * locally before the bridge call, so the list changes whatever the server later does.
     */
    public static void deleteFavoriteFoodsWithResourceUris(List<String> deletedResourceUris) {
        Iterator itt = deletedResourceUris.iterator();
        while(itt.hasNext()) {
            removeFavoriteFoodWithResourceUri((String) itt.next());
        }

        // Now we want to send request to the server to let them know we've deleted these foods
        Map parameters = new LinkedTreeMap();
        parameters.put("favorite_food_resource_uris_to_delete", deletedResourceUris);

        AppHelpers.getSharedJSBridge().callHandler("deleteFavoriteFoods", parameters);
    }

    /**
     * Used while food objects are deserialized, so their isFavorite flag reflects only what this
     * list holds at that moment.
     */
    public static boolean foodResourceUriIsFavorite(String resourceUri) {
        for (ETMFavoriteFood favoriteFood : getSharedFavoriteFoodsList()) {
            if (favoriteFood.foodResourceUri.equals(resourceUri)) {
                return true;
            }
        }
        return false;
    }

    public static ETMFavoriteFoodsList getSharedFavoriteFoodsList() {
        return sharedFavoriteFoodsList;
    }

    /**
     * Removes only the first match; the break right after remove stops the for-each from advancing
     * over a changed list.
     */
    private static void removeFavoriteFoodWithFoodResourceUri(String foodResourceUri) {
        int i = 0;
        for (ETMFavoriteFood favoriteFood : getSharedFavoriteFoodsList()) {
            if (favoriteFood.foodResourceUri.equals(foodResourceUri)) {
                sharedFavoriteFoodsList.remove(i);
                break;
            }
            i++;
        }
    }

    private static void removeFavoriteFoodWithResourceUri(String resourceUri) {
        int i = 0;
        for (ETMFavoriteFood favoriteFood : getSharedFavoriteFoodsList()) {
            if (favoriteFood.resourceUri.equals(resourceUri)) {
                sharedFavoriteFoodsList.remove(i);
                break;
            }
            i++;
        }
    }

    public static void setSharedFavoriteFoodsList(ETMFavoriteFoodsList list) {
        sharedFavoriteFoodsList = list;
    }

    /**
     * The server decides the new state. A null or empty reply means the food was unfavorited, so
     * it is removed by its food URI. Otherwise the reply is parsed, linked to the given food
     * object and appended. The food object's own isFavorite is not touched here.
     */
    public static void toggleFavorite(final ETMFoodInfoObject foodInfoObject) {
        Map parameters = new LinkedTreeMap();
        parameters.put("food_resource_uri", foodInfoObject.resourceUri);

        AppHelpers.getSharedJSBridge().callHandler("toggleFavorite", parameters, new WebViewJavascriptBridge.WVJBResponseCallback() {
            @Override
            public void callback(String data) {
                if (data == null || data.isEmpty()) {
                    removeFavoriteFoodWithFoodResourceUri(foodInfoObject.resourceUri);
                } else {
                    ETMFavoriteFood favoriteFood = GsonHelper.fromJson(data, ETMFavoriteFood.class);
                    favoriteFood.foodInfoWrapper.foodInfo = foodInfoObject;
                    sharedFavoriteFoodsList.add(favoriteFood);
                }
            }
        });
    }

    /**
     * An empty search string matches every entry. Entries without downloaded food info are skipped
     * and reported. A NullPointerException on one entry is logged along with that entry
     * serialized, and the rest of the list is still searched.
     */
    public List<ETMFoodInfoObject> searchForFoodName(String searchString, boolean excludeRecipes) {
        List<ETMFoodInfoObject> resultList = new ArrayList<>();
        for (ETMFavoriteFood favoriteFood : this) {
            try {
                if (favoriteFood.foodInfoWrapper.hasFoodInfo()) {
                    if (excludeRecipes && favoriteFood.foodInfoWrapper.foodInfo.isRecipe()) continue;
                    if (!searchString.isEmpty() && !AppHelpers.containsIgnoreCase(favoriteFood.foodInfoWrapper.foodInfo.foodName, searchString)) continue;
                    resultList.add(favoriteFood.foodInfoWrapper.foodInfo);
                } else {
                    FirebaseCrashlytics.getInstance().log("Favorite food doesn't have food info downloaded. Search string: " + searchString);
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Favorite food doesn't have food info downloaded"));
                }
            } catch (NullPointerException e) {
                String foodString = GsonHelper.getGson().toJson(favoriteFood);
                FirebaseCrashlytics.getInstance().log("Something was null: searchString: " + searchString);
                FirebaseCrashlytics.getInstance().log("foodInfo: " + foodString);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return resultList;
    }
}
