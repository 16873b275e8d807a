package com.taltetor.ems_grocery_shopping.public_api;

import java.util.ArrayList;

/**
 * This interface is used to receive the retailers that deliver to a zip code.
 */
public interface EMSRetailerAvailabilityListener {
    /**
     * Callback triggered when the lookup has completed.
     * @param retailers the available retailers, sorted by priority
     */
    void retailerAvailabilityCompleted(ArrayList<EMSRetailerInfo> retailers);

    /**
     * Callback triggered when the lookup has failed.
     * @param exception the reason it failed
     */
    void retailerAvailabilityError(EMSException exception);
}
