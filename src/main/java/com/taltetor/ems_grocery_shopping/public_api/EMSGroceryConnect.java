package com.taltetor.ems_grocery_shopping.public_api;

import android.app.Activity;

import com.taltetor.ems_grocery_shopping.R;
import com.taltetor.ems_grocery_shopping.api.AnalyticsAPI;
import com.taltetor.ems_grocery_shopping.api.EMSAPI;
import com.taltetor.ems_grocery_shopping.api.GroceryDeliveryAPI;
import com.taltetor.ems_grocery_shopping.api.PreferencesAPI;
import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartner;
import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartnerDetails;
import com.taltetor.ems_grocery_shopping.api.services.GroceryDeliveryService;
import com.taltetor.ems_grocery_shopping.feature.grocerydelivery.GroceryShoppingActivity;
import com.taltetor.ems_grocery_shopping.feature.grocerydelivery.SendToDeliveryPartnerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The host app's entry point: start EMS with a configuration, find the retailers for a zip code,
 * connect to one by logging in on its site, then shop a list there. The screens started here take
 * the listeners and the items from this class.
 */
public class EMSGroceryConnect {
    private static EMSGroceryConnectConfiguration configuration;
    private static ArrayList<EMSItem> shoppingItems = new ArrayList<>();
    private static EMSConnectToRetailerListener retailerConnectionListener;
    private static EMSShopWithConnectedRetailerListener shopWithConnectedRetailerListener;

    /**
     * Analytics is set up on the first start only, since Segment refuses a second client for the
     * same key.
     */
    public static void startWithConfiguration(EMSGroceryConnectConfiguration configuration, Activity activity) {
        boolean firstStart = EMSGroceryConnect.configuration == null;
        EMSGroceryConnect.configuration = configuration;
        EMSAPI.setApplicationContext(activity.getApplicationContext());
        if (firstStart) {
            AnalyticsAPI.setup(activity.getApplicationContext());
        }
    }

    public static EMSGroceryConnectConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * The listener is called on the activity's UI thread.
     */
    public static void getRetailerAvailability(String zipCode, Activity activity, EMSRetailerAvailabilityListener listener) {
        GroceryDeliveryAPI.getZipCodeAvailability(zipCode, activity, listener);
    }

    /**
     * Null until a retailer has been connected; the connection is kept across restarts and read
     * once EMS has started.
     */
    public static EMSRetailerInfo getConnectedRetailer() {
        if (configuration == null) {
            return null;
        }
        return GroceryDeliveryAPI.isConnectedToDeliveryOption() ? GroceryDeliveryAPI.getEMSRetailerInfo() : null;
    }

    /**
     * Opens the retailer's login page. The retailer becomes the connected one once the user has
     * logged in; leaving the page undoes the choice. An identifier not returned by the last
     * availability lookup is reported by the screen as an unknown retailer.
     */
    public static void connectToRetailer(Activity activity, String identifier, EMSConnectToRetailerListener listener) {
        retailerConnectionListener = listener;
        DeliveryPartnerDetails details = GroceryDeliveryService.getDeliveryPartnerDetailsFromId(identifier);
        if (details != null) {
            GroceryDeliveryAPI.setDeliveryOption(details);
        }
        DeliveryPartner partner = (details != null) ? details.getPartner() : DeliveryPartner.None;
        activity.startActivity(GroceryShoppingActivity.getIntent(true, partner, GroceryShoppingActivity.Mode.LOGIN_VIEW, false));
    }

    /**
     * Shops the items at the connected retailer, one item at a time on its site. The listener
     * hears of each item added to the cart and of the end of shopping.
     */
    public static void shopWithConnectedRetailer(Activity activity, List<EMSItem> items, EMSShopWithConnectedRetailerListener listener) {
        if (!GroceryDeliveryAPI.isConnectedToDeliveryOption()) {
            listener.shopWithConnectedRetailerFailed(false, activity.getString(R.string.title_retailer_unavailable));
            return;
        }
        shopWithConnectedRetailerListener = listener;
        shoppingItems = new ArrayList<>(items);
        activity.startActivity(SendToDeliveryPartnerActivity.getIntent(GroceryDeliveryAPI.getDeliveryOption(), true, shoppingItems.size()));
    }

    public static ArrayList<EMSItem> getShoppingItems() {
        return shoppingItems;
    }

    public static String getCustomerId() {
        return PreferencesAPI.getCustomerId();
    }

    /**
     * This host sets no custom bar, so the screens use their default one.
     */
    public static EMSCustomizableItemBar retrieveEmsCustomizableItemBar() {
        return null;
    }

    /**
     * Hands the listener to the screen that serves it, once, so a later screen cannot report to
     * a call that has already been answered.
     */
    public static EMSConnectToRetailerListener retrieveRetailerConnectionListener() {
        EMSConnectToRetailerListener listener = retailerConnectionListener;
        retailerConnectionListener = null;
        return listener;
    }

    public static EMSShopWithConnectedRetailerListener retrieveShopWithConnectedRetailerListener() {
        EMSShopWithConnectedRetailerListener listener = shopWithConnectedRetailerListener;
        shopWithConnectedRetailerListener = null;
        return listener;
    }
}
