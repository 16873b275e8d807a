package com.taltetor.ems_grocery_shopping.public_api;

import android.view.View;
import android.view.ViewGroup;

/**
 * The bar under the retailer's site that shows the current shopping-list item and the back, next
 * and checkout controls.
 */
public abstract class EMSCustomizableItemBar {
    /**
     * Creates the bar's views inside the given parent.
     */
    public abstract View onCreateBarView(ViewGroup parent);

    public abstract void setItemBarNavigator(EMSCustomizableItemBarNavigator navigator);

    public abstract void showNextButton(boolean visible);

    public abstract void showBackButton(boolean visible);

    public abstract void showCheckoutButton(boolean visible);

    public abstract void enableNextButton(boolean enabled);

    public abstract void enableBackButton(boolean enabled);

    public abstract void enableCheckoutButton(boolean enabled);

    public abstract void displayItem(EMSItem item);

    public abstract boolean supportsTwoStageLastItemCheckout();
}
