/*
 * Runs an in-app browser session on a grocery delivery partner's site and guides the user through
 * login or sign-up, store choice, searching each shopping-list item, checkout and receipt capture.
 * The WebViewWrapper page callbacks classify each URL through DeliveryPartnerDetails or
 * GroceryDeliveryAPI and hand off to handle* methods, which move the shared
 * currentMode/currentAction pair forward. Injected JavaScript reports back to onJavascriptResult
 * as "action$payload" strings. TimerHandler ticks arrive in onTimeOut, keyed by the *_TIMER_ID
 * constants, to poll login state, capture checkout HTML and re-inject scripts. The item bar calls
 * the navigator methods to move currentIndex through the static shoppingListItems, and outcomes go
 * to the listeners supplied by GroceryShoppingViewModel.
 */
package com.taltetor.ems_grocery_shopping.feature.grocerydelivery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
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
import com.taltetor.ems_grocery_shopping.databinding.ActivityGroceryShoppingBinding;
import com.taltetor.ems_grocery_shopping.gui.controls.EMSAlertDialog;
import com.taltetor.ems_grocery_shopping.gui.controls.EMSProgressDialog;
import com.taltetor.ems_grocery_shopping.gui.controls.WebViewWrapper;
import com.taltetor.ems_grocery_shopping.public_api.EMSConnectToRetailerListener;
import com.taltetor.ems_grocery_shopping.public_api.EMSCustomizableItemBar;
import com.taltetor.ems_grocery_shopping.public_api.EMSCustomizableItemBarNavigator;
import com.taltetor.ems_grocery_shopping.public_api.EMSGroceryConnect;
import com.taltetor.ems_grocery_shopping.public_api.EMSItem;
import com.taltetor.ems_grocery_shopping.public_api.EMSMessage;
import com.taltetor.ems_grocery_shopping.public_api.EMSRetailerInfo;
import com.taltetor.ems_grocery_shopping.public_api.EMSShopWithConnectedRetailerListener;
import com.taltetor.ems_grocery_shopping.utility.AndroidHelper;
import com.taltetor.ems_grocery_shopping.utility.DateUtility;
import com.taltetor.ems_grocery_shopping.utility.DelayHandler;
import com.taltetor.ems_grocery_shopping.utility.JSON;
import com.taltetor.ems_grocery_shopping.utility.LogWrapper;
import com.taltetor.ems_grocery_shopping.utility.StringUtility;
import com.taltetor.ems_grocery_shopping.utility.TimerHandler;
import com.segment.analytics.internal.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

public class GroceryShoppingActivity extends AppCompatActivity implements WebViewWrapper.Listener, TimerHandler.Callback, WebViewWrapper.JavaScriptCallback, WebViewWrapper.HtmlLocalStorageCallback, EMSAlertDialog.Callback, GroceryVendorAPI.Listener , EMSCustomizableItemBarNavigator
{
    /**
     * Ids given to each TimerHandler. A single onTimeOut callback serves every timer and switches
     * on these values, so each id must stay unique.
     */
    private static final int LOGIN_TIMER_ID = 0;
    private static final int CHECKOUT_TIMER_ID = 1;
    private static final int SIGNUP_TIMER_ID = 2;
    private static final int INJECT_TIMER_ID = 3;
    private static final int THANK_YOU_TIMER_ID = 4;
    private static final int LOGIN_CLEANUP_TIMER_ID = 5;
    
    /**
     * Intent extra keys written by getIntent. onCreate reads PartnerParam and ModeParam back with
     * the same keys, so both sides must keep matching strings.
     */
    private static final String ModeParam = "mode";
    private static final String PartnerParam = "partnerDetails";
    private static final String IsCurrentShoppingList = "isCurrentShoppingList";
    private static final String WasLoginCheckCompleted = "wasLoginCheckCompleted";
    
    /**
     * The login cleanup script is injected at most LOGIN_CLEANUP_INJECTION_MAX_COUNT times, once
     * per tick. The interval constant is also reused as the period of injectTimer in
     * startInjectionTimer.
     */
    private static final int LOGIN_CLEANUP_INJECTION_MAX_COUNT = 10;
    private static final int LOGIN_CLEANUP_INJECTION_INTERVAL = 500;
    /**
     * Period shared by the login, checkout and signup timers. Because the field is public and
     * static, changing it affects every activity instance created afterwards.
     */
    public static long interval=4000;
    public static  long second_interval=1000;
    /**
     * currentMode is the flow the activity was launched for, and currentAction is the step inside
     * that flow. Most handlers test both values before acting, so each assignment decides which
     * branch the next page event takes.
     */
    private Mode currentMode;
    private Action currentAction;
    /**
     * Counts cleanup injections for the current loginCleanupInjectTimer. handleLoginPage resets it
     * to 0 whenever it creates that timer.
     */
    private int loginCleanupInjectCounter;
    /**
     * Start of the current re-injection window, where 0 means not started. handleSearchPage resets
     * it to 0, and startInjectionTimer stamps it on the first buttonCount message after that.
     */
    private long injectTimestamp = 0;
    private CookieManager cookieManager;
    private TimerHandler loginTimer;
    private TimerHandler checkoutTimer;
    private TimerHandler signupTimer;
    private TimerHandler injectTimer;
    private TimerHandler loginCleanupInjectTimer;
    private String storeName;
    /**
     * HTML body captured by saveHtmlBody on order-review, checkout or post-purchase pages. While
     * it is still null, handleOrderCompletePage fetches the body itself instead of sending a
     * capture.
     */
    private String checkoutShoppingList = null;
    private DeliveryPartnerDetails partnerDetails;
    private ViewGroup rootView;
    private TextView closeOption;
    private ActivityGroceryShoppingBinding binding;
    WebView webView;
    private EMSConnectToRetailerListener retailerConnectionListener;
    private EMSShopWithConnectedRetailerListener shopWithConnectedRetailerListener;
    private EMSCustomizableItemBar itemBar;
    private GroceryShoppingViewModel viewModel;
    
    private WebViewWrapper webViewWrapper;
    
    private boolean alreadySentListToS3 = false;
    private boolean isShoppingCompleted = false;
    /**
     * True means no forced login redirect is pending. setupSignupPage clears it on the hashed
     * sign-up path so that handleLoginCompleteTasks redirects exactly once.
     */
    private boolean alreadyForcedLogin = true;
    
    private String orderId = null;

    
    /**
     * Filled asynchronously by onGetLocalStorage from the partner's auth key. isLoggedIn ORs it
     * with the URL-based check.
     */
    private boolean authKeyIsValid = false;
    
    /**
     * One-shot guards: the order-complete handling and the wizard analytics event each run at most
     * once per activity.
     */
    private boolean orderCompleteAlreadyHandled = false;
    private boolean orderWizardAlreadyTracked = false;
    
    private TextView itemsLeft;

    private boolean isGlass = false;
    
    
    /**
     * Builds the launch intent. The partner and mode travel as enum names, and onCreate turns them
     * back with getGroceryVendor and Mode.valueOf. Null partner or mode arguments fail here on
     * name().
     */
    public static Intent getIntent(boolean isCurrentShoppingList, DeliveryPartner partnerDetails, Mode mode, boolean wasLoginCheckCompleted )
    {
        Intent intent = new Intent(EMSAPI.getApplicationContext(), GroceryShoppingActivity.class);
        intent.putExtra(IsCurrentShoppingList, isCurrentShoppingList);
        intent.putExtra(PartnerParam, partnerDetails.name());
        intent.putExtra(ModeParam, mode.name());
        intent.putExtra(WasLoginCheckCompleted, wasLoginCheckCompleted);
        return intent;
    }
    
    /**
     * Static, so every instance shares the list. refreshShoppingListItems replaces it from
     * EMSGroceryConnect. currentIndex may reach size() when the item bar supports two-stage
     * last-item checkout.
     */
    private static ArrayList<EMSItem> shoppingListItems ;
    private int currentIndex = 0;
    
    private void setCurrentActionOnce(Action action)
    {
        setCurrentActionOnce(action, null);
    }
    
    /**
     * Runs completionBlock only when the action actually changes. For example, if
     * onPageUpdateHistory reports the review page twice while the action is already CHECKOUT, the
     * started-checkout analytics fire only the first time.
     */
    private void setCurrentActionOnce(Action action, Runnable completionBlock)
    {
        if (currentAction != action) {
            currentAction = action;
            if (completionBlock != null)
            {
                completionBlock.run();
            }
        }
    }

    private void updateShoppingView()
    {
        updateShoppingView(true);
    }

    /**
     * Shows either the current item or the checkout state in the bar. When performItemQuery is
     * true, it also loads a partner search for the item's name and records the search in
     * analytics.
     */
    private void updateShoppingView(boolean performItemQuery)
    {
        LogWrapper.d("updateShoppingView", "currentMode: "+currentMode.name()+", currentAction: "+currentAction.name());
        
        int listCount = shoppingListItems != null ? shoppingListItems.size() : 0;
        // The item branch needs a non-empty list, an index inside it and no checkout in progress.
        // An index past the last item (reachable with two-stage checkout), an empty list or
        // checkout instead falls to the else branch, which offers the checkout button.
        if (AndroidHelper.isValidCollection(shoppingListItems) && currentIndex <= listCount -1 && currentAction != Action.CHECKOUT )
        {
            if (partnerDetails.getPartner() == DeliveryPartner.AmazonFresh)
            {
                updateItemsLeft();
            }
            AndroidHelper.setVisibility(rootView, R.id.navbar, true );
            itemBar.showCheckoutButton(false);
            AndroidHelper.setVisibility(rootView, R.id.vendorLogin, false );
            displayItem(shoppingListItems.get(currentIndex));

            // The parsed name is preferred. When it is not a valid string, units and non-letters
            // are stripped from the cleaned name by buildParseName.
            String name = shoppingListItems.get(currentIndex).getParsedItemNameCleaned();
            if (!StringUtility.isValidString( name ))
            {
                name = buildParseName( shoppingListItems.get(currentIndex).getItemNameCleaned() );
            }

            name = StringUtility.capitalizeFirstLetter(name);

            // onPageUpdateHistory passes false so that refreshing the bar on every navigation does
            // not reload the search page again.
            if (performItemQuery)
            {
                try {
                    queryItem(name);
                    AnalyticsAPI.trackSearchedForGroceryItem(partnerDetails.getDisplayName(), shoppingListItems.get(currentIndex), webViewWrapper.getUrl());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            AndroidHelper.setVisibility(rootView, R.id.navbar, true );
            showCheckoutButton(true);
            AndroidHelper.setVisibility(rootView, R.id.vendorLogin, false );
        }
    }

    private GroceryShoppingActivity myActivity;
    
    private Typeface verdanaFont;


    /**
     * Derives a search term by deleting every character that is not a letter or space, then
     * deleting unit words that are followed by a space and not preceded by a letter. Matching is
     * case-sensitive. For example, "2 lbs ground beef" becomes " lbs ground beef", then " ground
     * beef", and after trimming "ground beef". A unit at the very end has no trailing space and
     * stays. A null input returns null.
     */
    private String buildParseName(String itemNameCleaned )
    {
        String parsedItemName = null;
        String[] parseNames = new String[]{"lb", "lbs", "pound", "pounds", "oz", "ozs", "ounce", "ounces", "pt", "pts", "pint", "pints", "quart", "qt", "qts", "quart", "quarts", "gallon", "gal", "gals", "gallon", "gallons", "bunch", "bunches", "dozen", "dz", "dzs", "doz", "dozs", "dozen", "dozens", "pkg", "pkgs", "package", "packages", "bag", "bags", "loaf", "loaves", "slice", "slices", "can", "cans", "tsp", "tsp", "tsps", "teaspoon", "teaspoons", "Tbsp", "tablespoon", "Tbsp", "Tbsps", "tablespoon", "tablespoons", "cup", "cups", "bulb", "bulbs", "head", "heads", "carton", "cartons", "jar", "jars", "box", "boxes", "bottle", "bottles", "container", "containers", "block", "blocks", "tub", "tubs", "pouch", "pouches", "wedge", "wedges", "log", "logs", "heart", "hearts", "tube", "tubes", "ball", "balls", "piece", "pieces", "clove", "cloves", "count", "ct", "cts", "count", "counts", "crown", "crowns", "inch-thick", "inch-thick", "inches", "inch", "foot", "feet", "yard", "mm", "milli", "mills", "millimeter", "cm", "centimeter", "meter", "rib", "ribs", "ml", "milliliter", "milliliters", "ear", "ears", "envelope", "envelopes", "liter", "liters"};
        if (itemNameCleaned != null)
        {
            parsedItemName = itemNameCleaned.replaceAll("[^\\p{L} ]","");
            for (int i = 0; i < parseNames.length; i++)
            {
                String nameToRemove = parseNames[i] + " ";
                if (parsedItemName.contains(nameToRemove))
                {
                    // The negative lookbehind stops units inside other words from being cut. In
                    // "pecan halves", "can " follows the letter 'e', so it is left alone.
                    parsedItemName = parsedItemName.replaceAll("(?<!\\p{L})" + nameToRemove,"");
                }
            }
            parsedItemName = parsedItemName.trim();
        }
        return parsedItemName;
    }
    
    /**
     * Converts a decimal string to a reduced fraction. For "0.75": factor = 10^2 = 100, the
     * numerator is round(0.75*100) = 75, the gcd is 25, and the result is "3/4". Rounding absorbs
     * floating error in the multiplication. The input must contain a '.', otherwise split yields
     * one element and index [1] throws.
     */
    public static String fractionToIrreducibleFraction(String  decimal) {
        int factor = (int) Math.pow(10, ("" + decimal).split("\\.")[1].length());
        int gcd = getGCD((int) Math.round(Double.valueOf(decimal) * factor), factor);
        return (int) Math.round(Double.valueOf(decimal) * factor) / gcd + "/" + factor / gcd;
    }

    /**
     * Euclid's algorithm. getGCD(75,100) calls getGCD(100,75), then getGCD(75,25), then
     * getGCD(25,0), which returns 25. A zero second argument returns the first argument unchanged.
     */
    public static int getGCD(int valueOne, int valueTwo) {
        if (valueTwo == 0) {
            return valueOne;
        }
        return getGCD(valueTwo, valueOne % valueTwo);
    }
    /**
     * Reports the item at currentIndex to the shopping listener and to analytics. The parameters
     * argument is not read, so a callback that arrives after navigation reports whichever item is
     * now current.
     */
    private void checkItem(String parameters )
    {
        EMSItem item = shoppingListItems.get(currentIndex);
        if (item != null )
        {
            if (shopWithConnectedRetailerListener != null)
            {
                shopWithConnectedRetailerListener.itemAddedToShoppingCart(item);
            }
            AnalyticsAPI.trackAddToCartWithDeliveryVendor(partnerDetails.getName(), item, false);

        }
    }

    /**
     * A null item leaves the bar untouched. Otherwise the item is shown with Next enabled and
     * Checkout hidden.
     */
    private void displayItem(EMSItem item)
    {
        if (item != null)
        {
            showCheckoutButton(false);
            showNextButton(true);
            itemBar.displayItem(item);
        }
    }


    /**
     * The url argument is not read. This only persists the storeName already held, and only for
     * partners that require a store name.
     */
    private void extractStoreName(String url)
    {
        if (partnerDetails.requiresStoreName() && StringUtility.isValidString(storeName))
        {
            PreferencesAPI.setStoreName(this.storeName = this.storeName);
        }
    }
    
    /**
     * Used on resource loads for partners flagged isInstacart(). Once a store name is known, it
     * either finishes the choose-store step or refreshes the shopping view.
     */
    private void extractStoreNameFromLoadRes(String url)
    {
        if (partnerDetails.requiresStoreName() && partnerDetails.isInstacart() && StringUtility.isValidString(storeName)&&!TextUtils.isEmpty(storeName))
        {
            PreferencesAPI.setStoreName(this.storeName = this.storeName);
            if (currentMode == Mode.CHOOSE_STORE_VIEW && currentAction == Action.CHOOSE_STORE)
            {
                handleStoreChosenPage();
            }
            else
            {
                updateShoppingView();
            }
        }
    }
    
    /**
     * Moves into checkout: sets the title, hides the items-left counter, records the transition
     * once and loads the partner's checkout page. Page events for that URL then drive
     * handleCheckout or handleOrderReviewPage.
     */
    private void gotoCheckout()
    {
        TextView textView = (TextView) findViewById(R.id.ab_grocery_shopping_title);
        if (textView != null )
        {
            textView.setText(R.string.checkout);
            textView.announceForAccessibility(textView.getText());
        }
        if (itemsLeft != null)
        {
            itemsLeft.setVisibility(View.GONE);
        }
        alreadySentListToS3 = false;
        // Analytics fire only on entry into CHECKOUT and only when a list exists, so repeated
        // Checkout taps while already checking out are not counted again.
        setCurrentActionOnce(Action.CHECKOUT, ()-> {
            int itemCount = 0;
            if (shoppingListItems != null)
            {
                itemCount = shoppingListItems.size();
                AnalyticsAPI.trackStartedGroceryCheckout(partnerDetails.getDisplayName(), itemCount,false,false);
            }
        });
        
        webViewWrapper.loadUrl(partnerDetails.getCheckoutPage());
    }
    
    /**
     * Leaves checkout for shopping: restores the bar and title, reloads the launch page and
     * re-shows the current item.
     */
    private void handleBackFromCheckoutPage()
    {
        currentAction = Action.SHOPPING;
        AndroidHelper.setVisibility(rootView, R.id.navbar, true);
        AndroidHelper.setVisibility(rootView, R.id.vendorLogin, false);
        itemBar.showCheckoutButton(false);
        TextView textView = (TextView) findViewById(R.id.ab_grocery_shopping_title);
        if (textView != null )
        {
            textView.setText(R.string.grocery_shopping);
            textView.announceForAccessibility(textView.getText());
        }
        webViewWrapper.loadUrl(partnerDetails.getLaunchPage());
        int count = shoppingListItems.size();
        // Two-stage checkout can leave currentIndex equal to size(). It is pulled back to the last
        // item, so a list of 3 with index 3 returns to index 2.
        if (currentIndex >= count) {
            currentIndex = count-1;
        }
        refreshShoppingListItem();
    }
    
    /**
     * Acts only while the action is CHECKOUT: hides the bars and, when the partner uses one,
     * injects the unload-checkout script.
     */
    private void handleCheckout()
    {
        if (currentAction == Action.CHECKOUT)
        {
            AndroidHelper.setVisibility(rootView, R.id.navbar, false );
            AndroidHelper.setVisibility(rootView, R.id.vendorLogin, false );
            if (partnerDetails.useUnloadCheckoutJS())
            {
                LogWrapper.v("injectUnloadCheckout", "Injecting the JS");
                // The %s in the partner script receives the callback expression the script uses to
                // report back. Its messages arrive through the JavaScriptCallback passed as this,
                // where "unloadCheckout" sets RETURN_TO_SHOPPING.
                String jsParam = String.format(Locale.US, partnerDetails.getUnloadCheckoutJS(), "javascript:taltetor.callToMobileApp(message);" );
                webViewWrapper.injectJavascript(jsParam, this);
            }
        }
    }
    
    /**
     * Each checkoutTimer tick re-captures the page body, so checkoutShoppingList holds the latest
     * cart HTML when the order completes.
     */
    private void handleCheckoutTimer()
    {
        LogWrapper.d("handleCheckoutTimer", "Polling for checkout shopping list");
        saveHtmlBody();
    }
    
    /**
     * The null check on signupTimer makes repeated sign-up page loads idempotent. Title, action
     * and polling timer are set only on the first one, and handleSignupTimer then polls for login.
     */
    private void handleCreateAccountPage()
    {
        if ( signupTimer == null )
        {
            String title = getString(R.string.create_account_title, partnerDetails.getDisplayName());
            TextView textView = (TextView) findViewById(R.id.ab_grocery_shopping_title);
            if (textView != null )
            {
                textView.setText(title);
                textView.announceForAccessibility(textView.getText());
            }
            currentAction = Action.SIGN_UP;
            signupTimer = new TimerHandler( SIGNUP_TIMER_ID, interval, this );
            signupTimer.start();
        }
    }
    
    /**
     * injectTimer acts as a one-shot: it stops and clears itself, then re-injects the add-to-cart
     * script on the UI thread. If that script reports buttonCount again, startInjectionTimer may
     * start a new timer while the window is open.
     */
    private void handleInjectionTimer()
    {
        if ( injectTimer != null)
        {
            LogWrapper.v("handleInjectionTimer", "Stopping timer");
            injectTimer.stop();
            injectTimer = null;
            
            if ( myActivity != null)
            {
                LogWrapper.v("handleInjectionTimer", "Reinjection");
                try
                {
                    myActivity.runOnUiThread(() -> myActivity.injectAddToCartButtonClickHandler());
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Re-injects the login cleanup script on every tick. The timer is stopped and cleared once the
     * counter reaches the maximum, or immediately when myActivity is null.
     */
    private void handleLoginCleanupInjectionTimer()
    {
        boolean shouldStopInjection = true;
        if ( loginCleanupInjectTimer != null)
        {
            if ( myActivity != null)
            {
                try
                {
                    myActivity.runOnUiThread(this::injectLoginCleanupJS);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                loginCleanupInjectCounter++;
                LogWrapper.v("loginCleanupInjectTimer", "Reinjection (counter: " + loginCleanupInjectCounter + ")" );
                // With a maximum of 10 and an interval of 500, the script is injected ten times,
                // and the tenth tick stops the timer.
                shouldStopInjection = (loginCleanupInjectCounter >= LOGIN_CLEANUP_INJECTION_MAX_COUNT);
            }
        }
        
        if ( shouldStopInjection )
        {
            LogWrapper.v("loginCleanupInjectTimer", "Stopping timer");
            loginCleanupInjectTimer.stop();
            loginCleanupInjectTimer = null;
        }
    }
    
    /**
     * Runs once login is confirmed. The flow then goes one of three ways: a pending forced
     * redirect, ending a connect-only login, or continuing into shopping.
     */
    private void handleLoginCompleteTasks()
    {
        String urlString = webViewWrapper.getUrl();
        // The redirect happens only once, because alreadyForcedLogin is set before loading. The
        // next login completion then takes the else branch.
        if (partnerDetails.isForceLoginAfterCreateAccount() && !alreadyForcedLogin)
        {
            alreadyForcedLogin = true;
            webViewWrapper.loadUrl(partnerDetails.getLoginForceRedirect());
        }
        else
        {
            AnalyticsAPI.trackGrocerySiteLoginSuccessful(partnerDetails.getDisplayName());
            // In LOGIN_VIEW the activity exists only to connect the retailer. It stops timers and
            // the web view, marks the partner connected, notifies the listener and closes.
            if ( currentMode == Mode.LOGIN_VIEW )
            {
                extractStoreName( urlString );
                this.stop();
                
                this.currentAction = Action.READY_TO_SHOP;
                GroceryDeliveryAPI.setConnectedToDeliveryOption();
                if (retailerConnectionListener != null)
                {
                    retailerConnectionListener.connectToRetailerCompleted(GroceryDeliveryAPI.getEMSRetailerInfo());
                }
                this.finish();
            }
            else if (currentMode == Mode.STORE_VIEW || currentMode == Mode.API_LOGIN_VIEW)
            {
                // A login inside the store or API-login flow becomes a normal shopping session:
                // the mode is forced to STORE_VIEW so that handleStartShopping's condition holds.
                currentAction = Action.START_SHOPPING;
                currentMode = Mode.STORE_VIEW;
                handleStartShopping();
            }
        }
    }
    
    /**
     * Called on each page start and each login-timer tick. It acts only while logging in or in
     * LOGIN_VIEW, and only once a URL exists.
     */
    private void handleLoginCompleted()
    {
        String urlString = webViewWrapper.getUrl();
        
        if (urlString != null && (currentAction == Action.LOGGING_IN || currentMode == Mode.LOGIN_VIEW))
        {
            // When the vendor API can check login, the answer comes back asynchronously in
            // onLoginCheckComplete. Otherwise the URL and cached auth key decide synchronously.
            if (GroceryVendorAPI.getInstance() != null && GroceryVendorAPI.getInstance().isVendorLoginCheckSupported(partnerDetails.getPartner()) )
            {
                GroceryVendorAPI.getInstance().getLoggedInState(GroceryDeliveryAPI.getDeliveryOption(), this, false );
            }
            else
            {
                if (isLoggedIn(urlString)) {
                    handleLoginCompleteTasks();
                }
            }
        }
    }
    
    /**
     * Puts the activity in the login step. It hides the shopping UI and starts login polling and
     * cleanup injection. Calling it on every login-page event is safe because each timer is
     * created only while its field is null.
     */
    private void handleLoginPage()
    {

        hideUiElements();
        currentAction = Action.LOGGING_IN;
        String title = getString( R.string.login_title, partnerDetails.getDisplayName() );
        TextView textView = (TextView) findViewById(R.id.ab_grocery_shopping_title);
        if (textView != null )
        {
            textView.setText(title);
            textView.announceForAccessibility(title);
        }
        // Polling is started only for partners whose details ask for a login-complete check.
        // Without it, only page starts trigger handleLoginCompleted.
        if (loginTimer == null && partnerDetails.checkForLoginComplete() )
        {
            loginTimer = new TimerHandler( LOGIN_TIMER_ID, interval, this );
            loginTimer.start();
        }
        if (partnerDetails.getLoginCleanupJS() != null && !partnerDetails.getLoginCleanupJS().isEmpty())
        {
            if (loginCleanupInjectTimer == null)
            {
                LogWrapper.v("loginCleanupInjectTimer", "Retailer requires login cleanup JS injection ");
                loginCleanupInjectCounter = 0;
                loginCleanupInjectTimer = new TimerHandler(LOGIN_CLEANUP_TIMER_ID, LOGIN_CLEANUP_INJECTION_INTERVAL, this);
                loginCleanupInjectTimer.start();
            }
        }
    }
    
    private void handleOrderCompletePage()
    {
        // Several paths reach this method: an order-complete URL, the order wizard, and any
        // navigation after the PURCHASED action. The flag makes all later calls return
        // immediately.
        if (orderCompleteAlreadyHandled) {
            return;
        }
        orderCompleteAlreadyHandled = true;
        
        // Bumps the persisted significant-event counter once per completed order.
        PreferencesAPI.setSignificantEventCount(PreferencesAPI.getSignificantEventCount() + 1);
        
        showItemsLeft(false);
        showClose(true);
        TextView textView = (TextView) findViewById(R.id.ab_grocery_shopping_title);
        if (textView != null )
        {
            textView.setText(R.string.checkout);
            textView.announceForAccessibility(textView.getText());
        }
        // The transition to PURCHASED fires the completed-checkout analytics and the listener's
        // completion callback only once.
        setCurrentActionOnce(Action.PURCHASED, ()-> {
            AnalyticsAPI.trackCompletedGroceryCheckout(GroceryDeliveryAPI.getDeliveryPartnerDetails().getDisplayName(), false);
            if (shopWithConnectedRetailerListener != null)
            {
                shopWithConnectedRetailerListener.shopWithConnectedRetailerCompleted(null);
            }
        });
        // Once set, onBackPressed ignores the back key, and the Close option becomes the way out.
        isShoppingCompleted = true;

        // Partners that fetch the order through the vendor API show a progress dialog.
        // When order details are requested, onOrderDetailsReceived, onVendorApiTimeout or
        // onVendorApiError dismisses it.
        GroceryVendorAPI api = GroceryVendorAPI.getInstance();
        if (api.isGetOrderFromListSupported(GroceryDeliveryAPI.getDeliveryOption()))
        {

            progressDialog = new EMSProgressDialog(GroceryShoppingActivity.this);
            progressDialog.show(GroceryShoppingActivity.this, "", "Saving order details", false);
            int option = api.getOrderDetailsOption(GroceryDeliveryAPI.getDeliveryOption());

            switch (option)
            {
                case 0:
                    // No order details are requested
                    progressDialog.dismiss();
                    break;

                case 1:
                    api.getOrderDetailsFromList(GroceryDeliveryAPI.getDeliveryOption(), this, false);
                    break;

                case 2:
                    api.getOrderDetailsFromOrderIdOnPage(GroceryDeliveryAPI.getDeliveryOption(), this, webViewWrapper);
                    break;

            }
        }

        else
        {
            // Without vendor-API order retrieval, the cart-complete script reports back through
            // onJavascriptResult when the partner uses one. Otherwise, if no HTML was captured
            // earlier, the body is fetched after a 2000 delay. If a capture exists, it is sent
            // immediately.
            if (partnerDetails.useCartCompleteJS())
            {
                String jsParam = String.format(Locale.US, partnerDetails.getCartCompleteJS(), "javascript:taltetor.callToMobileApp(message);" );
                webViewWrapper.injectJavascript(jsParam, this);
            }
            else if (checkoutShoppingList == null)
            {
                DelayHandler.delay("", 2000, (result) -> saveHtmlBody());
            }
            else
            {
                sendPurchasedListToS3();
            }
        }
        
        // Replacing the up arrow with an empty icon and disabling it leaves only the Close option
        // to leave the confirmation page.
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null )
        {
            actionBar.setDisplayHomeAsUpEnabled( false );
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_empty );
        }
        
        AndroidHelper.setVisibility(rootView, R.id.navbar, false );
        AndroidHelper.setVisibility(rootView, R.id.vendorLogin, false );
    }
    /**
     * Created only in handleOrderCompletePage, so it stays null until an order completes. That is
     * why the vendor timeout and error callbacks check it before dismissing.
     */
    EMSProgressDialog progressDialog=null;
    /**
     * Handles a review or checkout URL: records entry into checkout once, hides the UI, and starts
     * capturing the cart body now and on each checkoutTimer tick.
     */
    private void handleOrderReviewPage()
    {
        setCurrentActionOnce(Action.CHECKOUT, ()->  {
            int itemCount = 0;
            if (shoppingListItems != null) {
                itemCount = shoppingListItems.size();
                AnalyticsAPI.trackStartedGroceryCheckout(partnerDetails.getDisplayName(), itemCount, false,false);
            }
        });
        stopCheckoutTimer();
        handleCheckout();
        // stopCheckoutTimer has just cleared the field, so the null check always passes here. Each
        // visit to a review page therefore restarts polling, unless the partner reports completion
        // through its cart-complete script.
        if (!partnerDetails.useCartCompleteJS() && checkoutTimer == null)
        {
            checkoutTimer = new TimerHandler(CHECKOUT_TIMER_ID, interval, this);
            checkoutTimer.start();
            
            saveHtmlBody();
        }
    }
    
    /**
     * Records the post-checkout wizard once. When the vendor API can fetch orders, it treats the
     * wizard as order completion.
     */
    private void handleOrderWizard()
    {
        if (!orderWizardAlreadyTracked) {
            AnalyticsAPI.trackStartedGroceryPostCheckoutWizard(partnerDetails.getDisplayName());
            orderWizardAlreadyTracked = true;
        }
        
        if (GroceryVendorAPI.getInstance().isGetOrderFromListSupported(GroceryDeliveryAPI.getDeliveryOption())) {
            handleOrderCompletePage();
        }
    }
    
    /**
     * Marks checkout directly, without setCurrentActionOnce, so no started-checkout analytics fire
     * for pre-checkout pages. It hides the navigation and injects the unload-checkout script when
     * configured.
     */
    private void handlePreCheckoutPage( )
    {
        currentAction = Action.CHECKOUT;
        AndroidHelper.setVisibility(rootView, R.id.vendorLogin, false );
        AndroidHelper.setVisibility(rootView, R.id.navbar, false );
        TextView textView = (TextView) findViewById(R.id.ab_grocery_shopping_title);
        if (textView != null )
        {
            textView.setText(R.string.checkout);
            textView.announceForAccessibility(textView.getText());
        }
        if (itemsLeft != null)
        {
            itemsLeft.setVisibility(View.GONE);
        }
        
        if (partnerDetails.useUnloadCheckoutJS())
        {
            LogWrapper.v("injectUnloadCheckout", "Injecting the JS");
            String jsParam = String.format(Locale.US, partnerDetails.getUnloadCheckoutJS(), "javascript:taltetor.callToMobileApp(message);" );
            webViewWrapper.injectJavascript(jsParam, this);
        }
    }
    
    /**
     * The url argument is not read. Zeroing injectTimestamp opens a fresh re-injection window for
     * the new search page before the add-to-cart script is injected.
     */
    private void handleSearchPage(String urlString)
    {
        currentAction = Action.SHOPPING;
        injectTimestamp = 0;
        injectAddToCartButtonClickHandler();
    }
    
    /**
     * Finishes a sign-up: persists the store name, stops timers and the web view, records the
     * partner as the delivery option and as connected, notifies the listener and closes.
     */
    private void handleSignupCompleteTasks()
    {
        // NOTES:
        // - do not clear currentMode
        String urlString = webViewWrapper.getUrl();
        extractStoreName(urlString);
        this.stop();
        GroceryDeliveryAPI.setDeliveryOption(partnerDetails);
        GroceryDeliveryAPI.setConnectedToDeliveryOption();
        if (retailerConnectionListener != null)
        {
            retailerConnectionListener.connectToRetailerCompleted(GroceryDeliveryAPI.getEMSRetailerInfo());
        }
        finish();
    }
    
    /**
     * The signup timer tick checks whether the new account is logged in. It uses the vendor API
     * when supported, which answers through onLoginCheckComplete, and the URL/auth-key check
     * otherwise.
     */
    private void handleSignupTimer()
    {
        String urlString = webViewWrapper.getUrl();
        if (currentAction == Action.SIGN_UP )
        {
            if (GroceryVendorAPI.getInstance().isVendorLoginCheckSupported(partnerDetails.getPartner()) )
            {
                GroceryVendorAPI.getInstance().getLoggedInState(GroceryDeliveryAPI.getDeliveryOption(), partnerDetails, this, false );
            }
            else
            {
                if (isLoggedIn(urlString))
                {
                    handleSignupCompleteTasks();
                }
            }
        }
    }
    
    /**
     * Enters shopping only in the START_SHOPPING/STORE_VIEW state. The choose-store step is left
     * alone. Any other state is treated as a possible login completion.
     */
    private void handleStartShopping()
    {
        if (currentAction == Action.START_SHOPPING && currentMode == Mode.STORE_VIEW)
        {
            // Login and signup polling are no longer needed once shopping begins. Re-binding the
            // navigator makes sure bar taps reach this activity.
            stopAllTimers();
            itemBar.setItemBarNavigator(this);
            currentAction = Action.SHOPPING;
            updateShoppingView();
            updateItemsLeft();
            TextView textView = (TextView) findViewById(R.id.ab_grocery_shopping_title);
            if (textView != null )
            {
                textView.setText(R.string.grocery_shopping);
                textView.announceForAccessibility(textView.getText());
            }
        }
        else if (currentAction == Action.CHOOSE_STORE || currentMode == Mode.CHOOSE_STORE_VIEW)
        {
            // No need to do anything here
        }
        else
        {
            handleLoginCompleted();
        }
    }
    
    /**
     * In the choose-store flow, a chosen store starts the shopping session. Otherwise it only
     * refreshes the current item.
     */
    private void handleStoreChosenPage()
    {
        if (currentMode == Mode.CHOOSE_STORE_VIEW)
        {
            currentAction = Action.START_SHOPPING;
            currentMode = Mode.STORE_VIEW;
            handleStartShopping();
        }
        else
        {
            updateShoppingView();
        }
    }
    
    /**
     * Fallback for unclassified pages: the launch mode decides whether to resume login, sign-up or
     * shopping handling.
     */
    private void handleUnknownPage()
    {
        if (currentMode == Mode.LOGIN_VIEW || currentMode == Mode.API_LOGIN_VIEW)
        {
            handleLoginPage();
        }
        else if (currentMode == Mode.SIGNUP_VIEW)
        {
            handleCreateAccountPage();
        }
        else if (currentMode == Mode.STORE_VIEW)
        {
            handleStartShopping();
        }
    }
    
    /**
     * Disables the vendor login area and hides both the navigation bar and the items-left counter,
     * for pages where shopping controls do not apply.
     */
    private void hideUiElements()
    {
        AndroidHelper.enableView(rootView, R.id.vendorLogin, false);
        AndroidHelper.setVisibility(rootView, R.id.navbar, false);
        showItemsLeft(false);
    }
    
    /**
     * The partner script's %s receives the callback expression. Its "buttonCount" and "addToCart"
     * messages drive startInjectionTimer and checkItem.
     */
    private void injectAddToCartButtonClickHandler()
    {
        LogWrapper.v("injectAddToCartButtonClickHandler", "Injecting the JS");
        String jsParam = String.format(Locale.US, partnerDetails.getAddToCartJS(),"javascript:taltetor.callToMobileApp(message);" );
        webViewWrapper.injectJavascript(jsParam, this);
    }
    
    /**
     * Product pages receive the add-to-cart script only while shopping, not during login, store
     * choice or checkout.
     */
    private void injectAddToCartJS(String url)
    {
        if (currentAction == Action.SHOPPING)
        {
            handleSearchPage(url);
        }
    }
    
    private void injectLoginCleanupJS()
    {
        LogWrapper.v("loginCleanupInjectTimer", "Injecting the loginCleanupJS");
        webViewWrapper.injectJavascript(partnerDetails.getLoginCleanupJS(), this);
    }
    
    /**
     * Combines the partner's URL rule with the cached auth-key result.
     */
    private boolean isLoggedIn(String url)
    {
        boolean isLoggedIn = (GroceryDeliveryAPI.isLoggedIn(partnerDetails, url) || authKeyIsValid);
        
        if (!isLoggedIn)
        {
            if (partnerDetails.shouldUseAuthKeyForLogin())
            {
                // The local-storage lookup is asynchronous. This call still returns false, and
                // onGetLocalStorage updates authKeyIsValid for the next check.
                webViewWrapper.getLocalStorage(partnerDetails.getAuthKey(), this);
            }
        }
        return isLoggedIn;
    }
    
    @SuppressLint("LongLogTag")
    private void queryItem( String itemToCheck ) throws UnsupportedEncodingException {
        String searchQuery;
        if (partnerDetails.isDoubleUrlEncodeSearches())
        {
            searchQuery = partnerDetails.getSearchQueryForDoubleUrlEncodedSearches();
        }
        else if (partnerDetails.isUseAffiliateUrlForSearchQuery())
        {
            searchQuery = partnerDetails.getSearchQueryForAffiliate();
        }
        else
        {
            searchQuery = partnerDetails.getSearchQuery();
        }
        
        // Hyphens become spaces before escaping, so "half-and-half" is searched as "half and
        // half". Any '+' in the escaped result becomes the partner's space separator, and
        // everything is lowercased.
        String cleansedSearchItem = StringUtility.htmlSafeString( itemToCheck.replace("-", " ") ).replaceAll("\\+", partnerDetails.getSpaceSeparator()).toLowerCase();
        
        
        String searchQueryItem;
        Log.v("searchQuery","searchQuery =="+searchQuery);
        // This branch is used only when the template has exactly two %s. The first receives the
        // member id and the second the item. Otherwise a double-encode partner falls through to
        // the affiliate or plain branch.
        if (partnerDetails.isDoubleUrlEncodeSearches()  &&  StringUtility.count( searchQuery, "%s" ) == 2  )
        {
            String myMemberId = EMSAPI.getMemberIdForShopping();
            Log.v("Member ID", String.valueOf(myMemberId));
            String queryWithMemberIdEmbedded = searchQuery.replaceFirst( "%s", myMemberId );
            Log.v("Search query before double url encoding", queryWithMemberIdEmbedded);
            // Escaping '%' makes the item survive a second decode by the site. For example, "%20"
            // becomes "%2520".
            String nestedPercentSignItem = cleansedSearchItem.replace("%", "%25");
            searchQueryItem = queryWithMemberIdEmbedded.replace( "%s", nestedPercentSignItem );
            Log.v("Search query after double url encoding", searchQueryItem);
        }
        else if (partnerDetails.isUseAffiliateUrlForSearchQuery()) {
            String myMemberId = EMSAPI.getMemberIdForShopping();
            Log.v("isUseAffiliateUrlForSearchQuery Member ID", myMemberId);
            // Affiliate templates use named placeholders for the member id and URL-encoded partner
            // name, with %s still reserved for the item.
            String queryWithMemberIdEmbedded = searchQuery.replace( "{{member_id}}", myMemberId );
            queryWithMemberIdEmbedded = queryWithMemberIdEmbedded.replace( "{{partner_name}}", EMSGroceryConnect.getConfiguration().getPartnerNameURLEncoded() );
            if (partnerDetails.isDoubleUrlEncodeSearches()) {
                String nestedPercentSignItem = cleansedSearchItem.replace("%", "%25");
                searchQueryItem = queryWithMemberIdEmbedded.replace("%s", nestedPercentSignItem);
            } else {
                searchQueryItem = queryWithMemberIdEmbedded.replace("%s", cleansedSearchItem);
            }
            Log.v("isUseAffiliateUrlForSearchQuery url encoding", searchQueryItem);
        } else {
            // don't double encode
            searchQueryItem = searchQuery.replace( "%s", cleansedSearchItem );
        }
        if ( partnerDetails.requiresStoreName() ) {

        
            if ( partnerDetails.requiresStoreName() )
            {
                // The store name is re-read from preferences on every query and replaces the
                // "xxxxx" placeholder in the URL. With no stored name, the placeholder stays in
                // place.
                storeName = PreferencesAPI.getStoreName();
            }

            if (StringUtility.isValidString(storeName)&&!TextUtils.isEmpty(storeName))
            {
                searchQueryItem = searchQueryItem.replace("xxxxx", storeName);
            }
        }
        
        webViewWrapper.loadUrl( searchQueryItem ,true);
    }
    
    /**
     * Re-renders after currentIndex changes: Back is shown away from the first item, and the
     * current item and remaining count are refreshed.
     */
    private void refreshShoppingListItem()
    {
        itemBar.showBackButton(currentIndex != 0);
        updateShoppingView();
        updateItemsLeft();
    }
    
    /**
     * Reloads the list from EMSGroceryConnect and shows the shopping view when the session appears
     * usable. The shopping view is shown either for an isShipt() partner already on its shop host
     * or whenever the login check passes.
     */
    private void refreshShoppingListItems()
    {
        getIntent().getBooleanExtra( IsCurrentShoppingList, true );
        shoppingListItems  =   EMSGroceryConnect.getShoppingItems();
        Log.v("shoppingListItems", "shoppingListItems size== " +shoppingListItems.size());
        Log.v("shoppingListItems", "EmealSDKshoppingListItems size== " +EMSGroceryConnect.getShoppingItems().size());
        Log.v("shoppingListItems", "currentIndex== " +currentIndex);
        itemBar.showBackButton(currentIndex != 0);
        if (partnerDetails != null && partnerDetails.isShipt() && webViewWrapper != null && !TextUtils.isEmpty(webViewWrapper.getUrl()) && webViewWrapper.getUrl().contains("shop.shipt.com"))
        {
            updateShoppingView();
        }
        else if (webViewWrapper != null && isLoggedIn(webViewWrapper.getUrl()))
        {
            updateShoppingView();
        }
        else if (partnerDetails != null && partnerDetails.isInstacart() && !(currentAction == Action.START_SHOPPING && currentMode == Mode.STORE_VIEW))
        {
            AndroidHelper.setVisibility(rootView, R.id.navbar, false);
            AndroidHelper.setVisibility(rootView, R.id.vendorLogin, false);
            itemBar.showCheckoutButton(false);
        }
    }
    
    /**
     * Fetches the page body asynchronously and keeps non-empty results. On review or checkout URLs
     * it only stores the body. After purchase it stores and sends it. On any other page the result
     * is dropped.
     */
    private void saveHtmlBody()
    {
        webViewWrapper.getHtmlBody((result)-> {
            if (StringUtility.isValidString(result)&&!TextUtils.isEmpty(result))
            {
                String url = webViewWrapper.getUrl();
                if (url != null && (GroceryDeliveryAPI.isOrderReviewPage(partnerDetails, url) || GroceryDeliveryAPI.isCheckoutPage(partnerDetails, url)) )
                {
                    checkoutShoppingList = result;
                }
                else if (currentAction == Action.PURCHASED)
                {
                    checkoutShoppingList = result;
                    sendPurchasedListToS3();
                }
            }
        } );
    }
    
    /**
     * Converts the captured body to HTML and sends it through GroceryDeliveryAPI. If the
     * conversion yields nothing, it records a checkout error instead.
     */
    private void sendPurchasedListToS3()
    {
        AnalyticsAPI.trackCapturedGroceryReceipt(partnerDetails.getDisplayName(), false);
        
        // force to HTML
        String html = StringUtility.toHtml(checkoutShoppingList);
        if (StringUtility.isValidString(html)&&!TextUtils.isEmpty(html))
        {
            GroceryDeliveryAPI.sendCheckoutList(partnerDetails,html );
        }
        else
        {
            AnalyticsAPI.trackGroceryCheckoutError("Failed to generate receipt file", "Empty (html) shopping list");
        }
    }
    
    /**
     * Wires the WebView to WebViewWrapper with cookies enabled and picks the first page from the
     * login state and launch mode.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView()
    {
        webView  = binding.groceryShoppingWebView;
        
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        
        webViewWrapper = new WebViewWrapper( webView, this,this );
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are allowed for this WebView through the platform CookieManager.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        String urlString = webView.getUrl();
        Log.v("setUpWebView","url == "+urlString);
        Log.v("setUpWebView","isLoggedIn( url ) == "+isLoggedIn(urlString));
        Log.v("setUpWebView","currentMode == "+currentMode.name());

        // A session that already looks logged in goes to the base URL. Outside LOGIN_VIEW it
        // becomes a store session right away, with the list reloaded.
        if (isLoggedIn(urlString))
        {
            webViewWrapper.loadUrl(partnerDetails.getBaseUrl());
            if (currentMode != Mode.LOGIN_VIEW)
            {
                currentMode = Mode.STORE_VIEW;
                refreshShoppingListItems();
            }
        }
        else if (currentMode == Mode.LOGIN_VIEW || currentMode == Mode.API_LOGIN_VIEW)
        {
            setupLoginPage();
        }
        else if (currentMode == Mode.SIGNUP_VIEW)
        {
            // Without a V2 create-account template, the classic page loads and sign-up polling
            // starts at once. Otherwise setupSignupPage decides.
            if (partnerDetails.getCreateAccountPageV2() == null) {
                webViewWrapper.loadUrl(partnerDetails.getCreateAccount());
                handleCreateAccountPage();
            }
            else {
                setupSignupPage();
            }
        }
        else if (currentMode == Mode.STORE_VIEW)
        {
            // With a known store, shopping starts without waiting for a page. Without one, the
            // base URL loads and onPageFinished drives the next step.
            if (partnerDetails.requiresStoreName() && !Utils.isEmpty(storeName)) {
               currentAction = Action.START_SHOPPING;
            currentMode = Mode.STORE_VIEW;
            handleStartShopping();
            }
            else
            {
                webViewWrapper.loadUrl(partnerDetails.getBaseUrl());
            }
        }
        else if (currentMode == Mode.CHOOSE_STORE_VIEW)
        {
            setupChooseStorePage();
        }
    }
    
    /**
     * Installs the custom title view and a themed back arrow.
     */
    private void setupActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null ) {
            // Reads the back-arrow drawable from the theme attribute. The TypedArray is recycled
            // right after use, as the platform requires.
            TypedArray ta = obtainStyledAttributes(new TypedValue().data, new int[] { R.attr.GCSDKActionbarBackButton } );
            Drawable backArrowDrawable = ta.getDrawable(0);
            ta.recycle();
            actionBar.setDisplayHomeAsUpEnabled( true );
            actionBar.setIcon( android.R.color.transparent );
            
            actionBar.setDisplayShowTitleEnabled( false );
            actionBar.setDisplayShowCustomEnabled( true );

            actionBar.setCustomView(R.layout.ab_grocery_shopping_title);
            actionBar.setHomeAsUpIndicator(backArrowDrawable);
            actionBar.setHomeActionContentDescription("back");

            TextView textView = (TextView) findViewById(R.id.ab_grocery_shopping_title);
            
            if (textView != null )
            {
                textView.setText(R.string.grocery_shopping);
                textView.announceForAccessibility(textView.getText());
            }
        }
    }
    
    /**
     * Enters the store-choice step: hides shopping UI, sets CHOOSE_STORE and loads the partner's
     * choose-store page. handleStoreChosenPage runs once a store is detected.
     */
    private void setupChooseStorePage()
    {
        hideUiElements();
        TextView textView = (TextView) findViewById(R.id.ab_grocery_shopping_title);
        
        if (textView != null )
        {
            textView.setText("Choose Store");
            textView.announceForAccessibility(textView.getText());
        }
        currentAction = Action.CHOOSE_STORE;
        webViewWrapper.loadUrl(partnerDetails.getChooseStorePage());
    }
    
    /**
     * handleLoginPage runs before the load so that LOGGING_IN is already set when the first page
     * events of the login URL arrive.
     */
    private void setupLoginPage()
    {
        handleLoginPage();

        webViewWrapper.loadUrl( partnerDetails.getLoginPage());
    }
    
    /**
     * Shows a launch message. In STORE_VIEW it sets START_SHOPPING, which setUpWebView and the
     * later LaunchPage/BaseUrl events need before handleStartShopping will act.
     */
    private void setupShoppingListPanel()
    {
        showInfoPanel ( String.format( Locale.US, "Launching %s website...", partnerDetails.getDisplayName() ));
        if (currentMode == Mode.STORE_VIEW)
        {
            currentAction = Action.START_SHOPPING;
        }
    }

    /**
     * For partners using a username hash, it loads the V2 create-account URL with the hash and
     * treats the step as a login with one forced redirect pending. When the hash is null, nothing
     * is loaded and the action stays SIGN_UP.
     */
    private void setupSignupPage()
    {
        currentAction = Action.SIGN_UP;
        if (partnerDetails.isIncludeUsernameMD5Hash()) {
            String hash = GroceryDeliveryAPI.getUserTrackingHash();
            if (hash != null) {
                currentAction = Action.LOGGING_IN;
                alreadyForcedLogin = false;
                String urlString = String.format(Locale.US, partnerDetails.getCreateAccountPageV2(), hash);
                webViewWrapper.loadUrl(urlString);
            }
        } else {
            webViewWrapper.loadUrl(partnerDetails.getCreateAccount());
        }
    }
    
    /**
     * The show*Button helpers set visibility and enabled state together, so a hidden button can
     * never be tapped.
     */
    private void showBackButton(boolean isShowing)
    {
        itemBar.showBackButton(isShowing);
        itemBar.enableBackButton(isShowing);
    }
    
    private void showCheckoutButton(boolean isShowing)
    {
        itemBar.showCheckoutButton(isShowing);
        itemBar.enableCheckoutButton(isShowing);
    }
    
    /**
     * Has no effect until onCreateOptionsMenu has created closeOption.
     */
    private void showClose(boolean showIt)
    {
        if (closeOption != null)
        {
            if (showIt)
            {
                closeOption.setText(R.string.close);
                closeOption.setVisibility(View.VISIBLE);
            }
            else
            {
                closeOption.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Hides the navigation and login containers and puts infoText, in the Verdana font, into the
     * vendorLoginMessage view.
     */
    private void showInfoPanel(String infoText)
    {
        AndroidHelper.setVisibility(rootView, R.id.navbar, false );
        AndroidHelper.setVisibility(rootView, R.id.vendorLogin, false );
        AndroidHelper.setText(rootView, R.id.vendorLoginMessage, infoText, verdanaFont);
        showItemsLeft(false);
    }
    
    private void showItemsLeft(boolean showIt)
    {
        if (itemsLeft != null)
        {
            if (showIt)
            {
                itemsLeft.setVisibility(View.VISIBLE);
            }
            else
            {
                itemsLeft.setVisibility(View.GONE);
            }
        }
    }
    
    private void showNextButton(boolean isShowing)
    {
        itemBar.showNextButton(isShowing);
        itemBar.enableNextButton(isShowing);
    }
    
    /**
     * Passes this as the dialog callback and "7500" as its tag, so any button press reaches
     * onAlertClickListener, which stops and closes the activity.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showUnavailableMessage()
    {
        String message = String.format(Locale.US, "Sorry, %s is unavailable at this time. Please try again later.", partnerDetails.getDisplayName() );
        EMSMessage emsMessage = new EMSMessage( message , "Store Unavailable", 0);
        EMSAlertDialog alert = new EMSAlertDialog(this, this, "7500");
        alert.show(emsMessage.getTitle(), emsMessage.getResponse(), false);
    }
    
    /**
     * Starts a single re-injection timer, but only within 5000 of the first buttonCount message
     * since the last search page.
     */
    private void startInjectionTimer()
    {
        if ( injectTimestamp == 0)
        {
            injectTimestamp = DateUtility.getTimestamp();
        }
        // For example, buttonCount arrives at t=0 and stamps the window. A tick at 500 re-injects,
        // and the next buttonCount starts another timer. A message after 5000 starts none.
        if ( injectTimer == null && !DateUtility.hasTimeExpired(injectTimestamp, 5000) )
        {
            LogWrapper.v("startInjectionTimer", "Starting timer");
            injectTimer = new TimerHandler( INJECT_TIMER_ID, LOGIN_CLEANUP_INJECTION_INTERVAL, this );
            injectTimer.start();
        }
    }
    
    /**
     * Halts all timers except login cleanup, and stops the web view. It is called before the
     * activity finishes or hands off.
     */
    private void stop()
    {
        stopAllTimers();
        webViewWrapper.stop();
    }
    
    /**
     * loginCleanupInjectTimer is not stopped here. It ends itself after its injection count.
     */
    private void stopAllTimers()
    {
        if ( loginTimer != null)
        {
            loginTimer.stop();
            loginTimer = null;
        }
        if ( checkoutTimer != null)
        {
            checkoutTimer.stop();
            checkoutTimer = null;
        }
        if ( signupTimer != null)
        {
            signupTimer.stop();
            signupTimer = null;
        }
        if ( injectTimer != null)
        {
            injectTimer.stop();
            injectTimer = null;
        }
    }
    
    private void stopCheckoutTimer()
    {
        if ( checkoutTimer != null)
        {
            checkoutTimer.stop();;
            checkoutTimer = null;
        }
    }
    
    /**
     * Only the lower bound is clamped here. An index past the end is handled by
     * updateShoppingView, which switches to the checkout state.
     */
    private void switchShoppingListItem(boolean next)
    {Log.v("shoppingListNext", "switchShoppingListItem");
        if (next) {
            currentIndex++;
        } else {
            currentIndex--;
        }
        if ( currentIndex < 0) {
            currentIndex = 0;
        }
        Log.v("shoppingListNext", "currentIndex == "+currentIndex);
        refreshShoppingListItem();
    }
    
    /**
     * Checkout URLs are tracked separately only when the partner does not already track every URL,
     * so no URL is reported twice.
     */
    private void trackDebugCheckoutUrl(String url)
    {
        if (!partnerDetails.isDebugAllUrls() && partnerDetails.isDebugCheckoutUrls())
        {
            AnalyticsAPI.trackDebugUrl(partnerDetails.getDisplayName(), url);
        }
    }
    
    /**
     * Reports cancellation to the listener for the launch flow. A connect-only login also rolls
     * back the chosen delivery option before closing.
     */
    private void undoLoginAndfinish()
    {
        if (currentMode == Mode.LOGIN_VIEW)
        {
            EMSRetailerInfo  emsRetailerInfo = GroceryDeliveryAPI.getEMSRetailerInfo();
            GroceryDeliveryAPI.undoSetDeliveryOption();
            if (retailerConnectionListener != null)
            {
                retailerConnectionListener.connectToRetailerFailed(emsRetailerInfo, true,  null);
            }
        }
        else
        {
            if (shopWithConnectedRetailerListener != null)
            {
                shopWithConnectedRetailerListener.shopWithConnectedRetailerFailed(true, getString(R.string.msg_user_canceled_shopping));
            }
        }
        finish();
    }
    
    /**
     * Runs only while the navbar is shown. Back is enabled when the web view or the item list can
     * go back. With a two-stage bar and 3 items, index 2 shows Next and index 3 shows Checkout.
     * With a single-stage bar, index 2 already shows Checkout and no Next.
     */
    private void updateBarButtonStates()
    {
        if (binding.navbar.isShown())
        {
            boolean isWeb = webViewWrapper.canGoBack();
            showBackButton(isWeb || currentIndex > 0);
            int count = shoppingListItems != null ? shoppingListItems.size() : 0;
            if  (AndroidHelper.isValidCollection(shoppingListItems))
            {
                if (itemBar.supportsTwoStageLastItemCheckout())
                {
                    showNextButton(currentIndex <= count-1);
                    showCheckoutButton(currentIndex > count-1);
                }
                else
                {
                    showNextButton(currentIndex < count - 1);
                    showCheckoutButton(currentIndex >= count-1);
                }
            }
            else
            {
                showCheckoutButton(true);
                showNextButton(false);
            }
        }
    }

    /**
     * Shows the remaining count only in STORE_VIEW. With 5 items and index 1, it shows 3. Index 4
     * and the two-stage index 5 both show 0. The singular "Item" is used only when exactly one
     * item remains.
     */
    private void updateItemsLeft() {
        try
        {
            if ( (shoppingListItems!= null) && (itemsLeft != null) && (currentMode == Mode.STORE_VIEW) )
            {
                int count = shoppingListItems.size();
                int numLeft = count - currentIndex - 1;
                if (numLeft < 0)
                {
                    numLeft = 0;
                }
                String string = (numLeft == 1) ? String.format(Locale.US, "      %d\nItem Left", numLeft) : String.format(Locale.US, "      %d\nItems Left", numLeft);
                itemsLeft.setText(string);
                showItemsLeft(true);
            }
            else
            {
                showItemsLeft(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Stores and persists a new name only when it is valid and differs, ignoring case. It returns
     * whether anything changed. storeName must be non-null before this is called.
     */
    private boolean updateStoreName(String newStoreName) {

        if (StringUtility.isValidString(newStoreName) && (!storeName.equalsIgnoreCase(newStoreName)))
        {
            LogWrapper.v("storeName", newStoreName);
            storeName = newStoreName;

            if ( partnerDetails.requiresStoreName() )
            {
                PreferencesAPI.setStoreName(storeName);
            }
            return true;
        }
        return false;
    }

    /**
     * For auth values that start with "{", everything after the first "}" is passed to the parsed
     * JSON's isValid. Unparseable data returns false.
     */
    public boolean ProcessJSONResponse(String data)
    {
        boolean auth = false;
        JSON jsonResponse = JSON.parseRaw(data);
        String authJsonLst = partnerDetails.getAuthValue().substring(partnerDetails.getAuthValue().indexOf("}") + 1);

        if (jsonResponse != null){

            if (jsonResponse.isValid(authJsonLst)) {
                auth = true;
            }
        }
        return auth;
    }
    /**
     * For auth values shaped like "[op]number", such as "[>]0": op is ">" and the threshold is 0.
     * Stored data "\"3\"" loses its quotes, becomes 3, and 3 > 0 returns true. An empty threshold
     * or unknown operator returns false. Non-integer data makes parseInt throw to the caller.
     */
    public boolean ProcessValueResponse(String data)
    {
        boolean auth = false;
        String sData = data.replace("\"","");
        String sAuth = partnerDetails.getAuthValue().substring(partnerDetails.getAuthValue().indexOf("]") + 1);
        String sOp = partnerDetails.getAuthValue().substring(1,partnerDetails.getAuthValue().indexOf("]"));
        if (!sAuth.isEmpty())
        {
            int val1 = Integer.parseInt(sData);
            int val2 = Integer.parseInt(sAuth);
            if (sOp.equalsIgnoreCase(">"))
            {
                if (val1 > val2)
                {
                    auth = true;
                }

            }
            else if (sOp.equalsIgnoreCase("<"))
            {
                if (val1 < val2)
                {
                    auth = true;
                }
            }
            else if (sOp.equalsIgnoreCase("="))
            {
                if (val1 == val2)
                {
                    auth = true;
                }
            }
        }
        return auth;
    }
    
    /**
     * Back is possible through web history first, then through earlier list items.
     */
    @Override
    public boolean canNavigateBack()
    {
        return (webViewWrapper.canGoBack() || currentIndex > 0);
    }
    
    /**
     * Fixed answers: the bar may always try Next, while the activity never reports it can go
     * straight to checkout.
     */
    @Override
    public boolean canNavigateToCheckout()
    {
        return false;
    }
    
    @Override
    public boolean canNavigateToNextItem()
    {
        return true;
    }
    
    /**
     * Web history takes priority. Only when the web view cannot go back does the list step to the
     * previous item, clamped at 0.
     */
    @Override
    public void navigateBack()
    {
        if ( !webViewWrapper.tryToGoBack() )
        {            Log.v("shoppingListNext", "switchShoppingListItem");
            currentIndex--;
            if ( currentIndex < 0) {
                currentIndex = 0;
            }
            Log.v("shoppingListNext", "currentIndex == "+currentIndex);
            refreshShoppingListItem();
        }
        updateBarButtonStates();
    }
    
    @Override
    public void navigateToCheckout()
    {
        gotoCheckout();
    }
    
    /**
     * The upper clamp depends on the bar type. With 3 items, a two-stage bar caps the index at 3,
     * one past the last item, to show checkout. A single-stage bar caps it at 2.
     */
    @Override
    public void navigateToNextItem()
    {
        Log.v("shoppingListNext", "switchShoppingListItem");
        currentIndex++;
        int count = shoppingListItems != null ? shoppingListItems.size() : 0;
        if (!itemBar.supportsTwoStageLastItemCheckout()) {
            count --;
        }
        if ( currentIndex > count) {
            currentIndex = count;
        }

        Log.v("shoppingListNext", "currentIndex == "+currentIndex);

        refreshShoppingListItem();
        updateBarButtonStates();
    }
    
    /**
     * Every alert button, whatever its tag, stops the session and reports cancellation.
     */
    @Override
    public void onAlertClickListener(String tag, boolean positiveButton, boolean negativeButton, Object sender)
    {
        stop();
        undoLoginAndfinish();
    }
    
    /**
     * Ignored after an order completes, so the confirmation page can only be left through Close.
     * Otherwise it performs the normal back action and reports cancellation.
     */
    @Override
    public void onBackPressed()
    {
        if (!isShoppingCompleted)
        {
            super.onBackPressed();

            this.stop();
            undoLoginAndfinish();
        }
    }
    
    /**
     * Resolves the partner and listeners, then builds the UI in order: action bar, list, launch
     * panel, web view. Each later step reads the mode, action and partner set by earlier ones.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        binding = ActivityGroceryShoppingBinding.inflate( getLayoutInflater() );
        setContentView( (rootView = binding.getRoot()) );
        myActivity  = this;
        verdanaFont = EMSAPI.getVerdanaFont();
        
        partnerDetails = GroceryDeliveryAPI.getGroceryVendor(getIntent().getStringExtra(PartnerParam));
        // The view model supplies the item bar and both listeners. DefaultCustomizableItemBar is
        // used when no custom bar was provided.
        viewModel = new ViewModelProvider(this).get(GroceryShoppingViewModel.class);
        viewModel.initialize();
        itemBar = viewModel.getItemBar();
        retailerConnectionListener = viewModel.getRetailerConnectionListener();
        shopWithConnectedRetailerListener = viewModel.getShopWithConnectedRetailerListener();
        if (itemBar == null)
        {
            itemBar = new DefaultCustomizableItemBar();
        }
        itemBar.onCreateBarView((ViewGroup) findViewById(R.id.navbar));
        // An unknown partner name ends the activity at once and reports the failure without a
        // cancellation flag.
        if (partnerDetails == null)
        {
            if (retailerConnectionListener != null)
            {
                retailerConnectionListener.connectToRetailerFailed(GroceryDeliveryAPI.getEMSRetailerInfo(), false, getString(R.string.msg_unknown_retailer));
            }
            finish();
        }
        else
        {
            currentAction = Action.INIT;
            
            currentMode = Mode.valueOf( getIntent().getStringExtra(ModeParam) );

            // A store session for a partner that needs a store name, but has none stored, is
            // redirected into the choose-store flow.
            if ( partnerDetails.requiresStoreName() )  {
                if (currentMode == Mode.STORE_VIEW)
                {
                    storeName = PreferencesAPI.getStoreName();
                    if (storeName.length() < 1)
                    {
                        currentMode = Mode.CHOOSE_STORE_VIEW;
                    }
                }
            }
            setupActionBar();
            
            refreshShoppingListItems();
            setupShoppingListPanel();
            setUpWebView();
            itemBar.setItemBarNavigator(this);
        }
    }
    
    /**
     * Creates the items-left counter and the Close option as action views. showItemsLeft and
     * showClose do nothing until these exist.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
        itemsLeft = (TextView) inflater.inflate(R.layout.items_left_view,null);
        // Counts computed before the menu existed are applied now that itemsLeft is available.
        updateItemsLeft();
        menu.add(0,0,1,R.string.x_items_left).setActionView(itemsLeft).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        closeOption=new TextView(this);
        closeOption.setTextColor(Color.WHITE);
        closeOption.setPadding(5,5,35,5);
        closeOption.setTypeface(null, Typeface.BOLD);
        closeOption.setTextSize(14);

        closeOption.setTypeface(verdanaFont);
        closeOption.setVisibility(View.GONE);
        
        menu.add(0,1,1,R.string.close) .setActionView(closeOption).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Close acts on touch-down and consumes the event, so no click is delivered afterwards.
        closeOption.setOnTouchListener((v, event)-> {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                this.stop();
                undoLoginAndfinish();
                return true;
            }
            return false;
        });
        
        showClose(false);
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Receives the asynchronous auth-key lookup started by isLoggedIn. The literal "null", in any
     * case, means the key is absent. Otherwise the first character of the partner's auth value
     * selects JSON or value comparison. Any other prefix leaves the earlier result unchanged.
     */
    @Override
    public void onGetLocalStorage(String key, String value)
    {
        if (value.equalsIgnoreCase("null"))
        {
            authKeyIsValid = false;
        }
        else
        {
            if (partnerDetails.getAuthValue().startsWith("{"))
            {
                authKeyIsValid = ProcessJSONResponse( value );
            }
            else if (partnerDetails.getAuthValue().startsWith("["))
            {
                authKeyIsValid = ProcessValueResponse( value );
            }
        }

        // Partners flagged isShipt() resume shopping on this callback even without a valid key.
        // Others resume only when the key validated, and only while waiting in
        // START_SHOPPING/STORE_VIEW.
        boolean needWorkAround = authKeyIsValid || partnerDetails.isShipt();

        if (needWorkAround && currentAction == Action.START_SHOPPING && currentMode == Mode.STORE_VIEW)
        {
            handleStartShopping();
        }
    }
    
    /**
     * Messages are "action$payload", such as "addToCart$Milk", which splits into
     * ["addToCart","Milk"]. Unknown actions map to -1 and are ignored. Any exception, including a
     * missing payload, is swallowed.
     */
    @Override
    public void onJavascriptResult(String jsonString)
    {
        LogWrapper.v("onJavascriptResult", "JS callback " +jsonString);
        try
        {
            String[] strings = jsonString.split("\\$");
            if (strings.length > 0)
            {
                String actionStr = strings[0];
                int value = -1;
                
                switch (actionStr)
                {
                    case "buttonCount":
                        value = 0;
                        break;
                    
                    case "addToCart":
                        value = 1;
                        break;
                    
                    case "html":
                        value = 2;
                        break;
                    
                    case "storeName":
                        value = 3;
                        break;
                    
                    case "checkoutComplete":
                        value = 4;
                        break;
                    
                    case "ping":
                        value = 5;
                        break;
                    
                    case "unloadCheckout":
                        value = 6;
                        break;
                }
                
                switch (value)
                {
                    case 0:
                    {
                        // The parsed count is not used further. Any buttonCount message only
                        // extends re-injection through startInjectionTimer.
                        int visibleButtonCount = StringUtility.stringToInteger(strings[1], 0);
                        startInjectionTimer();
                        break;
                    }
                    
                    case 1: {
                        if (strings.length > 1) {
                            String name = strings[1];
                            if (name != null) {
                                checkItem(name);
                                break;
                            }
                        }
                        checkItem( null );
                        break;

                    }

                    case 2:
                        LogWrapper.v("html", strings[1]);
                        break;
                    
                    // storeName messages are accepted but not acted on here.
                    case 3 :
                        break;
                    
                    case 4:
                        try
                        {
                            // Posted to the UI thread with runOnUiThread, where saveHtmlBody reads
                            // the WebView.
                            myActivity.runOnUiThread(() -> myActivity.saveHtmlBody());
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    
                    case 5:
                        LogWrapper.v("ping", jsonString);
                        break;

                    case 6:
                        LogWrapper.v("unloadCheckout", jsonString);
                        // onPageFinished checks for RETURN_TO_SHOPPING on the next page load and
                        // returns to the shopping view.
                        currentAction = Action.RETURN_TO_SHOPPING;
                        break;
                }
            }
        } catch (Exception ignored) {}
    }
    
    /**
     * Asynchronous result of the vendor login check. It is ignored when the user is not logged in.
     * Otherwise it completes whichever step, sign-up or login, is in progress.
     */
    @Override
    public void onLoginCheckComplete(boolean isLoggedIn)
    {
        if (!isLoggedIn) return;
        if ( currentAction == Action.SIGN_UP )
        {
            this.handleSignupCompleteTasks();
        }
        else if (currentAction == Action.LOGGING_IN )
        {
            handleLoginCompleteTasks();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d("ctrlbtn", "onOptionsItemSelected() called");

        int id = item.getItemId();
        switch (id)
        {
            
            case android.R.id.home:
                // During checkout, the up arrow returns to shopping instead of leaving the
                // activity.
                if (currentAction == Action.CHECKOUT)
                {
                    Log.d("ctrlbtn", "Home btn pressed and currentAction is Checkout");
                    handleBackFromCheckoutPage();
                }
                else  {
                    Log.d("ctrlbtn", "Home btn pressed and currentAction is NOT Checkout. calling onBackPressed()");
                    onBackPressed(); }
                break;
        }
        
        return (super.onOptionsItemSelected(item));
    }
    
    /**
     * Vendor-API callback carrying the order details. It sends the JSON as the cart, or records an
     * error when json is null. For DeliveryPartner.Walmart, it also stops and releases the vendor
     * API's WebView.
     */
    @Override
    public void onOrderDetailsReceived(JSON json)
    {
        Log.v("Walmart", "onOrderDetailsReceived outside");

        if (json != null)
        {
            AnalyticsAPI.trackCapturedGroceryReceipt(partnerDetails.getDisplayName(), false);
            GroceryDeliveryAPI.sendCartJson(GroceryDeliveryAPI.getGroceryVendor(GroceryDeliveryAPI.getDeliveryOption()), json.toString());

            if (partnerDetails.getPartner() == DeliveryPartner.Walmart) {
                Log.v("Walmart", "onOrderDetailsReceived");

                GroceryVendorAPI.getInstance().getApiWebView().stopLoading();
                GroceryVendorAPI.getInstance().setApiWebView(null);

            }

        }
        else
        {
            AnalyticsAPI.trackGroceryCheckoutError("Failed to process receipt file", "Empty (json) shopping list");
        }
        // Dismissed on both outcomes, closing the dialog shown by handleOrderCompletePage.
        progressDialog.dismiss();
    }
    
    @Override
    @RequiresApi( api = Build.VERSION_CODES.M )
    public void onPageError( int errorCode, String description, String failingUrl )
    {

        // Error 7500 shows the unavailable alert. Every failing URL still goes through
        // onPageUpdateHistory so that the mode/action logic sees it.
        LogWrapper.v("onPageError", failingUrl);
        if ( errorCode == 7500 )
        {
            showUnavailableMessage();
        }
        onPageUpdateHistory(failingUrl);
    }
    
    /**
     * Classifies the finished page with the partner's page-type rules and calls the matching
     * handler, then refreshes the bar buttons.
     */
    @Override
    public void onPageFinished(String urlString,String cookie)
    {
        LogWrapper.v( "onPageFinished", urlString );
        Log.d("Checkout","All the cookies:"+cookie);
        LogWrapper.d("Checkout", "currentMode: " + currentMode.name() + ", currentAction: " + currentAction.name());

        DeliveryPartnerPageType pageType = partnerDetails.getPageType(urlString);
        // Handled before the switch, so the unload-checkout signal is consumed on the first page
        // load after it was set.
        if (currentAction == Action.RETURN_TO_SHOPPING)
        {
            handleBackFromCheckoutPage();
        }

        switch (pageType)
        {
            case HomePage:
            case ChooseStorePage:
                break;
            case SearchPage:
            case SearchQuery:
            {
                handleSearchPage(urlString);
                break;
            }
            case LoginPage:
            {
                handleLoginPage();
                break;
            }
            case ProductPage:
            {
                injectAddToCartJS(urlString);
                break;
            }
            case CheckoutPage:
                handleCheckout();
            {
                break;
            }
            case SignUpPage:
            {
                handleCreateAccountPage();
                break;
            }
            case StoreChosenPage:
            {
                extractStoreName( urlString );
                handleStoreChosenPage();
                break;
            }
            case LaunchPage:
            case BaseUrl:
            {
                handleStartShopping();
                break;
            }
            default:
            {
                handleUnknownPage();
                break;
            }
        }
        updateBarButtonStates();
    }
    
    /**
     * Only for isInstacart() partners, and only for resource URLs under a fixed containers prefix.
     * Those loads detect the order wizard or a store name. Every exception is swallowed.
     */
    @Override
    public void onPageLoadResource(String urlString)
    {
        try
        {
            
            if ( partnerDetails.isInstacart() )
            {
                if (urlString.contains("https://www.instacart.com/v3/containers/"))
                {
                    if ( GroceryDeliveryAPI.isOrderWizard( this.partnerDetails, urlString))
                    {
                        handleOrderWizard();
                    }
                    else
                    {
                        extractStoreNameFromLoadRes(urlString);
                    }
                }
            }
        } catch (Throwable ignored )
        {
        }
    }
    
    @Override
    public void onPageStarted(String urlString, Bitmap favicon)
    {
        // Every page start is a chance to notice a finished login.
        LogWrapper.v("wv_onPageStarted", urlString);
        handleLoginCompleted();
    }
    
    /**
     * Main URL router, called on each history change. Checks run in a fixed order, and the first
     * match wins. Afterwards the shopping bar is refreshed without a new search.
     */
    @Override
    public void onPageUpdateHistory(String urlString)
    {
        // Stopped on every navigation. Only handleOrderReviewPage restarts it, so HTML polling
        // continues only while review or checkout pages keep arriving.
        stopCheckoutTimer();
        LogWrapper.d("GroceryShoppingAct", "onPageUpdateHistory "+urlString);
        LogWrapper.d("GroceryShoppingAct", "currentMode: "+currentMode.name()+", currentAction: "+currentAction.name());

        if (partnerDetails.isDebugAllUrls())
        {
            AnalyticsAPI.trackDebugUrl(partnerDetails.getDisplayName(), urlString);
        }
       
        
        // check for the choose store page and the store name in the URL
        if (partnerDetails.isInstacart() )
        {
            LogWrapper.d("GroceryShoppingAct","[Instacart] "+urlString);
            LogWrapper.d("GroceryShoppingAct", "[Instacart] currentMode: "+currentMode.name()+", currentAction: "+currentAction.name());

            
                     // Landing on the choose-store page switches the session into the store-choice
                     // step, whatever the launch mode.
                     if ( GroceryDeliveryAPI.isChooseStorePage( this.partnerDetails, urlString))
                    {
                        LogWrapper.d("GroceryShoppingAct","[Instacart] isChooseStorePage(<previous URL>) returns true");
                        currentMode = Mode.CHOOSE_STORE_VIEW;
                        currentAction = Action.CHOOSE_STORE;
                        hideUiElements();
                    }
                    



            // A non-empty store name found between the partner's left and right markers in the URL
            // is saved. In the choose-store step, it advances to shopping.
            String name = StringUtility.getBetweenStrings(urlString,partnerDetails.getLeftOfStoreName(),partnerDetails.getRightOfStoreName());
            if (!TextUtils.isEmpty(name))
            {
                storeName = name;
                PreferencesAPI.setStoreName(storeName);
            }


            if ( currentMode == Mode.CHOOSE_STORE_VIEW && currentAction == Action.CHOOSE_STORE && !TextUtils.isEmpty(name) )
            {
                handleStoreChosenPage();
            }
        }
        
        // Login URLs are checked before any checkout or search rule, so a redirect to login always
        // re-enters the login step.
        if (partnerDetails.isShipt() && urlString.contains("shop.shipt.com/login")){
            handleLoginPage();
        }
        else if (GroceryDeliveryAPI.isLogInPage(partnerDetails, urlString)) {
            handleLoginPage();
        }
        else if (GroceryDeliveryAPI.isPreCheckoutPage(partnerDetails, urlString))
        {
            trackDebugCheckoutUrl(urlString);
            handlePreCheckoutPage();
        }
        else if (GroceryDeliveryAPI.isCheckoutPage(partnerDetails, urlString))
        {
            trackDebugCheckoutUrl(urlString);
            handleOrderReviewPage();
        }
        else if (GroceryDeliveryAPI.isOrderReviewPage(partnerDetails, urlString))
        {
            trackDebugCheckoutUrl(urlString);
            handleOrderReviewPage();
        }
        else if ( GroceryDeliveryAPI.isOrderComplete(partnerDetails, urlString))
        {
            trackDebugCheckoutUrl(urlString);
            handleOrderCompletePage();
        }
        else if (GroceryDeliveryAPI.isSearchPage(partnerDetails, urlString))
        {
            handleSearchPage(urlString);
        }
        else if ( GroceryDeliveryAPI.isOrderWizard( this.partnerDetails, urlString))
        {
            handleOrderWizard();
        }
        else if ( currentAction == Action.PURCHASED ) {
            handleOrderCompletePage();
        }

        // Refreshes the current item for any shopping state without reloading the search, which
        // would navigate again.
        if ( ( currentAction == Action.START_SHOPPING  || currentAction == Action.SHOPPING  || currentAction == Action.RETURN_TO_SHOPPING ) && currentMode == Mode.STORE_VIEW )
        {
            updateShoppingView(false);
        }
        
        updateBarButtonStates();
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
        // Timers are stopped before destruction so that no tick calls into a destroyed activity.
        // The login cleanup timer is not part of stopAllTimers.
        stopAllTimers();
        super.onDestroy();
    }
    
    /**
     * Dispatches timer ticks by id. An id without a case is ignored.
     */
    @Override
    public void onTimeOut(int timerId)
    {
        switch (timerId)
        {
            case LOGIN_TIMER_ID:
                handleLoginCompleted();
                break;
            
            case CHECKOUT_TIMER_ID:
                handleCheckoutTimer();
                break;
            
            case SIGNUP_TIMER_ID:
                handleSignupTimer();
                break;
            
            case INJECT_TIMER_ID:
                handleInjectionTimer();
                break;
            
            case LOGIN_CLEANUP_TIMER_ID:
                handleLoginCleanupInjectionTimer();
                break;
        }
    }
    @Override
    public void onVendorApiTimeout() {
if (progressDialog != null)
    progressDialog.dismiss();
    }
    @Override
    public void onVendorApiError() {
        if (progressDialog != null)
        progressDialog.dismiss();
    }

    /**
     * Launch flows, passed by name through the intent. CHOOSE_STORE_VIEW can also be entered
     * later, from onCreate or from a choose-store URL.
     */
    public enum Mode {
        STORE_VIEW,
        LOGIN_VIEW,
        SIGNUP_VIEW,
        API_LOGIN_VIEW,
        CHOOSE_STORE_VIEW,    // used when the user's store is not known yet and must be chosen
    }

    /**
     * Steps within a flow. The page handlers compare and assign these values to decide what each
     * page event does.
     */
    private enum Action {
        INIT,
        NOT_LOGGED_IN,
        LOGGING_IN,
        SIGN_UP,
        READY_TO_SHOP,
        START_SHOPPING,
        SHOPPING,
        CART,
        CHECKOUT,
        PURCHASED,
        ACCOUNT_CREATE,
        UNKNOWN,
        RETURN_TO_SHOPPING,
        CHOOSE_STORE,
    }
}
