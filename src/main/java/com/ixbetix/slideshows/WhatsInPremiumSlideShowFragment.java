/*
 * Shows an eight-slide walkthrough of premium features and sells a yearly or monthly subscription
 * through the in-app billing library. onViewCreated creates and initializes the BillingProcessor,
 * whose onBillingInitialized callback fills the price labels, enables the upgrade button and
 * restores any subscription the user already owns. A fresh purchase (onProductPurchased) and a
 * restored one both go through purchaseProduct, which posts the purchase token to the server for
 * verification. On a valid answer it marks the shared account and profile as premium, logs
 * analytics, notifies the JS bridge and opens the premium profile activity. The plan boxes set
 * mYearly, and mYearly decides which product the upgrade button buys.
 */
package com.ixbetix.slideshows;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.ixbetix.AppConstants;
import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.SharedWebViewApplication;
import com.ixbetix.activities.premium_signup.CreatePremiumProfileStep1Activity;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.SlideshowDrawable;
import com.ixbetix.models.ETMAccount;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.models.wrapper_models.ETMSubscriptionVerificationWrapper;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements the billing handler itself, so the BillingProcessor created in onViewCreated calls
 * back into this fragment for initialization, purchases and errors.
 */
public class WhatsInPremiumSlideShowFragment extends SlideShowFragment implements BillingProcessor.IBillingHandler {
    /**
     * Parallel to mDescriptionsList and mImages by index: eight entries each, with 0 instead of a
     * string resource for the first and last slide.
     */
    private static int[] mTitlesList = {0, R.string.whatsInPremiumSlideShowTitle1,
            R.string.whatsInPremiumSlideShowTitle2, R.string.whatsInPremiumSlideShowTitle3,
            R.string.whatsInPremiumSlideShowTitle4, R.string.whatsInPremiumSlideShowTitle5,
            R.string.whatsInPremiumSlideShowTitle6, 0};

    private static int[] mDescriptionsList = {0, R.string.whatsInPremiumSlideShowDesc1,
            R.string.whatsInPremiumSlideShowDesc2, R.string.whatsInPremiumSlideShowDesc3,
            R.string.whatsInPremiumSlideShowDesc4, R.string.whatsInPremiumSlideShowDesc5,
            R.string.whatsInPremiumSlideShowDesc6, 0};

    /**
     * Static and filled once by the static block below, so every instance shares the same list.
     * The boolean is true only for the two entries taken from raw resources.
     */
    private static ArrayList<SlideshowDrawable> mImages = new ArrayList<>();

    /**
     * Null until onViewCreated runs, and released in onDestroy.
     */
    private BillingProcessor mBillingProcessor;
    /**
     * Assigned only when the billing service is available in onCreateView, and enabled once
     * product details load.
     */
    private Button mUpgradeButton;
    /**
     * Starts true to match the yearly plan being preselected. Only the two plan-box click
     * listeners change it.
     */
    private boolean mYearly = true;

    static {
        mImages.add(new SlideshowDrawable(R.drawable.premium_signup_intro, false));
        mImages.add(new SlideshowDrawable(R.raw.calendar_meals, true));
        mImages.add(new SlideshowDrawable(R.raw.unplanned_eating, true));
        mImages.add(new SlideshowDrawable(R.drawable.slideshow_using_the_fridge, false));
        mImages.add(new SlideshowDrawable(R.drawable.weekly_layout_ss, false));
        mImages.add(new SlideshowDrawable(R.drawable.grocery_shopping, false));
        mImages.add(new SlideshowDrawable(R.drawable.chipotle_food_bank, false));
        mImages.add(new SlideshowDrawable(R.drawable.planner_summary_2, false));
    }

    /**
     * Reads the library's cached transactions for both products. The yearly plan wins if both
     * exist. It restores with brandNewPurchase false, so no purchase events are logged and
     * analytics marks the purchase as restored.
     */
    private void checkForExistingSubscriptions() {
        FirebaseCrashlytics.getInstance().log("Checking for existing sub");
        TransactionDetails yearlyTransactionDetails = mBillingProcessor.getPurchaseTransactionDetails(AppConstants.yearlyProduct);
        TransactionDetails monthlyTransactionDetails = mBillingProcessor.getPurchaseTransactionDetails(AppConstants.monthlyProduct);
        if (yearlyTransactionDetails != null) {
            Toast.makeText(getContext(), R.string.restoringExistingSubscriptionMessage, Toast.LENGTH_LONG).show();
            purchaseProduct(AppConstants.yearlyProduct, yearlyTransactionDetails, false);
        }
        else if (monthlyTransactionDetails != null) {
            Toast.makeText(getContext(), R.string.restoringExistingSubscriptionMessage, Toast.LENGTH_LONG).show();
            purchaseProduct(AppConstants.monthlyProduct, monthlyTransactionDetails, false);
        }
    }

    /**
     * brandNewPurchase separates a purchase just made (true) from one restored at startup (false).
     * It only affects which analytics are logged.
     */
    private void purchaseProduct(final String productId, TransactionDetails transactionDetails, final boolean brandNewPurchase) {
        OkHttpClient httpClient = AppHelpers.createOkHttpClient();

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("purchase_token", transactionDetails.purchaseInfo.purchaseData.purchaseToken);
        bodyBuilder.add("subscription_id", productId);

        FirebaseCrashlytics.getInstance().log("Purchasing " + productId);
        Request request = AppHelpers.buildCSRFPostRequest("verify-android-subscription/", bodyBuilder);

        // The callbacks below dismiss this spinner on a network failure, a null response, a
        // verified or rejected answer, and a NullPointerException.
        showSpinner(TimeoutLoadingDialogFragment.newInstance());

        // OkHttp runs these callbacks on a background thread, which is why the rejection toast
        // further down is posted with runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A failed host lookup usually means the device is offline, so it is not sent to
                // FirebaseCrashlytics.
                if(!(e instanceof UnknownHostException)) {
                    FirebaseCrashlytics.getInstance().log("Network error in " + this.getClass().getSimpleName());
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                dismissSpinner();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response == null) {
                    dismissSpinner();
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Null response from OkHttp"));
                } else {
                    try {
                        // string() consumes the body, so it is read once here and reused for
                        // parsing and for the failure report.
                        String str = response.body().string();

                        FirebaseCrashlytics.getInstance().log("json = " + str);
                        final ETMSubscriptionVerificationWrapper subscriptionVerificationWrapper = GsonHelper.fromJson(str, ETMSubscriptionVerificationWrapper.class);

                        if(subscriptionVerificationWrapper.valid) {
                            // Updates the in-memory shared account and profile so the rest of the
                            // app sees premium status right away, without reloading them.
                            ETMAccount.getSharedAccount().planType = "pro";
                            ETMAccount.getSharedAccount().isPremium = true;
                            ETMUserProfile.getSharedProfile().subscription = new HashMap<>();
                            ETMUserProfile.getSharedProfile().subscription.put("android_subscription_end", new Date());

                            // Purchase and payment events go only to the ads logger for new
                            // purchases, so restoring an old subscription does not count as a
                            // second sale.
                            if(brandNewPurchase) {
                                Bundle params = new Bundle();
                                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
                                AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
                                logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, params);
                                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO);
                            }

                            Bundle analyticsParams = new Bundle();
                            analyticsParams.putString("product_id", productId);
                            // Derived from the product id text. The restored flag is the inverse
                            // of brandNewPurchase, so restoring any subscription sends restored
                            // "true".
                            analyticsParams.putString("yearly", productId.contains("yearly") ? "true" : "false");
                            analyticsParams.putString("restored", brandNewPurchase ? "false" : "true");
                            // The same parameter bundle is logged under two event names.
                            FirebaseAnalytics.getInstance(SharedWebViewApplication.getSharedContext()).logEvent("ecommerce_purchase", analyticsParams);
                            FirebaseAnalytics.getInstance(SharedWebViewApplication.getSharedContext()).logEvent("subscription", analyticsParams);

                            AppHelpers.getSharedJSBridge().callHandler("upgradedToPremium", null);

                            dismissSpinner();

                            Intent createProfileIntent = new Intent(getActivity(), CreatePremiumProfileStep1Activity.class);
                            createProfileIntent.putExtra("unlock", true);

                            startActivity(createProfileIntent);
                            // finishAffinity closes this activity and the ones below it in the
                            // task, so Back cannot return to the paywall after upgrading.
                            getActivity().finishAffinity();

                        } else {
                            dismissSpinner();
                            // Rejections flagged as invalidToken are not reported. Any other
                            // rejection is sent to Crashlytics with the raw server body.
                            if(!subscriptionVerificationWrapper.invalidToken) {
                                FirebaseCrashlytics.getInstance().recordException(new Exception("Verify subscription failed: " + str));
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // tokenInUse picks a separate message for a token already tied
                                    // to another account. Every other rejection gets the generic
                                    // verification error.
                                    Toast.makeText(getContext(), subscriptionVerificationWrapper.tokenInUse ?
                                            R.string.verifySubscriptionTokenInUseError : R.string.verifySubscriptionError, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } catch(NullPointerException e) {
                        // Reached when the body is null, or when the parsed wrapper is null at the
                        // valid check. The failure is recorded and the spinner is closed so the
                        // screen does not stay blocked.
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        dismissSpinner();
                    } finally {
                        // Runs after success and after the caught exception, closing the response
                        // body.
                        response.body().close();
                    }
                }
            }
        });
    }

	@Override
	protected PagerAdapter getPagerAdapter() {
		// Builds the pager from the three index-aligned static lists: images, titles and
		// descriptions.
		return new WalkthroughPagerAdapter(getActivity(), mImages, mTitlesList, mDescriptionsList);
	}

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_slideshow_whatsinpremium;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library returns true when the result belongs to its purchase flow. Only
        // results it does not handle reach the superclass.
        if (!mBillingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // 1 means the user cancelled the purchase
        if(errorCode != 1) {
            // The library's error message, when present, is appended directly to the localized
            // text.
            String errorMessage = getString(R.string.errorPurchasingSubscriptionMessage);
            if(error != null) errorMessage += error.getMessage();
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    @Override
    public void onBillingInitialized() {
        // The billing callback can arrive after the view is gone, so the price labels are touched
        // only while the fragment is added and has a view.
        if(isAdded() && getView() != null) {
            List<SkuDetails> listProductDetails = mBillingProcessor.getPurchaseListingDetails(AppConstants.PRODUCT_IDS);
            if(listProductDetails != null) {
                mUpgradeButton.setEnabled(true);
                for (SkuDetails productDetails : listProductDetails) {
                    // For the monthly product, the whole-unit part of the price becomes the big
                    // number.
                    int priceFloorInteger = productDetails.priceValue.intValue();
                    // The yearly price is shown per month: a priceValue of 59.99 gives 4.999...,
                    // truncated to 4.
                    int monthlyInteger = (int) (productDetails.priceValue / 12f);

                    if (productDetails.productId.equals(AppConstants.monthlyProduct)) {
                        ((TextView) getView().findViewById(R.id.monthlyPriceBigNumber)).setText(Integer.toString(priceFloorInteger));
                        // With priceValue 9.99: 9.99 minus 9 is about 0.99, times 100 truncates to
                        // 99. The labels read "9" and ".99 $ per month".
                        int cents = (int) ((productDetails.priceValue - priceFloorInteger) * 100);
                        ((TextView) getView().findViewById(R.id.monthlyPriceDescription)).setText("." + cents + " $\nper month");
                        ((TextView) getView().findViewById(R.id.monthlyPaymentPeriod)).setText(productDetails.priceText + " charged every month");
                    } else if (productDetails.productId.equals(AppConstants.yearlyProduct)) {
                        ((TextView) getView().findViewById(R.id.yearlyPriceBigNumber)).setText(Integer.toString(monthlyInteger));
                        // Continuing the 59.99 example: 4.999... minus 4 is about 0.999, times 100
                        // truncates to 99. The yearly box reads "4" and ".99 $ per month".
                        int cents = (int) (((productDetails.priceValue / 12f) - monthlyInteger) * 100);
                        ((TextView) getView().findViewById(R.id.yearlyPriceDescription)).setText("." + cents + " $\nper month");
                        ((TextView) getView().findViewById(R.id.yearlyPaymentPeriod)).setText(productDetails.priceText + " charged every year");
                    }
                }
            } else {
                // Without product details there are no prices to show, so buying is disabled.
                mUpgradeButton.setEnabled(false);
                Toast.makeText(getContext(), R.string.errorLoadingDetails, Toast.LENGTH_LONG).show();
            }
        }
        // Runs even when the view guard above failed. The owned-purchase cache is refreshed first
        // so the subscription check reads current data.
        if(mBillingProcessor != null) {
            mBillingProcessor.loadOwnedPurchasesFromGoogle();
            checkForExistingSubscriptions();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View onCreatedView = super.onCreateView(inflater, container, savedInstanceState);

        AppHelpers.logCustomFacebookEvent(getContext(), "Launched What's In Premium");

        // When billing is unavailable, no button or plan listeners are set up. Only the toast
        // appears.
        if(!BillingProcessor.isIabServiceAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.googlePlayNotAvailableError, Toast.LENGTH_LONG).show();
        } else {
            mUpgradeButton = onCreatedView.findViewById(R.id.upgradeToPremiumButton);
            mUpgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the billing library's purchase flow for the selected plan. The
                    // outcome comes back through onActivityResult, then onProductPurchased or
                    // onBillingError.
                    if(mYearly) mBillingProcessor.purchase(getActivity(), AppConstants.yearlyProduct);
                    else mBillingProcessor.purchase(getActivity(), AppConstants.monthlyProduct);
                }
            });

            final View yearly = onCreatedView.findViewById(R.id.selectYearly);
            final View monthly = onCreatedView.findViewById(R.id.selectMonthly);

            yearly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The orange border marks the selected plan and the grey border marks the
                    // other one.
                    yearly.setBackgroundResource(R.drawable.orange_border);
                    monthly.setBackgroundResource(R.drawable.grey_border);
                    mYearly = true;
                }
            });

            monthly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    yearly.setBackgroundResource(R.drawable.grey_border);
                    monthly.setBackgroundResource(R.drawable.orange_border);
                    mYearly = false;
                }
            });
        }

        return onCreatedView;
    }

    @Override
    public void onDestroy() {
        if(mBillingProcessor != null) {
            // Releases the billing library's service connection held by this fragment.
            mBillingProcessor.release();
        }
        super.onDestroy();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails transactionDetails) {
        FirebaseCrashlytics.getInstance().log("onProductPurchased triggered");
        // Purchases made on this screen go through the same server verification as restored ones,
        // with the new-purchase flag set.
        purchaseProduct(productId, transactionDetails, true);
    }

    /**
     * Left empty: restoring is done by checkForExistingSubscriptions after initialization.
     */
    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created after the view exists. initialize() reports back asynchronously through
        // onBillingInitialized or onBillingError, and onBillingInitialized needs the view for the
        // price labels.
        mBillingProcessor = BillingProcessor.newBillingProcessor(getActivity(), "YOUR_GOOGLE_PLAY_LICENSE_KEY", "YOUR_MERCHANT_ID", this);
        mBillingProcessor.initialize();
    }

}
