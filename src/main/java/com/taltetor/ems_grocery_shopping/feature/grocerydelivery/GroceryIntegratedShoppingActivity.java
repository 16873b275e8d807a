/*
 * Runs a grocery partner's website inside a WebView and turns its page loads and script messages
 * into cart, login, signup and checkout events for the app's listeners and analytics. onCreate
 * looks up the partner details from the intent's partner name, and setUpWebView then loads the
 * shopping URL. After that, WebViewWrapper callbacks classify each URL and dispatch to the handle
 * methods. Two fields, currentMode and currentAction, hold the shared state that decides which
 * branch each handler takes. Four TimerHandler polls, all routed through onTimeOut by id, repeat
 * login checks, signup checks, checkout HTML capture and script re-injection. Injected scripts
 * answer through onJavascriptResult, and vendor API results arrive through onOrderDetailsReceived
 * and onLoginCheckComplete.
 */
package com.taltetor.ems_grocery_shopping.feature.grocerydelivery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.taltetor.ems_grocery_shopping.R;
import com.taltetor.ems_grocery_shopping.api.AnalyticsAPI;
import com.taltetor.ems_grocery_shopping.api.EMSAPI;
import com.taltetor.ems_grocery_shopping.api.GroceryDeliveryAPI;
import com.taltetor.ems_grocery_shopping.api.GroceryVendorAPI;
import com.taltetor.ems_grocery_shopping.api.PreferencesAPI;
import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartner;
import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartnerDetails;
import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartnerPageType;
import com.taltetor.ems_grocery_shopping.databinding.ActivityGroceryIntegratedShoppingBinding;
import com.taltetor.ems_grocery_shopping.gui.controls.EMSAlertDialog;
import com.taltetor.ems_grocery_shopping.gui.controls.EMSProgressDialog;
import com.taltetor.ems_grocery_shopping.gui.controls.WebViewWrapper;
import com.taltetor.ems_grocery_shopping.public_api.EMSConnectToRetailerListener;
import com.taltetor.ems_grocery_shopping.public_api.EMSGroceryConnect;
import com.taltetor.ems_grocery_shopping.public_api.EMSItem;
import com.taltetor.ems_grocery_shopping.public_api.EMSMessage;
import com.taltetor.ems_grocery_shopping.public_api.EMSShopWithConnectedRetailerListener;
import com.taltetor.ems_grocery_shopping.utility.AndroidHelper;
import com.taltetor.ems_grocery_shopping.utility.DateUtility;
import com.taltetor.ems_grocery_shopping.utility.DelayHandler;
import com.taltetor.ems_grocery_shopping.utility.JSON;
import com.taltetor.ems_grocery_shopping.utility.LogWrapper;
import com.taltetor.ems_grocery_shopping.utility.StringUtility;
import com.taltetor.ems_grocery_shopping.utility.TimerHandler;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener for its own WebViewWrapper, timers, alert dialog and vendor API
 * calls, so every asynchronous result comes back as a callback on this instance and reads the same
 * mode and action fields.
 */
public class GroceryIntegratedShoppingActivity
        extends AppCompatActivity
        implements WebViewWrapper.Listener, TimerHandler.Callback, WebViewWrapper.JavaScriptCallback,
        WebViewWrapper.HtmlLocalStorageCallback,
        EMSAlertDialog.Callback,GroceryVendorAPI.Listener {

    /**
     * onCreate starts every run at INTEGRATED_SHOP. Together, the three INTEGRATED_ values are
     * what isIntegratedShoppingMode tests before URLs are checked for the integrated checkout
     * steps.
     */
    public enum Mode { STORE_VIEW, LOGIN_VIEW, SIGNUP_VIEW, API_LOGIN_VIEW, CHOOSE_STORE_VIEW, INTEGRATED_SHOP, INTEGRATED_CHECKOUT, INTEGRATED_CHECKOUT_REDIRECT }
    /**
     * Polling period in milliseconds for the login, signup and checkout timers. It is public and
     * static, so a change affects every timer created afterwards in any instance.
     */
    public static long interval = 4000;
    /**
     * Intent extra keys: getIntent(String, String) writes them, onCreate reads the partner name,
     * and setUpWebView reads the URL.
     */
    private static final String KEY_SHOPPING_URL = "shoppingUrl";
    private static final String KEY_PARTNER_NAME = "partnerName";

    private ActivityGroceryIntegratedShoppingBinding binding;

    private Mode currentMode;
    private Action currentAction;
    private ViewGroup rootView;
    private GroceryIntegratedShoppingViewModel viewModel;
    private WebView myWebView;
    private WebViewWrapper webViewWrapper;

    private TimerHandler loginTimer;
    private TimerHandler checkoutTimer;
    private TimerHandler signupTimer;
    private TimerHandler injectTimer;

    private DeliveryPartnerDetails partnerDetails;

    private String storeName;

    /**
     * onTimeOut compares against these ids to tell the four timers apart, so the values must stay
     * distinct.
     */
    private int LOGIN_TIMER_ID = 0;
    private int CHECKOUT_TIMER_ID = 1;
    private int SIGNUP_TIMER_ID = 2;
    private int INJECT_TIMER_ID = 3;

    private EMSConnectToRetailerListener retailerConnectionListener;
    private EMSShopWithConnectedRetailerListener shopWithConnectedRetailerListener;

    /**
     * Item position used by checkCurrentItem when an addToCart message carries no id.
     * handleBackFromCheckoutPage clamps it to the last index of the list.
     */
    private int currentIndex = 0;

    /**
     * Static, so it is shared by every instance and replaced in onCreate. checkItemById,
     * checkForIntegratedShoppingUrl and handleBackFromCheckoutPage call size() without a null
     * check, so they rely on onCreate having set it.
     */
    private static ArrayList<EMSItem> shoppingListItems;

    /**
     * Time of the first re-injection request on the current page. Zero means no window has started
     * yet, and handleSearchPage resets it to zero for each new search page.
     */
    private long injectTimestamp = 0;

    /**
     * Last HTML body captured from an order review or checkout page, later converted and sent by
     * sendPurchasedListToS3. While it is null, handleOrderCompletePage schedules a fresh capture
     * instead of sending.
     */
    private String checkoutShoppingList = null;
    private boolean alreadySentListToS3 = false;
    private boolean isShoppingCompleted = false;
    /**
     * The forced-login redirect in handleLoginCompleteTasks runs only while this is false. That
     * branch sets it back to true, so the redirect happens at most once.
     */
    private boolean alreadyForcedLogin = true;

    /**
     * Created by handleOrderCompletePage when order details are fetched through the vendor API.
     * The order-details, error and timeout callbacks dismiss it.
     */
    EMSProgressDialog progressDialog = null;


    /**
     * Runs runOnSuccess only when the action actually changes, so a page that loads repeatedly
     * does not emit the same analytics event twice. Example: with SHOPPING, a call with CHECKOUT
     * sets CHECKOUT and runs the block; a second call with CHECKOUT does nothing.
     */
    private void setCurrentActionOnce(Action action, Runnable runOnSuccess) {
        if (currentAction != action) {
            currentAction = action;
            if (runOnSuccess != null) {
                runOnSuccess.run();
            }
        }
    }

    private void setCurrentActionOnce(Action action) {
        setCurrentActionOnce(action, null);
    }

    private void checkCurrentItem() {
        checkItemByIndex(currentIndex);
    }

    /**
     * A two-step check. In INTEGRATED_CHECKOUT_REDIRECT, which the "Added to Cart Summary" script
     * event sets, a checkout trigger URL records the checkout start and moves to
     * INTEGRATED_CHECKOUT. In that mode, any URL containing a completion token finishes the order.
     */
    private void checkForIntegratedShoppingUrl(String url) {
        if (url == null || url.equalsIgnoreCase("about:blank")) {
            return;
        }

        if (currentMode == Mode.INTEGRATED_CHECKOUT_REDIRECT
                && partnerDetails.isIntegratedShoppingCheckoutTriggerUrl(url)) {
            AnalyticsAPI.trackStartedGroceryCheckout(partnerDetails.getName(),
                    shoppingListItems.size(), false, true);
            currentMode = Mode.INTEGRATED_CHECKOUT;
        } else if (currentMode == Mode.INTEGRATED_CHECKOUT) {
            // The loop does not stop at the first match, so several tokens can match one URL; the
            // orderCompleteAlreadyHandled guard absorbs the repeat calls.
            for (String token : partnerDetails.getOrderCompleteTokens()) {
                // Only the token is lowercased; the URL is compared exactly as it was received.
                if (url.contains(token.toLowerCase())) {
                    Log.d("GroceryIntShopAct", "Completed checkout with using Integrated Shopping");
                    handleOrderCompletePage();
                }
            }
        }
    }

    /**
     * Compares ids without regard to case against every item and does not stop at a match, so each
     * item sharing the id is reported. itemId must be non-null, because equalsIgnoreCase is called
     * on it.
     */
    private void checkItemById(String itemId) {
        for (int i = 0; i < shoppingListItems.size(); i++) {
            if (itemId.equalsIgnoreCase(shoppingListItems.get(i).getItemId())) {
                checkItemByIndex(i);
            }
        }
    }

    /**
     * An index outside the list is ignored. For example, an empty list leaves currentIndex at -1
     * after handleBackFromCheckoutPage, and this check returns without reporting anything.
     */
    private void checkItemByIndex(int index) {
        if (index < 0 || index >= shoppingListItems.size()) {
            return;
        }

        EMSItem item = shoppingListItems.get(index);

        if (item != null) {
            // Each added item goes to the shopping listener when one is set, and is always tracked
            // as an add-to-cart for this partner.
            if (shopWithConnectedRetailerListener != null) {
                shopWithConnectedRetailerListener.itemAddedToShoppingCart(item);
            }
            AnalyticsAPI.trackAddToCartWithDeliveryVendor(partnerDetails.getName(), item, false);
        }
    }

    private void extractStoreName(String url) {
        // Saves the current storeName through PreferencesAPI only when the partner needs a store
        // name and storeName is a valid string; otherwise nothing changes.
        if (partnerDetails.requiresStoreName() && StringUtility.isValidString(storeName)) {
            storeName = storeName;
            PreferencesAPI.setStoreName(storeName);
        }
    }

    private void extractStoreNameFromLoadRes(String url) {
        // Same save as extractStoreName, limited to partners where isInstacart() is true and
        // requiring a non-empty name. It is reached from resource loads rather than page history.
        if (partnerDetails.requiresStoreName()
                && partnerDetails.isInstacart()
                && StringUtility.isValidString(storeName)
                && !TextUtils.isEmpty(storeName)) {
            storeName = storeName;
            PreferencesAPI.setStoreName(storeName);

            // If the user was choosing a store, saving the name also completes that step;
            // handleStoreChosenPage then switches to STORE_VIEW and starts shopping.
            if (currentMode == Mode.CHOOSE_STORE_VIEW && currentAction == Action.CHOOSE_STORE) {
                handleStoreChosenPage();
            }
        }
    }

    /**
     * Builds the launch intent from the application context, so it can be called without an
     * activity. The extras it sets are the ones onCreate and setUpWebView read. The no-argument
     * getIntent() inside the activity still returns the launching intent.
     */
    public static Intent getIntent(String shoppingUrl, String partnerName) {
        Intent intent = new Intent(EMSAPI.getApplicationContext(), GroceryIntegratedShoppingActivity.class);
        intent.putExtra(KEY_SHOPPING_URL, shoppingUrl);
        intent.putExtra(KEY_PARTNER_NAME, partnerName);
        return intent;
    }


    private void gotoCheckout() {
        TextView titleBarTextView = findViewById(R.id.ab_grocery_shopping_title);
        if (titleBarTextView != null) {
            titleBarTextView.setText(R.string.checkout);
            titleBarTextView.announceForAccessibility(titleBarTextView.getText());
        }
        // Clears the sent flag, so a new checkout starts with nothing marked as sent.
        alreadySentListToS3 = false;
        // The checkout-start event fires only on the move into CHECKOUT. A null list skips the
        // tracking but not the page load.
        setCurrentActionOnce(Action.CHECKOUT, () -> {
            if (shoppingListItems != null) {
                int numberOfItems = shoppingListItems.size();
                AnalyticsAPI.trackStartedGroceryCheckout(partnerDetails.getDisplayName(), numberOfItems, false, false);
            }
        });

        webViewWrapper.loadUrl(partnerDetails.getCheckoutPage());
    }

    /**
     * Leaves checkout inside the activity: it restores the SHOPPING action and the navbar, sets
     * the title back, and reloads the partner's launch page.
     */
    private void handleBackFromCheckoutPage() {
        currentAction = Action.SHOPPING;
        AndroidHelper.setVisibility(rootView, R.id.navbar, true);
        AndroidHelper.setVisibility(rootView, R.id.vendorLogin, false);
        TextView titleBarTextView = findViewById(R.id.ab_grocery_shopping_title);
        if (titleBarTextView != null) {
            titleBarTextView.setText(R.string.grocery_shopping);
            titleBarTextView.announceForAccessibility(titleBarTextView.getText());
        }
        webViewWrapper.loadUrl(partnerDetails.getLaunchPage());
        int len = shoppingListItems.size();
        // Keeps currentIndex within a list that may have shrunk. Example: with 3 items and
        // currentIndex 5, it becomes 2; with 0 items it becomes -1, which checkItemByIndex
        // ignores.
        if (currentIndex >= len) {
            currentIndex = len - 1;
        }
    }

    private void handleCheckout() {
        // Only acts while the action is CHECKOUT, so checkout-page loads that arrive during other
        // actions leave the UI alone.
        if (currentAction == Action.CHECKOUT) {
            AndroidHelper.setVisibility(rootView, R.id.navbar, false);
            AndroidHelper.setVisibility(rootView, R.id.vendorLogin, false);

            if (partnerDetails.useUnloadCheckoutJS()) {
                LogWrapper.v("injectUnloadCheckout", "Injecting the JS");
                // The partner's script template holds a format specifier that String.format fills
                // with the callback call, so the script can send its messages to
                // onJavascriptResult. Locale.US keeps the formatting independent of the device
                // locale.
                String injectMsg = String.format(Locale.US, partnerDetails.getUnloadCheckoutJS(), "javascript:taltetor.callToMobileApp(message);");
                webViewWrapper.injectJavascript(injectMsg, this);
            }
        }
    }

    /**
     * Called every interval by the checkout timer to capture the page body again while the user
     * stays on the review page.
     */
    private void handleCheckoutTimer() {
        LogWrapper.d("handleCheckoutTimer", "Polling for checkout shopping list");
        saveHtmlBody();
    }

    private void handleCreateAccountPage() {
        // signupTimer acts as a once-only flag: only the first signup page visit sets the title,
        // switches to SIGN_UP and starts polling, until stopAllTimers clears it.
        if (signupTimer == null) {
            String title = getString(R.string.create_account_title, partnerDetails.getDisplayName());
            TextView titleBarTextView = findViewById(R.id.ab_grocery_shopping_title);
            if (titleBarTextView != null) {
                titleBarTextView.setText(title);
                titleBarTextView.announceForAccessibility(titleBarTextView.getText());
            }

            currentAction = Action.SIGN_UP;
            signupTimer = new TimerHandler(SIGNUP_TIMER_ID, interval, this);
            signupTimer.start();
        }
    }

    /**
     * A one-shot timer: it is stopped and cleared before re-injecting, so the next buttonCount
     * message can arm it again within the five-second window. runOnUiThread keeps the WebView call
     * on the main thread, whatever thread the timer uses.
     */
    private void handleInjectionTimer() {
        if (injectTimer != null) {
            LogWrapper.v("handleInjectionTimer", "Stopping timer");
            injectTimer.stop();
            injectTimer = null;
            LogWrapper.v("handleInjectionTimer", "Reinjection");
            try {
                runOnUiThread(() -> injectAddToCartButtonClickHandler());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleLoginCompleteTasks()
    {
        String url = webViewWrapper.getUrl();
        // When the partner forces a login after account creation and the redirect has not run yet,
        // it loads the redirect page instead of finishing, and the next login check completes the
        // flow.
        if (partnerDetails.isForceLoginAfterCreateAccount() && alreadyForcedLogin == false) {
            alreadyForcedLogin = true;
            webViewWrapper.loadUrl(partnerDetails.getLoginForceRedirect());
        } else {
            AnalyticsAPI.trackGrocerySiteLoginSuccessful(partnerDetails.getDisplayName());

            // In LOGIN_VIEW a login is all that was asked for, so it marks the partner connected,
            // reports completion and closes. STORE_VIEW and API_LOGIN_VIEW move on to shopping.
            // Any other mode only gets the analytics event.
            if (currentMode == Mode.LOGIN_VIEW) {
                extractStoreName(url);
                stop();
                currentAction = Action.READY_TO_SHOP;
                GroceryDeliveryAPI.setConnectedToDeliveryOption();
                if (retailerConnectionListener != null) {
                    retailerConnectionListener.connectToRetailerCompleted(GroceryDeliveryAPI.getEMSRetailerInfo());
                }
                finish();
            } else if (currentMode == Mode.STORE_VIEW || currentMode == Mode.API_LOGIN_VIEW) {
                currentAction = Action.START_SHOPPING;
                currentMode = Mode.STORE_VIEW;
                handleStartShopping();
            }
        }
    }

    private void handleLoginCompleted() {
        String url = webViewWrapper.getUrl();
        // Returns unless there is a URL and either the action is LOGGING_IN or the mode is
        // LOGIN_VIEW. Example: SHOPPING in INTEGRATED_SHOP returns here on every page start.
        if (url == null || (currentAction != Action.LOGGING_IN && currentMode != Mode.LOGIN_VIEW)) {
            return;
        }

        // When the vendor API can check the login, the answer comes back later through
        // onLoginCheckComplete; otherwise the URL and stored auth key decide right away.
        if (GroceryVendorAPI.getInstance() != null
                && GroceryVendorAPI.getInstance().isVendorLoginCheckSupported(partnerDetails.getPartner())) {
            GroceryVendorAPI.getInstance().getLoggedInState(GroceryDeliveryAPI.getDeliveryOption(), this, false);
        } else {
            // isLoggedIn can return false now while it starts a local-storage read that updates
            // authKeyIsValid, so a later poll or callback completes the login.
            if (isLoggedIn(url)) {
                handleLoginCompleteTasks();
            }
        }
    }

    private void handleLoginPage() {
        // Each login page visit sets LOGGING_IN again, but the poll timer is created only once,
        // and only for partners that ask for login-complete checks.
        currentAction = Action.LOGGING_IN;

        String title = getString(R.string.login_title, partnerDetails.getDisplayName());
        TextView titleBarTextView = findViewById(R.id.ab_grocery_shopping_title);
        if (titleBarTextView != null) {
            titleBarTextView.setText(title);
            titleBarTextView.announceForAccessibility(title);
        }

        if (loginTimer == null && partnerDetails.checkForLoginComplete()) {
            loginTimer = new TimerHandler(LOGIN_TIMER_ID, interval, this);
            loginTimer.start();
        }
    }

    /**
     * Several paths reach handleOrderCompletePage: completion tokens, the order wizard, and the
     * PURCHASED fallback on each history update. This flag keeps its work to one run per activity
     * instance.
     */
    private boolean orderCompleteAlreadyHandled = false;
    private void handleOrderCompletePage() {
        if (orderCompleteAlreadyHandled) {
            return;
        } else {
            orderCompleteAlreadyHandled = true;
        }

        // Counts a finished order as one more significant event in preferences.
        PreferencesAPI.setSignificantEventCount(PreferencesAPI.getSignificantEventCount() + 1);
        showClose(true);
        TextView titleBarTextView = findViewById(R.id.ab_grocery_shopping_title);
        if (titleBarTextView != null) {
            titleBarTextView.setText(R.string.checkout);
            titleBarTextView.announceForAccessibility(titleBarTextView.getText());
        }

        setCurrentActionOnce(Action.PURCHASED, () -> {
            AnalyticsAPI.trackCompletedGroceryCheckout(GroceryDeliveryAPI.getDeliveryPartnerDetails().getDisplayName(), false);

            if (shopWithConnectedRetailerListener != null) {
                shopWithConnectedRetailerListener.shopWithConnectedRetailerCompleted(null);
            }
        });

        // Once set, onBackPressed no longer reports the session as cancelled.
        isShoppingCompleted = true;

        GroceryVendorAPI vendorAPI = GroceryVendorAPI.getInstance();
        // The order can be captured in three ways: vendor API order details shown behind a
        // progress dialog, a partner cart-complete script whose messages come back through
        // onJavascriptResult, or the page's HTML body.
        if (vendorAPI.isGetOrderFromListSupported(GroceryDeliveryAPI.getDeliveryOption())) {
            progressDialog =  new EMSProgressDialog(this);
            progressDialog.show(this, "", "Saving order details", false);
            // When order details are requested, the dialog shown above is dismissed only by
            // onOrderDetailsReceived, onVendorApiError or onVendorApiTimeout.
            switch (vendorAPI.getOrderDetailsOption(GroceryDeliveryAPI.getDeliveryOption())) {
                case 0:
                    // No order details are requested
                    progressDialog.dismiss();
                    break;
                case 1:
                    // The order details arrive in onOrderDetailsReceived, which sends them and
                    // dismisses the dialog.
                    vendorAPI.getOrderDetailsFromList(GroceryDeliveryAPI.getDeliveryOption(), this, false);
                    break;
                case 2:
                    vendorAPI.getOrderDetailsFromOrderIdOnPage(GroceryDeliveryAPI.getDeliveryOption(), this, webViewWrapper);
                    break;
            }
        } else {
            if (partnerDetails.useCartCompleteJS()) {
                String injectMsg = String.format(Locale.US, partnerDetails.getCartCompleteJS(), "javascript:taltetor.callToMobileApp(message);");
                webViewWrapper.injectJavascript(injectMsg, this);
            } else {
                // With no HTML captured yet, it waits 2000 ms before reading the body. Because the
                // action is now PURCHASED, saveHtmlBody sends the list once it has the HTML.
                if (checkoutShoppingList == null) {
                    DelayHandler.delay("", 2000, delay -> saveHtmlBody());
                } else {
                    sendPurchasedListToS3();
                }
            }
        }

        // The navbar and vendor login controls are hidden after the order, whichever capture path
        // ran.
        AndroidHelper.setVisibility(rootView, R.id.navbar, false);
        AndroidHelper.setVisibility(rootView, R.id.vendorLogin, false);
    }

    private void handleOrderReviewPage() {
        // Records the checkout start only on the move into CHECKOUT, then restarts capture.
        // Stopping first means the null check below always creates a fresh timer, unless the
        // partner uses the cart-complete script.
        setCurrentActionOnce(Action.CHECKOUT, () -> {
            if (shoppingListItems != null) {
                int numberOfItems = shoppingListItems.size();
                AnalyticsAPI.trackStartedGroceryCheckout(partnerDetails.getDisplayName(), numberOfItems, false, false);
            }
        });
        stopCheckoutTimer();
        handleCheckout();
        if (!partnerDetails.useCartCompleteJS() && checkoutTimer == null) {
            checkoutTimer = new TimerHandler(CHECKOUT_TIMER_ID, interval, this);
            checkoutTimer.start();
            // Captures the page at once instead of waiting for the first timer tick, interval
            // milliseconds later.
            saveHtmlBody();
        }
    }

    /**
     * Keeps the post-checkout wizard event to one analytics call per activity instance, however
     * often wizard URLs appear.
     */
    private boolean orderWizardAlreadyTracked = false;
    private void handleOrderWizard() {
        if (!orderWizardAlreadyTracked) {
            AnalyticsAPI.trackStartedGroceryPostCheckoutWizard(partnerDetails.getDisplayName());
            orderWizardAlreadyTracked = true;
        }
        // When the vendor API can fetch the order from the order list, reaching the wizard is
        // treated as a completed order.
        if (GroceryVendorAPI.getInstance().isGetOrderFromListSupported(GroceryDeliveryAPI.getDeliveryOption())) {
            handleOrderCompletePage();
        }
    }

    private void handlePreCheckoutPage() {
        // Entering pre-checkout sets CHECKOUT directly, without the one-time analytics event used
        // by the review page, and hides the shopping controls.
        currentAction = Action.CHECKOUT;
        AndroidHelper.setVisibility(rootView, R.id.vendorLogin, false);
        AndroidHelper.setVisibility(rootView, R.id.navbar, false);
        TextView titleBarTextView = findViewById(R.id.ab_grocery_shopping_title);
        if (titleBarTextView != null) {
            titleBarTextView.setText(R.string.checkout);
            titleBarTextView.announceForAccessibility(titleBarTextView.getText());
        }

        // Same unload script injection as handleCheckout, done here regardless of the earlier
        // action.
        if (partnerDetails.useUnloadCheckoutJS()) {
            LogWrapper.v("injectUnloadCheckout", "Injecting the JS");
            String injectMsg = String.format(Locale.US, partnerDetails.getUnloadCheckoutJS(), "javascript:taltetor.callToMobileApp(message);");
            webViewWrapper.injectJavascript(injectMsg, this);
        }
    }

    private void handleSearchPage(String url) {
        currentAction = Action.SHOPPING;

        // Resetting the timestamp opens a new five-second re-injection window for this page before
        // the add-to-cart script is injected.
        injectTimestamp = 0;
        injectAddToCartButtonClickHandler();
    }

    /**
     * Finishes signup the same way a login finishes, but also stores this partner as the delivery
     * option before marking it connected.
     */
    private void handleSignupCompleteTasks()
    {
        String url = webViewWrapper.getUrl();
        extractStoreName(url);
        stop();
        GroceryDeliveryAPI.setDeliveryOption(partnerDetails);
        GroceryDeliveryAPI.setConnectedToDeliveryOption();
        if (retailerConnectionListener != null) {
            retailerConnectionListener.connectToRetailerCompleted(GroceryDeliveryAPI.getEMSRetailerInfo());
        }
        finish();
    }

    private void handleSignupTimer() {
        String url = webViewWrapper.getUrl();
        // Polling does nothing once the action has left SIGN_UP.
        if (currentAction != Action.SIGN_UP) {
            return;
        }
        // This call passes partnerDetails as well, unlike the login check. A positive answer
        // reaches handleSignupCompleteTasks through onLoginCheckComplete.
        if (GroceryVendorAPI.getInstance().isVendorLoginCheckSupported(partnerDetails.getPartner())) {
            GroceryVendorAPI.getInstance().getLoggedInState(GroceryDeliveryAPI.getDeliveryOption(), partnerDetails, this, false);
        } else {
            if (isLoggedIn(url)) {
                handleSignupCompleteTasks();
            }
        }
    }

    private void handleStartShopping() {
        // START_SHOPPING in STORE_VIEW is the hand-off into shopping: polling stops and the action
        // becomes SHOPPING.
        if (currentAction == Action.START_SHOPPING && currentMode == Mode.STORE_VIEW) {
            stopAllTimers();
            currentAction = Action.SHOPPING;
            TextView titleBarTextView = findViewById(R.id.ab_grocery_shopping_title);
            if (titleBarTextView != null) {
                titleBarTextView.setText(R.string.grocery_shopping);
                titleBarTextView.announceForAccessibility(titleBarTextView.getText());
            }
        } else if (currentAction != Action.CHOOSE_STORE && currentMode != Mode.CHOOSE_STORE_VIEW) {
            handleLoginCompleted();
        }
    }

    private void handleStoreChosenPage()
    {
        // Only the store-choosing mode moves on; in any other mode a store-chosen page changes
        // nothing.
        if (currentMode == Mode.CHOOSE_STORE_VIEW)
        {
            currentAction = Action.START_SHOPPING;
            currentMode = Mode.STORE_VIEW;
            handleStartShopping();
        }
    }

    private void handleUnknownPage() {
        // Pages that match no known pattern are read by mode. Any other mode, including the
        // INTEGRATED_ values, does nothing.
        if (currentMode == Mode.LOGIN_VIEW || currentMode == Mode.API_LOGIN_VIEW) {
            handleLoginPage();
        } else if (currentMode == Mode.SIGNUP_VIEW) {
            handleCreateAccountPage();
        } else if (currentMode == Mode.STORE_VIEW) {
            handleStartShopping();
        }
    }

    private void injectAddToCartButtonClickHandler() {
        LogWrapper.v("injectAddToCartButtonClickHandler", "Injecting the JS");
        // The injected script reports back through onJavascriptResult, because this activity is
        // passed as the JavaScript callback.
        String injectMsg = String.format(Locale.US, partnerDetails.getAddToCartJS(), "javascript:taltetor.callToMobileApp(message);");
        webViewWrapper.injectJavascript(injectMsg, this);
    }

    private void injectAddToCartJS(String url) {
        // Product pages get the add-to-cart script only while shopping, so pages seen during
        // login, signup or checkout are left alone.
        if (currentAction == Action.SHOPPING) {
                handleSearchPage(url);
        }
    }

    private boolean isIntegratedShoppingMode() {
        return currentMode == Mode.INTEGRATED_SHOP
                || currentMode == Mode.INTEGRATED_CHECKOUT
                || currentMode == Mode.INTEGRATED_CHECKOUT_REDIRECT;
    }

    /**
     * Last result of the local-storage auth check, set in onGetLocalStorage. While true,
     * isLoggedIn answers yes without another storage read.
     */
    private boolean authKeyIsValid = false;
    private boolean isLoggedIn(String url) {
        // The URL check or a cached valid key answers at once. Otherwise, for partners that use an
        // auth key, it starts an asynchronous read and still returns false this time.
        if (GroceryDeliveryAPI.isLoggedIn(partnerDetails, url) || authKeyIsValid) {
            return true;
        } else if (partnerDetails.shouldUseAuthKeyForLogin()) {
            webViewWrapper.getLocalStorage(partnerDetails.getAuthKey(), this);
        }

        return false;
    }

    private void saveHtmlBody() {
        // The body arrives asynchronously, so the URL and action are read when the callback runs,
        // not when saveHtmlBody was called.
        webViewWrapper.getHtmlBody(html ->
        {
            if (!StringUtility.isValidString(html) || TextUtils.isEmpty(html)) {
                return;
            }

            String url = webViewWrapper.getUrl();
            // Review and checkout pages only store the HTML. After PURCHASED, any other page's
            // HTML is stored and sent. In every other case the body is discarded.
            if (url != null && (GroceryDeliveryAPI.isOrderReviewPage(partnerDetails, url)
                    || GroceryDeliveryAPI.isCheckoutPage(partnerDetails, url))) {
                checkoutShoppingList = html;
            } else if (currentAction == Action.PURCHASED) {
                checkoutShoppingList = html;
                sendPurchasedListToS3();
            }
        });
    }

    private void sendPurchasedListToS3() {
        AnalyticsAPI.trackCapturedGroceryReceipt(partnerDetails.getDisplayName(), false);
        // The stored HTML is converted with StringUtility.toHtml before sending. An empty result
        // is recorded as a checkout error instead of being sent.
        String readable_list = StringUtility.toHtml(checkoutShoppingList);
        if (StringUtility.isValidString(readable_list) && !TextUtils.isEmpty(readable_list)) {
            GroceryDeliveryAPI.sendCheckoutList(partnerDetails, readable_list);
        } else {
            AnalyticsAPI.trackGroceryCheckoutError("Failed to generate receipt file", "Empty (html) shopping list");
        }
    }

    private void setUpWebView() {
        myWebView = binding.groceryShoppingWebView;
        WebSettings webSettings = myWebView.getSettings();
        // JavaScript must be on for the injected cart, checkout and auth scripts to run and call
        // back.
        webSettings.setJavaScriptEnabled(true);

        // WebViewWrapper will manage the state of myWebView; it will also handle all of the
        // high level events from the WebViewClient
        webViewWrapper = new WebViewWrapper(myWebView, this, this);

        // This code will ensure that login cookies are persisted
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are allowed for this WebView as well, so partner sessions that rely
        // on them stay logged in.
        cookieManager.setAcceptThirdPartyCookies(myWebView, true);

        // Load the shopping url passed in the intent
        String url = getIntent().getStringExtra(KEY_SHOPPING_URL);
        // The shopping URL comes from the launching intent and is loaded once during onCreate.
        webViewWrapper.loadUrl(url);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            TypedValue typedValue = new TypedValue();

            // Reads the back icon from the theme attribute GCSDKActionbarBackButton. The
            // TypedArray is recycled right after the drawable is taken, as the platform requires.
            TypedArray a = obtainStyledAttributes(typedValue.data, new int[] { R.attr.GCSDKActionbarBackButton });
            Drawable backIcon = a.getDrawable(0);
            a.recycle();

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // The custom title view holds ab_grocery_shopping_title, which the other methods look
            // up and null-check before setting the title.
            actionBar.setCustomView(R.layout.ab_grocery_shopping_title);
            actionBar.setHomeAsUpIndicator(backIcon);
            actionBar.setHomeActionContentDescription("back");

            TextView titleBarTextView = findViewById(R.id.ab_grocery_shopping_title);
            if (titleBarTextView != null) {
                titleBarTextView.setText(R.string.grocery_shopping);
                titleBarTextView.announceForAccessibility(titleBarTextView.getText());
            }
        }
    }

    /**
     * Created in onCreateOptionsMenu; until then it is null and showClose does nothing.
     */
    private TextView closeOption;
    private void showClose(boolean enable) {
        Log.d("ctrlbtn", "Show close button called with " + enable);
        if (closeOption != null) {
            if (enable) {
                Log.d("ctrlbtn", "Showing close button");
                closeOption.setText(R.string.close);
                closeOption.setVisibility(View.VISIBLE);
            } else {
                Log.d("ctrlbtn", "Hiding close button");
                closeOption.setVisibility(View.GONE);
            }
        }
    }

    private void showUnavailableMessage() {
        // Built from the partner's display name. The dialog's only way out is
        // onAlertClickListener, which stops loading and leaves the activity.
        final String msg = String.format(Locale.US, "Sorry, %s is unavailable at this time. Please try again later.", partnerDetails.getDisplayName());
        EMSMessage message = new EMSMessage(msg, "Store Unavailable", 0);
        EMSAlertDialog dialog = new EMSAlertDialog(this, this, "7500");
        dialog.show(message.getTitle(), message.getResponse(), false);
    }


    private void startInjectionTimer() {
        // Re-injection is only attempted within 5 seconds of the first request
        if (injectTimestamp == 0) {
            injectTimestamp = DateUtility.getTimestamp();
        }

        if (injectTimer == null && !DateUtility.hasTimeExpired(injectTimestamp, 5000)) {
            LogWrapper.v("startInjectionTimer", "Starting timer");
            injectTimer = new TimerHandler(INJECT_TIMER_ID, 500L, this);
            injectTimer.start();
        }
    }

    /**
     * Stops both the polling timers and any page load in progress; callers do this before
     * finishing or handing off.
     */
    private void stop() {
        stopAllTimers();
        webViewWrapper.stop();
    }

    /**
     * Each timer is also set to null, so the null checks in the handle methods can create fresh
     * timers later.
     */
    private void stopAllTimers() {
        if (loginTimer != null) {
            loginTimer.stop();
            loginTimer = null;
        }
        if (checkoutTimer != null) {
            checkoutTimer.stop();
            checkoutTimer = null;
        }
        if (signupTimer != null) {
            signupTimer.stop();
            signupTimer = null;
        }
        if (injectTimer != null) {
            injectTimer.stop();
            injectTimer = null;
        }
    }

    private void stopCheckoutTimer() {
        if (checkoutTimer != null) {
            checkoutTimer.stop();
            checkoutTimer = null;
        }
    }

    private void trackDebugCheckoutUrl(String url) {
        // Checkout URLs are tracked here only when they are not already being tracked as part of
        // all URLs in onPageUpdateHistory, so no URL is counted twice.
        if (!partnerDetails.isDebugAllUrls() && partnerDetails.isDebugCheckoutUrls()) {
            AnalyticsAPI.trackDebugUrl(partnerDetails.getDisplayName(), url);
        }
    }

    private void undoLoginAndfinish() {
        // Leaving a login-only session undoes the chosen delivery option. A shopping session
        // instead tells its listener that the user cancelled.
        if (currentMode == Mode.LOGIN_VIEW) {
            GroceryDeliveryAPI.undoSetDeliveryOption();
        } else if (shopWithConnectedRetailerListener != null) {
            final String message = getString(R.string.msg_user_canceled_shopping);
            shopWithConnectedRetailerListener.shopWithConnectedRetailerFailed(true, message);
        }
        finish();
    }

    public boolean ProcessJSONResponse(String localStorage)
    {
        boolean result = false;

        JSON obj = JSON.parseRaw(localStorage);

        // The text after the first "}" in the auth value is the key checked in the parsed storage
        // JSON. Example: "{}abc" gives "abc". With no "}", indexOf returns -1, so the whole auth
        // value is used.
        String authValue = partnerDetails.getAuthValue();
        String keyValue = authValue.substring(authValue.indexOf("}") + 1);

        if( obj != null && obj.isValid(keyValue))
        {
            result = true;
        }

        return result;

    }

    public boolean ProcessValueResponse(String localStorage)
    {
        boolean result = false;

        // Stored values arrive quoted, so the quotes are removed before the number is parsed.
        // Example: the auth value "[>]3" gives the operator ">" and the limit 3, and the stored
        // "\"5\"" becomes 5, which passes because 5 > 3.
        localStorage = localStorage.replace("\"", "");

        String authValue = partnerDetails.getAuthValue();

        String keyValue = authValue.substring(authValue.indexOf("]") + 1);
        String stmt = authValue.substring(1, authValue.indexOf("]"));

        int localStorageValue = 0;
        int authkeyValue = 0;

        // An empty limit fails the check. A non-numeric value makes parseInt throw
        // NumberFormatException up to onGetLocalStorage, and an operator other than >, < or =
        // leaves the result false.
        if( keyValue.isEmpty())
        {
            result = false;
            return result;
        }
        else
        {
            localStorageValue = Integer.parseInt(localStorage);
            authkeyValue = Integer.parseInt(keyValue);

            if( stmt.equalsIgnoreCase(">")) { if (localStorageValue > authkeyValue) { result = true; } }
            else if (stmt.equalsIgnoreCase("<")) { if (localStorageValue < authkeyValue) { result = true; } }
            else if (stmt.equalsIgnoreCase("=")) { if (localStorageValue == authkeyValue) { result = true; } }
        }

        return result;

    }

    /**
     * Every dialog button, cancel or dismiss is treated as giving up: loading stops and the
     * session ends as cancelled.
     */
    @Override
    public void onAlertClickListener(String tag, boolean cancelled, boolean dismissed, Object data) {
        stop();
        undoLoginAndfinish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and by default finishes the activity. After a completed
        // order, the cancel report is skipped.
        super.onBackPressed();
        stop();
        Log.d("ctrlbtn", "onBackPressed() isShoppingCompleted = " + isShoppingCompleted);
        if (!isShoppingCompleted) {
            undoLoginAndfinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before setupActionBar and setUpWebView, because both read views from
        // it.
        binding = ActivityGroceryIntegratedShoppingBinding.inflate(getLayoutInflater());
        rootView = binding.getRoot();
        setContentView(rootView);

        setupActionBar();

        viewModel = new ViewModelProvider(this).get(GroceryIntegratedShoppingViewModel.class);
        viewModel.initialize();
        // The listeners are taken from the ViewModel before the partner lookup, so an unknown
        // partner can still be reported.
        retailerConnectionListener = viewModel.getRetailerConnectionListener();
        shopWithConnectedRetailerListener = viewModel.getShopWithConnectedRetailerListener();

        String partnerName = getIntent().getStringExtra(KEY_PARTNER_NAME);
        partnerDetails = GroceryDeliveryAPI.getGroceryVendor(partnerName);
        // An unknown partner name reports a failure and finishes without creating the WebView, so
        // no callbacks that use partnerDetails start.
        if (partnerDetails == null) {
            if (retailerConnectionListener != null) {
                String message = getString(R.string.msg_unknown_retailer);
                retailerConnectionListener.connectToRetailerFailed(GroceryDeliveryAPI.getEMSRetailerInfo(), false, message);
            }
            finish();
        } else {
            currentMode = Mode.INTEGRATED_SHOP;
            currentAction = Action.SHOPPING;
            shoppingListItems = EMSGroceryConnect.getShoppingItems();
            setUpWebView();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // The close control is a TextView used as the menu item's action view. It stays hidden
        // until showClose(true) runs after an order completes.
        closeOption = new TextView(this);
        closeOption.setTextColor(Color.WHITE);
        closeOption.setPadding(5,5,35,5);
        closeOption.setTypeface(null, Typeface.BOLD);
        closeOption.setTextSize(14);
        closeOption.setTypeface(EMSAPI.getVerdanaFont());
        closeOption.setVisibility(View.GONE);
        MenuItem ctrlBtnOption = menu.add(Menu.NONE, 1, 1, R.string.close);
        ctrlBtnOption.setActionView(closeOption);
        ctrlBtnOption.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        closeOption.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // It acts on touch-down and consumes that event, so the session ends as cancelled
                // without waiting for the finger to lift.
                if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
                    Log.d("ctrlbtn", "Close button pressed");
                    stop();
                    undoLoginAndfinish();
                    return true;
                }
                return false;
            }
        });

        showClose(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onGetLocalStorage(String key, String localStorage) {
        // The string "null" means the key is missing. Otherwise the first character of the auth
        // value picks the parser: "{" for a JSON check, "[" for a numeric comparison. Any other
        // prefix leaves the earlier result unchanged.
        if (localStorage.equalsIgnoreCase("null")) {
            authKeyIsValid = false;
        } else {
            if (partnerDetails.getAuthValue().startsWith("{")) {
                authKeyIsValid = ProcessJSONResponse(localStorage);
            } else if (partnerDetails.getAuthValue().startsWith("[")) {
                authKeyIsValid = ProcessValueResponse(localStorage);
            }
        }

        // A valid key, or the isShipt() partner regardless of the key, resumes a pending
        // START_SHOPPING hand-off in STORE_VIEW.
        if ((authKeyIsValid || partnerDetails.isShipt())
                && currentAction == Action.START_SHOPPING
                && currentMode == Mode.STORE_VIEW) {
            handleStartShopping();
        }
    }

    @Override
    public void onJavascriptResult(String message) {
        LogWrapper.v("onJavascriptResult", "JS callback " + message);
        try {
            // Messages have the form command$arg1$arg2, for example "addToCart$42", which reports
            // the item with id 42, while "addToCart" alone falls back to currentIndex. The outer
            // catch drops malformed messages, such as "html" with no payload.
            String[] tokens = message.split("\\$");
            if (tokens.length > 0) {
                switch (tokens[0]) {
                    case "addToCart":
                        if (tokens.length > 1) {
                            String id = tokens[1];
                            if (id != null) {
                                checkItemById(id);
                            }
                            else {
                                checkCurrentItem();
                            }
                        }
                        else {
                            checkCurrentItem();
                        }
                        break;

                    case "buttonCount":
                        // Should be in the form <function>$<button_count>
                        StringUtility.stringToInteger(tokens[1], 0);
                        // Each buttonCount message can arm the short re-injection timer while the
                        // five-second window is open.
                        startInjectionTimer();
                        break;

                    case "checkoutComplete":
                        // Should be just one token with the value "checkoutComplete"
                        try {
                            // The body read touches the WebView, so it is moved onto the main
                            // thread.
                            runOnUiThread(() -> saveHtmlBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case "html":
                        // Should be in the form <function>$<html>
                        LogWrapper.v("html", tokens[1]);
                        break;

                    case "ping":
                        LogWrapper.v("ping", message);
                        break;

                    case "storeName":
                        break;

                    case "unloadCheckout":
                        LogWrapper.v("unloadCheckout", message);
                        // The next onPageFinished sees RETURN_TO_SHOPPING and returns the activity
                        // to shopping before handling that page.
                        currentAction = Action.RETURN_TO_SHOPPING;
                        break;

                    case "segmentTrack":
                        // Example: "segmentTrack$name$params" gives a name and a parameter string.
                        // Any further "$" in the parameters splits them, and only the part before
                        // it is kept.
                        final String eventName = tokens.length > 1 ? tokens[1] : null;
                        final String eventParameters = tokens.length >= 3 ? tokens[2] : null;
                        if (eventName != null) {
                            Log.d("GIntegratedShoppingAct", "Received JS msg: " + eventName
                                    + (eventParameters != null ? ", with parameters: " + eventParameters : "(no parameters)"));

                            if (eventName.equalsIgnoreCase("[App] ATCSummary - Added to Cart Summary")) {
                                // This event arms the redirect step that
                                // checkForIntegratedShoppingUrl later moves into
                                // INTEGRATED_CHECKOUT.
                                currentMode = Mode.INTEGRATED_CHECKOUT_REDIRECT;
                            } else if (eventName.equalsIgnoreCase("[App] ATCSummary - Added to Cart Detail")
                                && eventParameters != null && eventParameters.length() > 1) {
                                try {
                                    // A missing "offers" array or "taltetorItemId" throws
                                    // JSONException. That ends the loop, so later offers in the
                                    // same message are not checked.
                                    final JSONArray offers = new JSONObject(eventParameters).getJSONArray("offers");
                                    for (int o = 0; o < offers.length(); o++) {
                                        final String itemId = offers.getJSONObject(o).getString("taltetorItemId");
                                        checkItemById(itemId);
                                    }
                                } catch (JSONException ex) {
                                    Log.d("GIntegratedShoppingAct", "Failed to parse JS message parameter as json (skipping item check): " + eventParameters);
                                    ex.printStackTrace();
                                }
                            }

                            // Every named event is forwarded to analytics, whether or not it
                            // matched one of the cases above.
                            AnalyticsAPI.trackSegmentEvent(eventName, eventParameters);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
        catch (Exception e) {
            // Errors while handling the message are ignored
        }
    }

    @Override
    public void onLoginCheckComplete(boolean isLoggedIn) {
        // A negative answer is ignored, so the running login or signup poll simply asks again. A
        // positive one finishes whichever flow the current action names.
        if (!isLoggedIn) {
            return;
        }
        if (currentAction == Action.SIGN_UP) {
            handleSignupCompleteTasks();
        } else if (currentAction == Action.LOGGING_IN) {
            handleLoginCompleteTasks();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("ctrlbtn", "onOptionsItemSelected() called");
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // During checkout the home button returns to shopping inside the activity instead of
            // leaving it.
            if (currentAction == Action.CHECKOUT) {
                Log.d("ctrlbtn", "Home btn pressed and currentAction is Checkout");
                handleBackFromCheckoutPage();
            } else {
                Log.d("ctrlbtn", "Home btn pressed and currentAction is NOT Checkout. calling onBackPressed()");
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOrderDetailsReceived(JSON result) {

        Log.v("Walmart", "onOrderDetailsReceived outside");
        if (result != null) {
            AnalyticsAPI.trackCapturedGroceryReceipt(partnerDetails.getDisplayName(), false);
            // The received JSON is sent for the partner stored as the delivery option, not for
            // partnerDetails.
            GroceryDeliveryAPI.sendCartJson(GroceryDeliveryAPI.getGroceryVendor(GroceryDeliveryAPI.getDeliveryOption()), result.toString());
            // For this one partner value, the vendor API's own WebView is stopped and released
            // once the details are in.
            if (partnerDetails.getPartner() == DeliveryPartner.Walmart) {
                Log.v("Walmart", "onOrderDetailsReceived");
                GroceryVendorAPI.getInstance().getApiWebView().stopLoading();
                GroceryVendorAPI.getInstance().setApiWebView(null);
            }
        } else {
            AnalyticsAPI.trackGroceryCheckoutError("Failed to process receipt file", "Empty (json) shopping list");
        }
        progressDialog.dismiss();
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        LogWrapper.v("onPageError", failingUrl);
        // Error code 7500 shows the unavailable dialog. Every error is then treated as a history
        // update, so URL-based state tracking still sees the failing URL.
        if (errorCode == 7500) {
            showUnavailableMessage();
        }
        onPageUpdateHistory(failingUrl);
    }

    @Override
    public void onPageFinished(String url, String cookies) {
        LogWrapper.v("onPageFinished", url);
        Log.d("Checkout", "All the cookies:" + cookies);
        LogWrapper.d("Checkout", "currentMode: " + currentMode.name() + ", currentAction: " + currentAction.name());
        DeliveryPartnerPageType type = partnerDetails.getPageType(url);
        // Handled before the page switch, so leaving checkout restores shopping before the new
        // page is classified.
        if (currentAction == Action.RETURN_TO_SHOPPING) {
            handleBackFromCheckoutPage();
        }
        switch (type) {
            case BaseUrl:
            case LaunchPage:
                handleStartShopping();
                break;

            case CheckoutPage:
                handleCheckout();
                break;

            case HomePage:
                break;

            case LoginPage:
                handleLoginPage();
                break;

            case ProductPage:
                injectAddToCartJS(url);
                break;

            case SearchPage:
            case SearchQuery:
                handleSearchPage(url);
                break;

            case StoreChosenPage:
                extractStoreName(url);
                handleStoreChosenPage();
                break;

            case ChooseStorePage:
                break;

            case SignUpPage:
                handleCreateAccountPage();
                break;

            case UnknownPage:
                // No break here: the JavaScript callback is set only while shopping in
                // INTEGRATED_SHOP, and then control falls through to handleUnknownPage.
                if (currentMode == Mode.INTEGRATED_SHOP && currentAction == Action.SHOPPING) {
                    webViewWrapper.setJsCallback(this);
                }
            default:
                handleUnknownPage();
                break;
        }
    }

    @Override
    public void onPageLoadResource(String url) {
        try {
            // Resource requests are watched only for the isInstacart() partner, and only for its
            // container URLs. Throwable is caught, so a failure here never interrupts page
            // loading.
            if (partnerDetails.isInstacart() && url.contains("https://www.instacart.com/v3/containers/")) {
                if (GroceryDeliveryAPI.isOrderWizard(partnerDetails, url)) {
                    handleOrderWizard();
                } else {
                    extractStoreNameFromLoadRes(url);
                }
            }
        } catch (Throwable e) {
            /* Errors while inspecting the resource are ignored */
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        LogWrapper.v("wv_onPageStarted", url);
        // Every navigation start re-checks login, because leaving the login page is often the
        // first sign that it succeeded.
        handleLoginCompleted();
    }

    @Override
    public void onPageUpdateHistory(String url) {
        // Any navigation stops checkout polling; handleOrderReviewPage restarts it only while the
        // user is on a review or checkout page.
        stopCheckoutTimer();

        LogWrapper.d("GroceryShoppingAct", "onPageUpdateHistory " + url);
        LogWrapper.d("GroceryShoppingAct", "currentMode: " + currentMode.name() + ", currentAction: " + currentAction.name());

        if (partnerDetails.isDebugAllUrls()) {
            AnalyticsAPI.trackDebugUrl(partnerDetails.getDisplayName(), url);
        }

        // The integrated checkout steps run before the page checks below, so a completion token
        // can finish the order first.
        if (partnerDetails.isIntegratedShoppingSupported() && isIntegratedShoppingMode()) {
            checkForIntegratedShoppingUrl(url);
        }

        // Shipt's login page is recognized by its url
        if (partnerDetails.isShipt() && url.contains("shop.shipt.com/login")) {
            handleLoginPage();
        } else if (GroceryDeliveryAPI.isLogInPage(partnerDetails, url)) {
            handleLoginPage();
        } else if (GroceryDeliveryAPI.isPreCheckoutPage(partnerDetails, url)) {
            trackDebugCheckoutUrl(url);
            handlePreCheckoutPage();
        } else if (GroceryDeliveryAPI.isCheckoutPage(partnerDetails, url)) {
            trackDebugCheckoutUrl(url);
            handleOrderReviewPage();
        } else if (GroceryDeliveryAPI.isOrderReviewPage(partnerDetails, url)) {
            trackDebugCheckoutUrl(url);
            handleOrderReviewPage();
        } else if (GroceryDeliveryAPI.isOrderComplete(partnerDetails, url)) {
            trackDebugCheckoutUrl(url);
            handleOrderCompletePage();
        } else if (GroceryDeliveryAPI.isSearchPage(partnerDetails, url)) {
            handleSearchPage(url);
        } else if (GroceryDeliveryAPI.isOrderWizard(partnerDetails, url)) {
            handleOrderWizard();
        } else if (currentAction == Action.PURCHASED) {
            handleOrderCompletePage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Timers are stopped before destruction so their callbacks do not arrive after the
        // activity is gone.
        stopAllTimers();
        super.onDestroy();
    }

    @Override
    public void onTimeOut(int timerId) {
        // Each timer is told apart by the id it was created with. An unknown id is ignored.
        if ( timerId == LOGIN_TIMER_ID ) {
            handleLoginCompleted();
        } else if (timerId == CHECKOUT_TIMER_ID ) {
            handleCheckoutTimer();
        } else if (timerId == SIGNUP_TIMER_ID ) {
            handleSignupTimer();
        } else if (timerId == INJECT_TIMER_ID) {
            handleInjectionTimer();
        }
    }

    @Override
    public void onVendorApiError() {
        // Failure or timeout of the vendor API only closes the progress dialog; the order remains
        // marked as completed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onVendorApiTimeout() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Private to this activity; the handle methods and message handlers set it as the flow moves
     * through login, signup, shopping, checkout and purchase.
     */
    private enum Action {
        INIT, NOT_LOGGED_IN, LOGGING_IN, SIGN_UP, READY_TO_SHOP, START_SHOPPING, SHOPPING, CART, CHECKOUT, PURCHASED, ACCOUNT_CREATE, UNKNOWN, RETURN_TO_SHOPPING, CHOOSE_STORE
    }
}
