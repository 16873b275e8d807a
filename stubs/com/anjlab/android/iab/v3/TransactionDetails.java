// Stands in for anjlab billing's TransactionDetails: a purchase, with the token the server verifies.
package com.anjlab.android.iab.v3;

public class TransactionDetails {

    public final PurchaseInfo purchaseInfo;

    TransactionDetails(String purchaseToken) {
        purchaseInfo = new PurchaseInfo(new PurchaseData(purchaseToken));
    }
}
