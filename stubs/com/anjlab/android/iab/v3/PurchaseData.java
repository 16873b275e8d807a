// Stands in for anjlab billing's PurchaseData.
package com.anjlab.android.iab.v3;

public class PurchaseData {

    public final String purchaseToken;

    PurchaseData(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
