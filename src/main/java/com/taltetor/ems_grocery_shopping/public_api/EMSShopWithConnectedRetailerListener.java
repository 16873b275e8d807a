package com.taltetor.ems_grocery_shopping.public_api;

/**
 * This interface is used to receive callbacks while shopping with a connected retailer.
 */
public interface EMSShopWithConnectedRetailerListener {
    /***
     * Callback triggered when shopping with the connected retailer has completed.
     * @param shoppingCartID Id of the EMS Shopping Cart associated with this user
     */
    void shopWithConnectedRetailerCompleted(String shoppingCartID);

    /***
     * Callback triggered when shopping with the connected retailer has failed.
     * @param cancel the cancel flag reported with the failure
     * @param message Error message why it is failed
     */
    void shopWithConnectedRetailerFailed(boolean cancel, String message);

    /**
     * Callback when an item has been added to the shopping cart.
     * @param emsProduct the added item
     */
    void itemAddedToShoppingCart(EMSItem emsProduct);
}
