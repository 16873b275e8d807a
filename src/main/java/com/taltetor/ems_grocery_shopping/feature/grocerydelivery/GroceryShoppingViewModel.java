/*
 * Caches the customizable item bar and two retailer listeners from EMSGroceryConnect, fetching
 * them once for the life of the ViewModel.
 */
package com.taltetor.ems_grocery_shopping.feature.grocerydelivery;

import androidx.lifecycle.ViewModel;

import com.taltetor.ems_grocery_shopping.public_api.EMSConnectToRetailerListener;
import com.taltetor.ems_grocery_shopping.public_api.EMSCustomizableItemBar;
import com.taltetor.ems_grocery_shopping.public_api.EMSGroceryConnect;
import com.taltetor.ems_grocery_shopping.public_api.EMSShopWithConnectedRetailerListener;

public class GroceryShoppingViewModel extends ViewModel {
    private EMSCustomizableItemBar itemBar;
    private EMSConnectToRetailerListener retailerConnectionListener;
    private EMSShopWithConnectedRetailerListener shopWithConnectedRetailerListener;
    /**
     * Set only after all three fields are filled in initialize.
     */
    private boolean initialized = false;

    protected EMSCustomizableItemBar getItemBar() {
        return itemBar;
    }

    protected EMSConnectToRetailerListener getRetailerConnectionListener() {
        return  retailerConnectionListener;
    }

    protected EMSShopWithConnectedRetailerListener getShopWithConnectedRetailerListener() {
        return  shopWithConnectedRetailerListener;
    }

    /**
     * Only the first call fetches from EMSGroceryConnect, and later calls return at once. All
     * three getters return null until this has run.
     */
    protected void initialize() {
        if (!initialized) {
            itemBar = EMSGroceryConnect.retrieveEmsCustomizableItemBar();
            retailerConnectionListener = EMSGroceryConnect.retrieveRetailerConnectionListener();
            shopWithConnectedRetailerListener = EMSGroceryConnect.retrieveShopWithConnectedRetailerListener();

            initialized = true;
        }
    }
}
