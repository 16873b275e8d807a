/*
 * Runs one of two background jobs, chosen by the constructor used. One looks up delivery
 * availability for a zip code and collects the results into the partners list. The other validates
 * a single delivery partner. performTask returns true whenever the service call does not throw.
 */
package com.taltetor.ems_grocery_shopping.api.tasks;

import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartner;
import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartnerDetails;
import com.taltetor.ems_grocery_shopping.api.services.GroceryDeliveryService;
import com.taltetor.ems_grocery_shopping.public_api.EMSException;
import com.taltetor.ems_grocery_shopping.public_api.EMSRetailerInfo;
import com.taltetor.ems_grocery_shopping.utility.Async;

import java.util.ArrayList;

public class GroceryDeliveryTask implements Async.Task {


    private ArrayList<DeliveryPartnerDetails> vendors;
    /**
     * Starts empty and is passed to checkAvailability; it stays empty for a task built with a
     * partner.
     */
    private ArrayList<EMSRetailerInfo> partners = new ArrayList<>();
    private DeliveryPartner partner;


    private String zipCode;

    public GroceryDeliveryTask(String zipCode) {
        this.zipCode = zipCode;
    }

    public GroceryDeliveryTask(DeliveryPartner partner) {
        this.partner = partner;
    }

    public ArrayList<EMSRetailerInfo> getPartners() {
        return partners;
    }

    public String getZipCode() {
        return zipCode;
    }

    @Override
    public boolean performTask() throws EMSException {
        // A non-null zip code takes precedence. A task built with a null zip code has neither
        // field set, so no branch runs and it still reports success.
        if (zipCode != null) {
            GroceryDeliveryService.checkAvailability(zipCode, partners);
        } else if (partner != null) {
            GroceryDeliveryService.validatePartner(partner);
        }
        return true;
    }


}
