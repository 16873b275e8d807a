package com.taltetor.ems_grocery_shopping.public_api;

/**
 * This interface is used to receive callbacks while connecting to a retailer.
 */
public interface EMSConnectToRetailerListener {
    /**
     * Callback triggered when the user has logged in to the retailer and it is now the connected one.
     * @param retailerInfo the connected retailer
     */
    void connectToRetailerCompleted(EMSRetailerInfo retailerInfo);

    /**
     * Callback triggered when connecting to the retailer has failed.
     * @param retailerInfo the retailer that was being connected
     * @param userCanceled true when the user left the login screen
     * @param message Error message why it is failed
     */
    void connectToRetailerFailed(EMSRetailerInfo retailerInfo, boolean userCanceled, String message);
}
