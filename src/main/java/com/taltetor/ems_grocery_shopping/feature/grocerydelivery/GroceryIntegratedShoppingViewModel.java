/*
 * Holds the retailer-connection and shop-with-connected-retailer listeners that EMSGroceryConnect
 * supplies, fetching them once and keeping them for the ViewModel's life.
 */
package com.taltetor.ems_grocery_shopping.feature.grocerydelivery;

import androidx.lifecycle.ViewModel;

import com.taltetor.ems_grocery_shopping.public_api.EMSConnectToRetailerListener;
import com.taltetor.ems_grocery_shopping.public_api.EMSGroceryConnect;
import com.taltetor.ems_grocery_shopping.public_api.EMSShopWithConnectedRetailerListener;

public class GroceryIntegratedShoppingViewModel extends ViewModel {

    private EMSConnectToRetailerListener retailerConnectionListener;
    private EMSShopWithConnectedRetailerListener shopWithConnectedRetailerListener;
    private boolean initialized = false;

    protected EMSConnectToRetailerListener getRetailerConnectionListener() {
        return  retailerConnectionListener;
    }

    protected EMSShopWithConnectedRetailerListener getShopWithConnectedRetailerListener() {
        return  shopWithConnectedRetailerListener;
    }

    /**
     * The initialized flag makes repeat calls keep the first listeners, for example when a
     * configuration change reuses this ViewModel. Both getters return null until this has run.
     */
    protected void initialize() {
        if (!initialized) {
            retailerConnectionListener = EMSGroceryConnect.retrieveRetailerConnectionListener();
            shopWithConnectedRetailerListener = EMSGroceryConnect.retrieveShopWithConnectedRetailerListener();

            initialized = true;
        }
    }

}
