// Stands in for the Play billing library com.anjlab.android.iab.v3, which needs Google Play: the store lists no products and nothing is bought.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingProcessor {

    /** The error code for a store that can't be reached. */
    static final int BILLING_UNAVAILABLE = 3;

    // The store's state: empty, so everyone is unpaid. Only tests in this package fill it.
    static final List<SkuDetails> sListings = new ArrayList<>();
    static final Map<String, TransactionDetails> sPurchases = new HashMap<>();

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final IBillingHandler mHandler;
    private final Handler mMainThread = new Handler(Looper.getMainLooper());

    private BillingProcessor(IBillingHandler handler) {
        mHandler = handler;
    }

    public static BillingProcessor newBillingProcessor(Context context, String licenseKey, String merchantId,
            IBillingHandler handler) {
        return new BillingProcessor(handler);
    }

    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    /** Tells the handler, on the main thread, that billing is ready. */
    public void initialize() {
        mMainThread.post(mHandler::onBillingInitialized);
    }

    /** The listings of those products, or null when the store lists none of them. */
    public List<SkuDetails> getPurchaseListingDetails(ArrayList<String> productIds) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : sListings) {
            if (productIds.contains(details.productId)) {
                found.add(details);
            }
        }
        return found.isEmpty() ? null : found;
    }

    /** Owned purchases are the store's state above, so there is nothing to fetch. */
    public void loadOwnedPurchasesFromGoogle() {
    }

    /** Null when the product was not bought. */
    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        return sPurchases.get(productId);
    }

    /** No purchase can be made here: the handler hears, on the main thread, that the store is unavailable. */
    public boolean purchase(Activity activity, String productId) {
        mMainThread.post(() -> mHandler.onBillingError(BILLING_UNAVAILABLE,
                new IllegalStateException("Google Play billing is not reachable here")));
        return false;
    }

    /** No store screen is started, so no result is the processor's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        mMainThread.removeCallbacksAndMessages(null);
    }
}
