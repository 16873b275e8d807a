/*
 * Grocery or pantry item that adds inventory fields to the food object and sends amount changes to
 * the JavaScript side. The update method builds one message with the item's resource URI, its
 * current amount and unit index, and the target list name. It sends that message through the
 * shared bridge handler, and the reply is only logged to Crashlytics.
 */
package com.ixbetix.models;

import com.ixbetix.AppHelpers;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.Expose;
import com.google.gson.internal.LinkedTreeMap;

public class ETMGroceryObject extends ETMFoodObject {
    @Expose(serialize = false, deserialize = false)
    private static final String TAG = ETMGroceryObject.class.getSimpleName();
    private Boolean unlimited;
    private Boolean owned;
    private String pantry;
    private Boolean finished;
    private float amountLeft;
    public String originString;

    // stores the new amount and units of this item on the JS side, for either the grocery or the pantry list
    public void updateGroceryItemAmount(boolean isGroceryItem) {
        String groceryListType;
        // True selects the grocery list and false the pantry list, so only these two list names
        // are ever sent.
        if (isGroceryItem) {
            groceryListType = "grocery_list";
        } else {
            groceryListType = "pantry_list";
        }

        LinkedTreeMap messageMap = new LinkedTreeMap();
        messageMap.put("resource_uri", this.resourceUri);
        messageMap.put("new_amount", getAmount());
        messageMap.put("new_units", getUnitIndex());
        messageMap.put("list", groceryListType);
        AppHelpers.getSharedJSBridge().callHandler("updateGroceryItemAmountAndDescriptionV2", messageMap, new WebViewJavascriptBridge.WVJBResponseCallback() {
            @Override
            public void callback(String response) {
                // Logs true or false for whether a reply string arrived; nothing else is done with
                // the reply.
                FirebaseCrashlytics.getInstance().log("Updated grocery amount for " + resourceUri + " " + (response != null));
            }
        });
    }
}
