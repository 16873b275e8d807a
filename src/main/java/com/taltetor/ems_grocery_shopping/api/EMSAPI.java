/*
 * Static holder for what the grocery module reads from its host. The context is set by
 * EMSGroceryConnect.startWithConfiguration, and the methods that use it assume that has happened.
 * Shopper details come from the configuration or PreferencesAPI; the flags are plain static
 * booleans, false until set and lost when the process ends.
 */
package com.taltetor.ems_grocery_shopping.api;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taltetor.ems_grocery_shopping.public_api.EMSGroceryConnect;
import com.taltetor.ems_grocery_shopping.utility.NetworkStateReceiver;

/**
 * What the module needs from its host: the application context (set when EMS starts), the
 * network state, the shopper's details and the session flags.
 */
public class EMSAPI {
    /**
     * Null until startWithConfiguration runs; getResources and isInternetConnected throw
     * NullPointerException before then.
     */
    private static Context applicationContext;
    private static NetworkStateReceiver networkStateReceiver;
    /**
     * No method here resets these flags; each holds whatever its setter last stored.
     */
    private static boolean dbUpgraded;
    private static boolean sessionModified;
    private static boolean cloudSyncCompleted;
    private static boolean mealUpdated;
    private static boolean refreshRecipeBoxView;
    private static boolean shoppingListUpdated;

    /**
     * startWithConfiguration passes the application context, which lives as long as the process,
     * so holding it statically keeps no screen alive.
     */
    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static Resources getResources() {
        return applicationContext.getResources();
    }

    /**
     * Falls back on the default typeface where the device has no Verdana.
     */
    public static Typeface getVerdanaFont() {
        return Typeface.create("verdana", Typeface.NORMAL);
    }

    public static boolean isInternetConnected() {
        // Reading the active network needs the ACCESS_NETWORK_STATE permission; with no default
        // network getActiveNetworkInfo returns null, which counts as offline.
        ConnectivityManager manager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // isConnected is true only when the network can carry data, not while it is still
        // connecting.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getMemberIdForShopping() {
        // Throws NullPointerException before startWithConfiguration, since the configuration is
        // still null then.
        return EMSGroceryConnect.getConfiguration().getMemberId();
    }

    public static String getMemberEmailForShopping() {
        // Email and zip code are read from PreferencesAPI on each call; nothing is cached here.
        return PreferencesAPI.getCustomerEmail();
    }

    /**
     * The zip code of the last successful retailer lookup.
     */
    public static String getMemberZipcodeForShopping() {
        return PreferencesAPI.getDeliveryZipCode();
    }

    public static void setMemberZipcodeForShopping(String zipCode) {
        PreferencesAPI.setDeliveryZipCode(zipCode);
    }

    public static String getUsername() {
        return PreferencesAPI.getLastLoggedInUser();
    }

    /**
     * One receiver for the whole process, so every listener hears the same state.
     */
    public static NetworkStateReceiver getNetworkStateReceiver() {
        if (networkStateReceiver == null) {
            networkStateReceiver = new NetworkStateReceiver();
        }
        return networkStateReceiver;
    }

    public static boolean isDbUpgraded() {
        return dbUpgraded;
    }

    public static void setDbUpgraded(boolean dbUpgraded) {
        EMSAPI.dbUpgraded = dbUpgraded;
    }

    public static boolean isSessionModified() {
        return sessionModified;
    }

    public static void setSessionModified(boolean sessionModified) {
        EMSAPI.sessionModified = sessionModified;
    }

    public static void setCloudSyncCompleted(boolean cloudSyncCompleted) {
        EMSAPI.cloudSyncCompleted = cloudSyncCompleted;
    }

    public static void setMealUpdated(boolean mealUpdated) {
        EMSAPI.mealUpdated = mealUpdated;
    }

    public static void setRefreshRecipeBoxView(boolean refreshRecipeBoxView) {
        EMSAPI.refreshRecipeBoxView = refreshRecipeBoxView;
    }

    public static void setShoppingListUpdated(boolean shoppingListUpdated) {
        EMSAPI.shoppingListUpdated = shoppingListUpdated;
    }
}
