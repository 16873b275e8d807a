package com.taltetor.ems_grocery_shopping.public_api;

/**
 * Moves through the shopping list on behalf of an {@link EMSCustomizableItemBar}.
 */
public interface EMSCustomizableItemBarNavigator {
    boolean canNavigateBack();

    boolean canNavigateToCheckout();

    boolean canNavigateToNextItem();

    void navigateBack();

    void navigateToCheckout();

    void navigateToNextItem();
}
