package com.taltetor.ems_grocery_shopping.api;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartner;
import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartnerDetails;
import com.taltetor.ems_grocery_shopping.gui.controls.WebViewWrapper;
import com.taltetor.ems_grocery_shopping.utility.JSON;
import com.taltetor.ems_grocery_shopping.utility.StringUtility;
import com.taltetor.ems_grocery_shopping.utility.TimerHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs vendor API calls in an off-screen WebView and parses the resulting pages. Three timers are
 * used: an overall API deadline, a one-second poll, and a backoff retry.
 */
public class GroceryVendorAPI implements TimerHandler.Callback {
    // Kinds of vendor requests that can be in progress.
    public enum VendorApiRequestInProgress {
        VendorApiNoRequest,
        VendorApiIsLoggedIn,
        VendorApiGetOrdersList,
        VendorApiGetOrder
    }

    public interface Listener {
        void onLoginCheckComplete(boolean loggedIn);
        void onOrderDetailsReceived(JSON orderDetails);
        void onVendorApiError();
        void onVendorApiTimeout();
    }

    // Singleton instance
    private static GroceryVendorAPI myInstance;

    private WebView apiWebView;
    // Class to hold the pieces of information for a vendor API request
    private GroceryVendorAPIObject vendorAPIRequest;
    // Used to save and restore the webview bundle when going in and out of suspended states
    private Bundle webviewSaveStatebundle;
    // Listener for a vendor API request
    private WeakReference<Listener> _listener;
    // timer manager objects
    private TimerHandler _apiTimer;
    private TimerHandler _pollTimer;
    private TimerHandler _retryTimer;
    // IDs to be used by the above 3 timer manager objects.
    private int API_TIMER_ID = 0;
    private int POLL_TIMER_ID = 1;
    private int RETRY_TIMER_ID = 2;

    /**
     * WebViewClient that parses the vendor API responses once a page has finished loading.
     */
    private class vendorApiWebViewClient extends WebViewClient {
        /**
         * Conducts checks for error pages. Depending on the serialization type, the webview's
         * evaluateJavascript method will be used to perform additional analysis of the page response.
         *
         * @param view - the WebView object that owns the method. Not used in this implementation.
         * @param url - URL loaded as a string.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished can fire more than once for a single load. Only the call made at 100%
            // progress parses the page, so a partly loaded page is never read as a response.
            if (apiWebView.getProgress() < 100) {
                return;
            }

            // Timeout reached, or a retry is pending
            if (vendorAPIRequest.isTimeout || _retryTimer != null) {
                return;
            }

            // Get the endpoints for each of the 3 possible requests the currently selected vendor can have
            JSON vendor = (deliveryPartnerDetails != null) ? deliveryPartnerDetails.getApiCalls() : GroceryDeliveryAPI.getGroceryVendor(GroceryDeliveryAPI.getDeliveryOption()).getApiCalls();
            JSON isLoggedIn = vendor.getNode("isLoggedIn");
            JSON getOrdersList = vendor.getNode("getOrderList");
            JSON getOrder = vendor.getNode("getOrder");

            // The first endpoint whose regex matches wins, checked in the order isLoggedIn,
            // getOrderList, getOrder. Pattern.matches needs the whole URL to match, not just a
            // substring.
            if (matches(isLoggedIn, url)) {
                processResponseBySerializationType(isLoggedIn);
            } else if (matches(getOrdersList, url)) {
                processResponseBySerializationType(getOrdersList);
            } else if (matches(getOrder, url)) {
                processResponseBySerializationType(getOrder);
            } else {
                // A URL that matches none of the vendor's endpoints, such as a redirect target, is
                // tracked and reported to the listener as an error.
                AnalyticsAPI.trackVendorApiUnknownResponse(GroceryDeliveryAPI.getGroceryVendor(GroceryDeliveryAPI.getDeliveryOption()).getDisplayName(), url);

                returnError();
            }
        }

        /**
         * Checks if an error initiated from the main request URL received an unsuccessful status code. If found,
         * we request that the api request be retried.
         *
         * @param view - the WebView object that owns the method. Not used in this implementation.
         * @param request - WebResourceRequest the request that recieved an unsuccessful status code.
         * @param errorResponse - WebResourceResponse the Webview error response.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            boolean retry;

            // Errors from sub-resources such as images or scripts are ignored; only the page
            // itself counts.
            if (!request.isForMainFrame()) {
                return;
            }

            if (vendorAPIRequest.isTimeout) {
                return;
            }

            // Status codes listed as logged-in error codes for the vendor are ignored for the isLoggedIn request.
            retry = false;
            if (vendorAPIRequest.vendorApiRequestInProgress == GroceryVendorAPIObject.VendorApiRequestInProgress.VendorApiIsLoggedIn) {
                DeliveryPartnerDetails vendor = GroceryDeliveryAPI.getGroceryVendor(GroceryDeliveryAPI.getDeliveryOption());
                if (vendor != null) {
                    ArrayList<Integer> codes = vendor.getVendorAPILoggedInErrorCodes();
                    if (codes != null && !codes.isEmpty()) {
                        for (int i = 0; i < codes.size(); i++) {
                            // getStatusCode() returns an int, so the Integer from the list is
                            // unboxed and the values are compared, not references.
                            if (codes.get(i) == errorResponse.getStatusCode()) {
                                retry = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (retry) {
                return;
            }

            if (vendorAPIRequest.retryOnError) {

                // retryCount is 0 on the first attempt and is incremented before each retry loads.
                // With getRetryMax() of 3 this allows the first load plus three retries. The
                // analytics call reports the number of the retry about to run.
                if ((vendorAPIRequest.retryCount < vendorAPIRequest.getRetryMax()) && !vendorAPIRequest.isTimeout) {
                    // Only report a retry if we are actually going to retry.
                    AnalyticsAPI.trackVendorApiRetry(GroceryDeliveryAPI.getGroceryVendor(GroceryDeliveryAPI.getDeliveryOption()).getDisplayName(), request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), vendorAPIRequest.retryCount + 1);
                    // No new timer starts if a retry is already pending.
                    startRetryTimer(vendorAPIRequest);
                    return;
                }
            }

            if (GroceryDeliveryAPI.getGroceryVendor(GroceryDeliveryAPI.getDeliveryOption()) != null) {
                AnalyticsAPI.trackVendorApiError(GroceryDeliveryAPI.getGroceryVendor(GroceryDeliveryAPI.getDeliveryOption()).getDisplayName(), request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
            }

            returnError();
        }

        /**
         * Returns true if the URL matches the endpointRegex of the vendor API, false otherwise.
         *
         * @param vendorApi the JSON object representing a vendor API as in GroceryVendorAPI.json
         * @param url the URL string used to retrieve details
         */
        private boolean matches(JSON vendorApi, String url) {
            boolean found = false;
            if (vendorApi != null) {
                found = Pattern.matches(vendorApi.getString("endpointRegex"), url);
            }

            return found;
        }

        /**
         * Calls the appropriate JSON serialization method
         * @param vendorApi the JSON object representing a vendor API as defined in GroceryVendorAPI.json
         */
        private void processResponseBySerializationType(JSON vendorApi) {
            String serializationType = vendorApi.getString("serializationType");

            // Any other serializationType leaves the page unanswered here, so only the API timer,
            // if running, ends the request.
            if (serializationType.compareToIgnoreCase("JSON") == 0) {
                getJsonResponse();
            } else if (serializationType.compareToIgnoreCase("HTMLtoJSON") == 0) {
                getJsonFromHtmlResponse(getQuerySelector(vendorApi), vendorApi);
            }
        }

        /**
         * Returns the "QuerySelector" value, if it exists. Otherwise the "tokens.querySelector" value is returned, if tokens exist, else an empty string.
         *
         * @param vendorApi the JSON object representing a vendor API as defined in GroceryVendorAPI.json
         */
        private String getQuerySelector(JSON vendorApi) {
            String querySelector = "";

            // A top-level "QuerySelector" key, with a capital Q, takes precedence over
            // tokens.querySelector.
            if (vendorApi.has("QuerySelector")) {
                querySelector = vendorApi.getString("QuerySelector");
            } else if (vendorApi.has("tokens")) {
                querySelector = vendorApi.getStringFromPath("tokens.querySelector");
            }

            return querySelector;
        }

        /**
         * Performs JSON analysis
         *
         */
        private void getJsonResponse() {
            // Grab the pre element, which only contains the serialized JSON object.
            // There is a \ in front of each quote, so that character is removed.
            apiWebView.evaluateJavascript("(function(){return window.document.querySelector('pre').innerHTML;})();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String msg) {
                    if (TextUtils.isEmpty(msg) || "null".equals(msg)) {
                        AnalyticsAPI.trackVendorApiError("An empty string was returned when trying to get JSON from page in GroceryVendorApi.GetJsonResponse");
                        returnError();
                    } else {
                        // evaluateJavascript returns the value JSON-encoded. A page holding
                        // {"id":5} comes back as "{\"id\":5}", and stripping the outer quotes and
                        // unescaping quotes and backslashes gives {"id":5}. Escapes inside values
                        // are kept.
                        msg = msg.substring(1, msg.length()-1);
                        msg = msg.replace("\\\"","\"");
                        msg = msg.replace("\\\\","\\");

                        JSON response = new JSON(msg);
                        switch(vendorAPIRequest.vendorApiRequestInProgress) {
                            case VendorApiIsLoggedIn:
                                returnLoggedInState(response);
                                break;

                            case VendorApiGetOrdersList:
                                returnOrderList(response);
                                break;

                            case VendorApiGetOrder:
                                returnOrder(response);
                                break;
                        }

                    }
                }
            });
        }

        /**
         * Extracts a serialized JSON object from an element of the page:
         *
         * 1.) Grab the element of the page specified by the querySelector value.
         * 2.) Remove the outer quotation marks and the escape '\' characters from the text
         * 3.) Parse the serialized object JSON string into a JSON object
         * 4.) Pass the object on to the handler of the current request type
         *
         * @param querySelector a string representing a valid JavaScript HTML selector as defined in GroceryVendorAPI.json
         * @param vendorApi the JSON object representing a vendor API as defined in GroceryVendorAPI.json
         */
        private void getJsonFromHtmlResponse(String querySelector, final JSON vendorApi) {
            if (deliveryPartnerDetails == null) {
                deliveryPartnerDetails = GroceryDeliveryAPI.getGroceryVendor(GroceryDeliveryAPI.getDeliveryOption());
            }

            if (apiWebView == null) {
                return;
            }

            // The selector is placed inside single quotes in the script, so it must not contain a
            // single quote. The element's text property is read; script elements expose their
            // contents through it.
            String js = "(function(){return window.document.querySelector('"+ querySelector + "').text;})();";
            apiWebView.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String msg) {
                    if (TextUtils.isEmpty(msg) || "null".equals(msg)) {
                        AnalyticsAPI.trackVendorApiError("An empty string was returned when trying to get JSON from HTML page in GroceryVendorApi.GetJsonFromHtmlResponse");
                        returnError();
                    } else {
                        // The serialized JSON object comes back as a string with the outer quotation marks,
                        // and embedded double quotes and backslashes escaped with a \. Those characters are removed.

                        msg = msg.substring(1, msg.length()-1);
                        // The order matters: \" is unescaped before \\. Escaped quotes become
                        // plain quotes first, and doubled backslashes are then collapsed to one.
                        msg = msg.replace("\\\"","\"");
                        msg = msg.replace("\\\\","\\");

                        JSON answer = new JSON(msg);
                        // An error page is dropped only when the vendor also sets ignoreErrorPage.
                        // In that case the listener gets no call and the API timer, if running, is
                        // what ends the request. An error page without that flag is passed on as a
                        // normal answer.
                        if (isErrorPage(answer, vendorApi) && isIgnoreErrorPage(vendorApi)) {
                            return;
                        }

                        switch (vendorAPIRequest.vendorApiRequestInProgress) {
                            case VendorApiIsLoggedIn:
                                returnLoggedInState(answer);
                                break;

                            case VendorApiGetOrdersList:
                                returnOrderList(answer);
                                break;

                            case VendorApiGetOrder:
                                returnOrder(answer);
                                break;

                            // Reached for VendorApiNoRequest, where there is no request to answer.
                            default:
                                break;
                        }
                    }
                }

            });

        }

        /**
         * Checks for the presence of the provided errorMarker token from a vendor API request to the current delivery partner.
         *
         * @param answer the vendor response as a JSON object
         * @param vendorAPI JSON vendor API object to check for the errorExistsToken
         * @return true if the error exists, false otherwise
         */
        private boolean isErrorPage(JSON answer, JSON vendorAPI) {
            boolean containsError = false;
            String errorExistsToken = "";
            // A top-level "isErrorPage" key takes precedence over tokens.isErrorPage. A missing or
            // empty token means no page is ever treated as an error page.
            if (vendorAPI.has("isErrorPage")) {
                errorExistsToken = vendorAPI.getString("isErrorPage");
            } else {
                errorExistsToken = vendorAPI.getStringFromPath("tokens.isErrorPage");
            }

            if (errorExistsToken != null && !errorExistsToken.isEmpty()) {
                // The token is a path into the answer. Its presence alone marks an error page,
                // whatever its value.
                containsError = answer.hasPath(errorExistsToken);
            }

            return containsError;
        }

        /**
         * Checks for the presence of the ignoreErrorPage token in a vendor api.
         *
         * @param vendorAPI JSON vendor API object to check for the ignoreErrorPage
         * @return the ignoreErrorPage value if present, otherwise false
         */
        private boolean isIgnoreErrorPage(JSON vendorAPI) {
            boolean ignoreErrorPage = false;

            if (vendorAPI.has("ignoreErrorPage")) {
                ignoreErrorPage = vendorAPI.getBoolean("ignoreErrorPage");
            }

            return ignoreErrorPage;
        }

    }

    // reference to the initialized DeliveryPartnerDetails object
    private DeliveryPartnerDetails deliveryPartnerDetails;

    // Begin public methods

    /**
     * Retrieves the isLoggedIn call for the specified vendor as defined in GroceryVendorAPI.json.
     * The call returns its text results to the onLoginCheckComplete(boolean) method
     * of the supplied listener.
     *
     * If the operation is taking longer than desired, the onVendorApiTimeout method call will be made.
     *
     * @param partner DeliveryPartner that is the subject of the operation.
     * @param details DeliveryPartnerDetails representing the server endpoints and details for the vendor API call.
     * @param listener Listener for the purposes of returning the results or the onVendorApiTimeout call.
     * @param retry true if this is not the first time this is being called and it is a retry.
     *
     */
    public void getLoggedInState(DeliveryPartner partner, DeliveryPartnerDetails details, Listener listener, Boolean retry) {
        deliveryPartnerDetails = null;
        vendorAPIRequest.vendorApi = partner;
        vendorAPIRequest.vendorApiRequestInProgress = GroceryVendorAPIObject.VendorApiRequestInProgress.VendorApiIsLoggedIn;
        vendorAPIRequest.retryOnError = ((partner != null && GroceryDeliveryAPI.getGroceryVendor(partner) != null) ? GroceryDeliveryAPI.getGroceryVendor(partner) : details).getApiCalls().getNode("isLoggedIn").getBoolean("retryOnError");
        // retry is a Boolean and is unboxed here, so it must not be null. A retry keeps the
        // running API timer, so the first attempt and all its retries share one timeout.
        if (retry) {
            int retryCount = vendorAPIRequest.retryCount;
            retryCount = retryCount + 1;
            vendorAPIRequest.retryCount = retryCount;
        } else {
            // startApiTimer does nothing while a timer is already running. A fresh request started
            // before the previous deadline therefore keeps the old deadline, and isTimeout is only
            // cleared when a new timer is created.
            startApiTimer(vendorAPIRequest.getApiTimeout());
            vendorAPIRequest.retryCount = 0;
        }
        
        // The endpoint of the registered vendor is preferred. Only when it cannot be found are the
        // passed details used, and they are stored in deliveryPartnerDetails. From then on,
        // onPageFinished and returnLoggedInState read the API calls from those stored details, until
        // the next request clears them.
        if (partner != null && GroceryDeliveryAPI.getGroceryVendor(partner) != null && GroceryDeliveryAPI.getGroceryVendor(partner).getApiCalls() != null && GroceryDeliveryAPI.getGroceryVendor(partner).getApiCalls().getNode("isLoggedIn") != null && GroceryDeliveryAPI.getGroceryVendor(partner).getApiCalls().getNode("isLoggedIn").getString("endpoint") != null) {
            loadUrl(GroceryDeliveryAPI.getGroceryVendor(partner).getApiCalls().getNode("isLoggedIn").getString("endpoint"), listener);
        } else {
            deliveryPartnerDetails = details;
            loadUrl(details.getApiCalls().getNode("isLoggedIn").getString("endpoint"), listener);
        }
    }

    /**
     * Retrieves the isLoggedIn call for the specified vendor as defined in GroceryVendorAPI.json.
     * The call returns its text results to the onLoginCheckComplete(boolean) method
     * of the supplied listener.
     *
     * If the operation is taking longer than desired, the onVendorApiTimeout method call will be made.
     *
     * @param partner DeliveryPartner that is the subject of the operation.
     * @param listener Listener for the purposes of returning the results or the onVendorApiTimeout call.
     * @param retry true if this is not the first time this is being called and it is a retry.
     *
     */
    public void getLoggedInState(DeliveryPartner partner, Listener listener, Boolean retry) {
        deliveryPartnerDetails = null;
        vendorAPIRequest.vendorApi = partner;
        vendorAPIRequest.vendorApiRequestInProgress = GroceryVendorAPIObject.VendorApiRequestInProgress.VendorApiIsLoggedIn;
        vendorAPIRequest.retryOnError = GroceryDeliveryAPI.getGroceryVendor(partner).getApiCalls().getNode("isLoggedIn").getBoolean("retryOnError");
        if (retry) {
            int retryCount = vendorAPIRequest.retryCount;
            retryCount = retryCount + 1;
            vendorAPIRequest.retryCount = retryCount;
        } else {
            startApiTimer(vendorAPIRequest.getApiTimeout());
            vendorAPIRequest.retryCount = 0;
        }
        
        loadUrl(GroceryDeliveryAPI.getGroceryVendor(partner).getApiCalls().getNode("isLoggedIn").getString("endpoint"), listener);
    }

    @SuppressLint("JavascriptInterface")
    private void createWebView() {
        // An existing view is reused as is. A WebView set through setApiWebView therefore gets
        // none of this setup and no vendorApiWebViewClient.
        if (apiWebView != null) {
            return;
        }

        apiWebView = new WebView(EMSAPI.getApplicationContext());

        // Enable JavaScript
        WebSettings webSettings = apiWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // destroy the cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The instance is exposed to page scripts as window.vendorAPI; the lint check for this
        // call is suppressed.
        apiWebView.addJavascriptInterface(this, "vendorAPI");

        // Provide client
        WebViewClient webViewClient = new vendorApiWebViewClient();
        apiWebView.setWebViewClient(webViewClient);
        apiWebView.setWebChromeClient(new WebChromeClient());

        apiWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Accessor for the single instance of the class.
     * @return a singleton instance of GroceryVendorAPI
     */
    public static synchronized GroceryVendorAPI getInstance() {
        // Every request shares this one instance and its single vendorAPIRequest, so a new request
        // overwrites the state of one still running.
        if (myInstance == null) {
            myInstance = new GroceryVendorAPI();
            myInstance.vendorAPIRequest = new GroceryVendorAPIObject();
        }

        return myInstance;

    }

    /**
     * Accessor for the configured Listener object.
     * @return a Listener configured for vendor API requests or null.
     */
    private Listener getListener() {
        // The listener is held weakly. The caller must keep its own reference for as long as the
        // request runs, or the callbacks are skipped.
        if (_listener == null) {
            return null;
        }

        return _listener.get();
    }

    /**
     * Requests that an API call be made to a web page, and assists in parsing the response, which can be either a
     * simple JSON object as typified by a page with nothing but JSON data in the <PRE> tag, or as an object with
     * the JSON object string as a value within that object.  Such a page typically contains the outer quotation mark
     * characters as well as any internal quotation marks with the escape character '\' preceeding the quote characters
     * @param endpoint a string representing a server endpoint, as defined in GroceryVendorAPI.json for the appropriate
     *                 request, such as isLoggedIn.
     * @param listener an object instance that implements the GroceryVendorAPI.Listener class, to receive the response text
     *                 or a TimeOut call.
     */
    private void loadUrl(String endpoint, Listener listener) {
        createWebView();
        setListener(listener);
        apiWebView.loadUrl(endpoint);
    }

    /**
     * Sets the Listener object for a vendor API request.
     * @param listener an object that implements this class's interface.
     */
    private void setListener(Listener listener) {
        // A null listener is still wrapped, and getListener then returns null.
        if (listener == null) {
            _listener = null;
        }
        _listener = new WeakReference<Listener>(listener);
    }

    /**
     * Starts the API timer.
     * @param timeout amount of time, in milliseconds, for the timer to time out.
     */
    private void startApiTimer(int timeout) {
        if (_apiTimer == null) {
            vendorAPIRequest.isTimeout = false;
            _apiTimer = new TimerHandler(API_TIMER_ID, timeout, this);
            _apiTimer.start();
        }
    }

    /**
     * Starts a polling timer.
     */
    private void startPollTimer() {
        if (_pollTimer == null) {
            // The page is polled once a second.
            _pollTimer = new TimerHandler(POLL_TIMER_ID, 1000L, this);
            _pollTimer.start();
        }
    }

    /**
     * Starts a retry timer.
     * @param request GroceryVendorAPIObject containing the API request details.
     */
    private void startRetryTimer(GroceryVendorAPIObject request) {
        int delay;
        if (_retryTimer == null) {
            // The delay is retryFactor^retryCount * retryDelay. For example, factor 2 and delay
            // 500 ms give 500, 1000 and 2000 ms for counts 0, 1 and 2. The cast applies to the
            // whole product, so factor 1.5 gives 1.5 * delay at count 1 and 2.25 * delay at count 2.
            delay = (int)(Math.pow(request.getRetryFactor(), request.retryCount) * vendorAPIRequest.getRetryDelay());
            _retryTimer = new TimerHandler(RETRY_TIMER_ID, delay, this);
            _retryTimer.start();
        }
    }

    /**
     * Stops the API timer if it's in progress.
     */
    private void stopApiTimer() {
        if (_apiTimer != null) {
            _apiTimer.stop();
            // Clearing the field lets the next startApiTimer create a new timer.
            _apiTimer = null;
        }
    }

    /**
     * Stops the polling timer if it's in progress.
     */
    private void stopPollTimer() {
        if (_pollTimer != null) {
            _pollTimer.stop();
            _pollTimer = null;
        }
    }

    /**
     * Stops the retry timer if it is in progress.
     */
    private void stopRetryTimer() {
        if (_retryTimer != null) {
            _retryTimer.stop();
            _retryTimer = null;
        }
    }

    @SuppressLint("JavascriptInterface")
    public void createNewWebView() {
        // Unlike createWebView, this always replaces the current view and leaves the default cache
        // mode.
        if (apiWebView != null) {
            apiWebView = null;
        }

        apiWebView = new WebView(EMSAPI.getApplicationContext());

        // Enable JavaScript
        WebSettings webSettings = apiWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        apiWebView.addJavascriptInterface(this, "vendorAPI");

        // Provide client
        WebChromeClient chromeClient = new WebChromeClient();
        WebViewClient webViewClient = new vendorApiWebViewClient();
        apiWebView.setWebChromeClient(chromeClient);
        apiWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        apiWebView.setWebViewClient(webViewClient);
    }

    public WebView getApiWebView() {
        return apiWebView;

    }

    public void getOrderDetails(DeliveryPartner partner, Listener listener, String orderId, Boolean retry) {
        deliveryPartnerDetails = null;
        vendorAPIRequest.vendorApi = partner;
        vendorAPIRequest.vendorApiRequestInProgress = GroceryVendorAPIObject.VendorApiRequestInProgress.VendorApiGetOrder;
        vendorAPIRequest.retryOnError = GroceryDeliveryAPI.getGroceryVendor(partner).getApiCalls().getNode("getOrder").getBoolean("retryOnError");
        // The order ID is kept in userInfo so that retryApiRequest can repeat this call.
        vendorAPIRequest.userInfo.put("orderId", orderId);
        if (retry) {
            int retryCount = vendorAPIRequest.retryCount;
            retryCount = retryCount + 1;
            vendorAPIRequest.retryCount = retryCount;
        } else {

            // Only start the API timer if it's NOT Instacart.
            if (partner != DeliveryPartner.Instacart) {
                startApiTimer(vendorAPIRequest.getApiTimeout());
            }
            vendorAPIRequest.retryCount = 0;
        }
        
        String endpoint = GroceryDeliveryAPI.getGroceryVendor(partner).getApiCalls().getNode("getOrder").getString("endpoint");
        // The endpoint is a format string that takes the order ID. Locale.US keeps the formatting
        // independent of the device locale.
        loadUrl(String.format(Locale.US, endpoint, orderId), listener);
    }

    public void getOrderDetailsFromList(DeliveryPartner partner, Listener listener, Boolean retry) {
        deliveryPartnerDetails = null;
        vendorAPIRequest.vendorApi = partner;
        vendorAPIRequest.vendorApiRequestInProgress = GroceryVendorAPIObject.VendorApiRequestInProgress.VendorApiGetOrdersList;
        vendorAPIRequest.retryOnError = GroceryDeliveryAPI.getGroceryVendor(partner).getApiCalls().getNode("getOrderList").getBoolean("retryOnError");
        if (retry) {
            int retryCount = vendorAPIRequest.retryCount;
            retryCount = retryCount + 1;
            vendorAPIRequest.retryCount = retryCount;
        } else {

            // Only start the API timer if it's NOT Instacart.
            if (partner != DeliveryPartner.Instacart) {
                startApiTimer(vendorAPIRequest.getApiTimeout());
            }
            vendorAPIRequest.retryCount = 0;
        }
        
        String endpoint = GroceryDeliveryAPI.getGroceryVendor(partner).getApiCalls().getNode("getOrderList").getString("endpoint");
        loadUrl(endpoint, listener);
    }

    /**
     * This reads the order ID from a page shown in another WebView. Each poll tick calls this
     * method again and re-reads the page once a second, until an ID is found or the API timer sets
     * isTimeout.
     */
    public void getOrderDetailsFromOrderIdOnPage(DeliveryPartner partner, Listener listener, WebViewWrapper webViewWrapper) {
        stopPollTimer();

        // Immediately set the listener so if a retry is done, the code doesn't have to be passed in.
        setListener(listener);

        vendorAPIRequest.vendorApi = partner;
        vendorAPIRequest.vendorApiRequestInProgress = GroceryVendorAPIObject.VendorApiRequestInProgress.VendorApiGetOrdersList;
        // The page is not loaded by apiWebView, so no HTTP error retry applies.
        vendorAPIRequest.retryOnError = false;
        vendorAPIRequest.webViewWrapper = webViewWrapper;
        // On later poll ticks the timer is already running, so the deadline counts from the first
        // call.
        startApiTimer(vendorAPIRequest.getApiTimeout());

        webViewWrapper.getInnerHtmlBody(new WebViewWrapper.HtmlDataCallback() {
            @Override
            public void onHtmlBody(String htmlBody) {

                if (!StringUtility.isValidString(htmlBody) || TextUtils.isEmpty(htmlBody)) {
                    AnalyticsAPI.trackVendorApiError("No HTML was found when trying to retrieve the order ID from the page. Will wait and retry.");
                    startPollTimer();
                } else {
                    Pattern pattern = Pattern.compile(GroceryDeliveryAPI.getGroceryVendor(partner).getApiCalls().getNode("getOrderList").getString("regex"));
                    Matcher matcher = pattern.matcher(htmlBody);
                    String orderId;
                    if (matcher.find()) {
                        // The vendor regex must have at least one capturing group, or group(1)
                        // throws. group(1) is null when that group did not take part in the match.
                        orderId = matcher.group(1);
                        if (orderId != null) {
                            // The running API timer is kept, and retryCount is reset for the
                            // getOrder request.
                            getOrderDetails(partner, listener, orderId, false);
                        } else {
                            startPollTimer();
                        }
                    } else {
                        startPollTimer();
                    }

                }
            }
        });
    }

    /**
     * When the vendor config has no getOrderOption, 1 is returned.
     */
    public int getOrderDetailsOption(DeliveryPartner partner) {
        int method;
        JSON vendor = GroceryDeliveryAPI.getGroceryVendor(partner).getApiCalls();
        if (vendor.has("getOrderOption")) {
            method = vendor.getInteger("getOrderOption");

        } else {
            method = 1;
        }

        return method;
    }

    /**
     * Only these partners count as API based, whatever their config contains.
     */
    public boolean isAPIBasedShoppingService(DeliveryPartner partner) {
        switch (partner) {
            case HEB:
            case Instacart:
            case Walmart:
                return true;
        }

        return false;
    }

    public boolean isGetOrderFromListSupported(DeliveryPartner partnerName) {
        JSON vendor = GroceryDeliveryAPI.getGroceryVendor(partnerName).getApiCalls();

        return (isAPIBasedShoppingService(partnerName) &&
                vendor != null &&
                vendor.has("getOrderList") &&
                vendor.has("getOrder"));
    }

    public boolean isVendorLoginCheckSupported(DeliveryPartner partnerName) {
        JSON vendor;

        //Check if we are just checking on new details or not
        if (partnerName == null && deliveryPartnerDetails != null) {
            vendor = deliveryPartnerDetails.getApiCalls();
        } else {
            vendor = GroceryDeliveryAPI.getGroceryVendor(partnerName).getApiCalls();
        }
        
        return ((partnerName == null || isAPIBasedShoppingService(partnerName)) &&
                vendor != null &&
                vendor.has("isLoggedIn"));
    }

    /**
     * Handles timer timeout events
     * @param timerId integer representing the ID of the timer that timed out.
     */
    @Override
    public void onTimeOut(int timerId) {
        // isTimeout is set before the listener is told, so late page loads and poll ticks are
        // ignored afterwards.
        if (timerId == API_TIMER_ID) {
            vendorAPIRequest.isTimeout = true;
            stopApiTimer();

                AnalyticsAPI.trackVendorApiTimeout(GroceryDeliveryAPI.getGroceryVendor(GroceryDeliveryAPI.getDeliveryOption()).getDisplayName(), vendorAPIRequest.getRequestName());

                if (getListener() != null) {
                    getListener().onVendorApiTimeout();
                }

        } else if (timerId == POLL_TIMER_ID) {
            // A poll tick after the timeout stops polling instead of reading the page again.
            if (vendorAPIRequest.isTimeout) {
                stopPollTimer();
            } else {
                getOrderDetailsFromOrderIdOnPage(vendorAPIRequest.vendorApi, getListener(), vendorAPIRequest.webViewWrapper);
            }
        } else if (timerId == RETRY_TIMER_ID) {
            // The retry timer is cleared first because startRetryTimer only creates a timer when
            // none exists.
            stopRetryTimer();
            retryApiRequest();
        }
    }

    /**
     * Called by the timer when it's time to retry the API request. The current vendorApiRequest object is used to determine which
     * API is to be retried.
     *
     */
    public void retryApiRequest() {
        switch (vendorAPIRequest.vendorApiRequestInProgress) {

            case VendorApiIsLoggedIn:
                getLoggedInState(vendorAPIRequest.vendorApi, deliveryPartnerDetails, getListener(), true);
                break;

            case VendorApiGetOrdersList:
                getOrderDetailsFromList(vendorAPIRequest.vendorApi, getListener(), true);
                break;

            case VendorApiGetOrder:
                getOrderDetails(vendorAPIRequest.vendorApi, getListener(), vendorAPIRequest.userInfo.getString("orderId"), true);
                break;

        }
    }

    /**
     * Returns the current API request as canceled based on an error and notifies the listener
     *
     */
    public  void returnError() {
        // Only the API timer is stopped; any poll or retry timer keeps running.
        stopApiTimer();

        if (getListener() != null) {
            getListener().onVendorApiError();
        }

    }

    /**
     * Returns the logged in state to the listener after analyzing the response data
     * using the "isLoggedIn.successToken" field for the current vendor.
     *
     * @param response the parsed response data for the isLoggedIn API call.
     */
    public void returnLoggedInState(JSON response) {
        stopApiTimer();
        String successToken = "";
        if (deliveryPartnerDetails != null) {
            successToken = deliveryPartnerDetails.getApiCalls().getNode("isLoggedIn").getString("successToken");
        } else {
            successToken = GroceryDeliveryAPI.getGroceryVendor(GroceryDeliveryAPI.getDeliveryOption()).getApiCalls().getNode("isLoggedIn").getString("successToken");
        }

        if (getListener() != null) {
            // The user counts as logged in when the successToken path exists in the response; its
            // value is not checked.
            getListener().onLoginCheckComplete((response.getStringFromPath(successToken) != null));
        }
    }

    /**
     * Returns the order details as a JSON object to the listener after analyzing the response data
     * using the "getOrder.tokens.orderDetails" field for the current vendor.
     *
     * @param response the parsed response data for the getOrder API call.
     *
     * Note: this method is called asynchronously, so any changes made to the current vendor prior to the evaluation of the results could result in unexpected
     * outcomes in the parsing of the results.
     */
    public void returnOrder(JSON response) {
        stopApiTimer();
        JSON vendor = GroceryDeliveryAPI.getGroceryVendor(GroceryDeliveryAPI.getDeliveryOption()).getApiCalls();
        String token = vendor.getStringFromPath("getOrder.tokens.orderDetails");

        // Follow the dot-separated path down to the order details node.
        String[] keys = token.split("\\.");
        JSON json = response;
        for (String key : keys) {
            json = json.getNode(key);
        }

        if (getListener() != null) {
            getListener().onOrderDetailsReceived(json);
        }
    }

    /**
     * Requests the details of the latest order in the user's order history
     * after analyzing the response data using the following:
     *
     * "getOrderList.tokens.orderList" for the order list
     * "getOrderList.tokens.orderId" to extract the orderId
     * "getOrderList.tokens.orderListType" to identify the type of data; only "array" is handled.
     * "getOrderList.order" to identify the order sort for the list, which can be: asc or desc.
     *
     * @param response the parsed response data for the getOrderList API call.
     */
    public void returnOrderList(JSON response) {
        // The API timer is not stopped here. The getOrderDetails call below keeps the running
        // timer, so the list request and the order request share one deadline.
        JSON vendor = GroceryDeliveryAPI.getGroceryVendor(GroceryDeliveryAPI.getDeliveryOption()).getApiCalls();
        String tokenValue = vendor.getStringFromPath("getOrderList.tokens.orderList");
        String orderIdName = vendor.getStringFromPath("getOrderList.tokens.orderId");
        String listType = vendor.getStringFromPath("getOrderList.tokens.orderListType");
        String listOrder = vendor.getStringFromPath("getOrderList.order");

        // Get the array of JSON orders
        if (listType.compareToIgnoreCase("array") == 0) {
            ArrayList <JSON> jsonArray = response.getArray(tokenValue);
            if (jsonArray == null || jsonArray.size() == 0) {
                AnalyticsAPI.trackVendorApiError("The order array is empty when trying to get the latest order from the order history in GroceryVendorApi.returnOrderList");

                returnError();
            } else {
                String orderId = null;

                // With "desc" the newest order comes first, so element 0 is taken.
                if (listOrder.compareToIgnoreCase("desc") == 0) {
                    JSON order = jsonArray.get(0);
                    orderId = order.getString(orderIdName);
                } else if (listOrder.compareToIgnoreCase("asc") == 0) {
                    JSON order = jsonArray.get(jsonArray.size() - 1);
                    orderId = order.getString(orderIdName);
                }

                // retry is false, so retryCount goes back to 0 for the getOrder request.
                getOrderDetails(GroceryDeliveryAPI.getDeliveryOption(), getListener(), orderId, false);
            }
        } // end of making array to produce Order IDs

    }

    /**
     * This is here so we can create and point to our own WebView
     * @param webView WebView to set as the default
     */
    public void setApiWebView(WebView webView) {
        // A view set here is used by createWebView without any further setup.
        apiWebView = webView;
    }

}
