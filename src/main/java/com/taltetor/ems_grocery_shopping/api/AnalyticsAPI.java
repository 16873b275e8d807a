/*
 * Sends grocery-shopping analytics events and user identities through one shared Segment Analytics
 * client held in static fields. setup must run first with a non-null context: it builds the
 * client, or falls back to the one already registered for the context, and stores both for every
 * other method to read. Most event methods build a fresh Properties map from their arguments and
 * skip the event when a required string is empty. They then append the cached member id and pass
 * the map to a background AsyncTask that calls track. identifyUser and identifyUserTaltetor clear
 * the member id cache before identifying, so later events carry the new id.
 */
package com.taltetor.ems_grocery_shopping.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.taltetor.ems_grocery_shopping.R;
import com.taltetor.ems_grocery_shopping.constants.EMSAPIHelper;
import com.taltetor.ems_grocery_shopping.public_api.EMSGroceryConnect;
import com.taltetor.ems_grocery_shopping.public_api.EMSItem;
import com.taltetor.ems_grocery_shopping.utility.JSON;
import com.taltetor.ems_grocery_shopping.utility.StringUtility;
import com.segment.analytics.Analytics;
import com.segment.analytics.ConnectionFactory;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;
import com.segment.analytics.ValueMap;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Iterator;

/**
 * <b>Description: </b>Implementation of EMSGroceryConnectAnalytics utilizing the Segment SDK
 * <br/><br/>
 */
public class AnalyticsAPI extends EMSGroceryConnectAnalytics {

    /* Constants */
    private static final int FLUSH_QUEUE_SIZE_DEV = 1;
    /**
     * Number of queued events before Segment uploads a batch. Development mode uses 1, so each
     * event goes out at once; otherwise events wait until 10 have queued or a flush is requested.
     */
    private static final int FLUSH_QUEUE_SIZE_NORMAL = 10;

    /* Class Variables */
    private static Context appContext = null;
    /**
     * Set only by setup and dereferenced without null checks by flush, the getters and every
     * background track or identify, so setup must have run with a non-null context first.
     */
    private static Analytics analytics = null;
    /**
     * Member id attached to events: a Long when the id text parses as one, otherwise the original
     * String, and null until an id is known or after identifyUserId clears it.
     */
    private static Object memberIdCache = null;

    /* Helper Methods */
    private static void addMemberIdToDictionarySafely(ValueMap valueMap, String memberId) {
        // An explicit memberId always replaces the cache. Without one, the configured id fills the
        // cache only while it is still empty, so a cached id outlives configuration changes until
        // identifyUserId clears it.
        if (memberId != null) {
            setLocalMemberIdFromString(memberId);
        }
        else if (memberIdCache == null) {
            if (EMSGroceryConnect.getConfiguration().getMemberId() != null) {
                setLocalMemberIdFromString(EMSGroceryConnect.getConfiguration().getMemberId());
            }
        }
        // When no id has been found the key is left out entirely rather than sent as null.
        if (memberIdCache != null) {
            valueMap.put("memberId", memberIdCache);
        }
    }

    /**
     * Used by the event builders: never overrides a cached id, only fills an empty cache from the
     * configuration.
     */
    private static void addMemberIdToDictionarySafely(ValueMap valueMap) {
        addMemberIdToDictionarySafely(valueMap, null);
    }

    /**
     * Values written here become the strings yes or no. This differs from deliveryServiceFound and
     * checkoutTriggeredByWebview, which are put as raw booleans.
     */
    private static void addBooleanProperty(ValueMap properties, String key, boolean value) {
        properties.putValue(key, value ? "yes" : "no");
    }

    /**
     * Forces queued events to upload, on an AsyncTask background thread so the caller is not
     * blocked by network work.
     */
    public static void flush() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                analytics.flush();
                return null;
            }
        }.execute();
    }

    public static String getAnonymousId() {

        // Reads the anonymous id from the client's stored traits; requires setup to have run.
        return analytics.getAnalyticsContext().traits().anonymousId();
    }

    /**
     * emsItem must be non-null. Only non-empty fields are copied. When both names exist, the raw
     * item name is written second and overwrites the parsed name under itemName.
     */
    private static Properties getBaseItemEventProperties(EMSItem emsItem) {
        Properties properties = new Properties();
        if (emsItem.getItemId() != null && !emsItem.getItemId().isEmpty()) {
            properties.putValue("itemId", emsItem.getItemId());
        }
        if (emsItem.getParsedItemName() != null && !emsItem.getParsedItemName().isEmpty()) {
            properties.putValue("itemName", emsItem.getParsedItemName());
        }
        if (emsItem.getItemName() != null && !emsItem.getItemName().isEmpty()) {
            properties.putValue("itemName", emsItem.getItemName());
        }
        if (emsItem.getItemDetailString() != null && !emsItem.getItemDetailString().isEmpty()) {
            properties.putValue("itemDetails", emsItem.getItemDetailString());
        }
        return properties;
    }

    public static String getCustomerId() {
        // Reads the current id from the client's stored traits, which identify updates.
        return analytics.getAnalyticsContext().traits().currentId();
    }

    /**
     * Runs identify on a background thread; the null third argument passes no extra options.
     */
    private static void identify(final String userId, final Traits traits) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                analytics.identify(userId, traits, null);
                return null;
            }
        }.execute();
    }

    // MARK: - User Identification
    public static void identifyUser(String memberId, String firstName, String lastName) {
        // The member id doubles as the Segment user id here, so identification is skipped when it
        // is empty.
        String userId = memberId;
        identifyUserId(memberId, userId, "firstName", firstName, "lastName", lastName);
    }

    public static void identifyUserTaltetor(String memberId, String email, String emailDomain) {
        // Identifies by email: it is the user id and the email trait, emailDomain becomes the
        // login trait, and memberId only feeds the cached member id.
        identifyUserId(memberId, email, "email", email, "login", emailDomain);
    }

    /**
     * Each trait is sent under its given name only when its value is non-empty.
     */
    private static void identifyUserId(String memberId, String userId, String firstTrait, String firstValue, String secondTrait, String secondValue) {
        // An empty user id skips the whole call, leaving the member id cache untouched.
        if (userId != null && !userId.isEmpty()) {
            Traits traits = new Traits();
            if (firstValue != null && !firstValue.isEmpty()) {
                traits.putValue(firstTrait, firstValue);
            }
            if (secondValue != null && !secondValue.isEmpty()) {
                traits.putValue(secondTrait, secondValue);
            }
            //Clear memberIdCache so it will force to reset with new memberId
            memberIdCache = null;
            // The cache was just cleared, so a non-null memberId refills it, and a null one pulls
            // the configured id instead. Example: identifyUser with "42" caches Long 42 and puts
            // memberId 42 into the traits.
            addMemberIdToDictionarySafely(traits, memberId);
            identify(userId, traits);
        }
    }

    /**
     * Copies each top-level key of the JSON wrapper into Properties with its value unchanged; a
     * null key iterator yields an empty map.
     */
    private static Properties jsonToProperties(JSON jsonObject) {
        Properties properties = new Properties();
        Iterator<String> keys = jsonObject.keys();
        if (keys != null) {
            while(keys.hasNext()) {
                String key = keys.next();
                properties.put(key, jsonObject.get(key));
            }
        }
        return properties;
    }

    /**
     * Numeric ids are stored as Long, so "123" is sent as the number 123. Text such as "abc" or
     * "12a", and digits too large for a long such as twenty nines, throw NumberFormatException and
     * stay strings.
     */
    private static void setLocalMemberIdFromString(String memberId){
        try {
            memberIdCache = Long.parseLong(memberId);
        } catch (NumberFormatException e) {
            memberIdCache = memberId;
        }
    }

    public static void setup(Context applicationContext) {
        // A null context is ignored, leaving any earlier client and context in place.
        if (applicationContext != null) {
            appContext = applicationContext;

            String writeKey = EMSGroceryConnect.getConfiguration().getSegmentWriteKey();
            try {
                // trackApplicationLifecycleEvents makes Segment record application lifecycle
                // events on its own, in addition to the events sent by this class.
                Analytics tempAnalytics = new Analytics.Builder(appContext, writeKey)
                        .trackApplicationLifecycleEvents()
                        .flushQueueSize(EMSGroceryConnect.getConfiguration().isDevelopmentMode() ? FLUSH_QUEUE_SIZE_DEV : FLUSH_QUEUE_SIZE_NORMAL)
                        .connectionFactory(new ConnectionFactory() {
                            // The EMS server URL property, when set, takes Segment's hosts too.
                            @Override
                            protected HttpURLConnection openConnection(String url) throws IOException {
                                String server = System.getProperty(EMSAPIHelper.SERVER_URL_PROPERTY);
                                return super.openConnection(server == null ? url : url.replaceFirst("^https://[^/]+", server));
                            }
                        })
                        .build();
                if (tempAnalytics != null){
                    // analytics keeps its earlier value if build yields null.
                    analytics = tempAnalytics;
                }
                Log.d( AnalyticsAPI.class.getSimpleName(),
                        "Created instance of Segment Analytics for write key: " +
                        writeKey.substring(0, 5) + "...");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.d( AnalyticsAPI.class.getSimpleName(),
                        "Unable to create instance of Analytics. Probably because one has already been created for the same key");
                // Any exception while building lands here, including the duplicate client for the
                // same key that the log mentions. Analytics.with then supplies the client
                // registered for this context instead.
                analytics = Analytics.with(appContext);
                // With no client at all setup fails loudly, so the failure surfaces here rather
                // than later inside a background task.
                if (analytics == null) {
                    throw new RuntimeException("No instance of Analytics is available! Unable to proceed");
                }
                Log.d(AnalyticsAPI.class.getSimpleName(), "Found existing instance of Analytics (using it for the SDK)");
            }
        }
    }

    /**
     * Each event gets its own AsyncTask. The Properties map is handed over, so callers must not
     * change it after this call.
     */
    private static void track(final String name, final Properties properties) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                analytics.track(name, properties);
                return null;
            }
        }.execute();
    }

    public static void trackSegmentEvent(String eventName, JSON eventProperties) {
        // The event is dropped silently when the name is empty or the properties are null; this
        // path adds no member id and no platform key.
        if (eventName != null && !eventName.isEmpty() && eventProperties != null) {
            track(eventName, jsonToProperties(eventProperties));
        }
    }

    public static void trackSegmentEvent(String eventName, String eventPropertiesJson) {
        // A null string is dropped. Otherwise it is wrapped in JSON before the name check in the
        // other overload runs.
        if (eventPropertiesJson != null) {
            trackSegmentEvent(eventName, new JSON(eventPropertiesJson));
        }
    }

    public static void trackAddToCartWithDeliveryVendor(String deliveryVendor, EMSItem emsItem, boolean isIntegratedShopping) {
        // Requires a non-empty vendor and a non-null item. Item fields are written first, so the
        // later vendor, platform and flag keys would overwrite any clash.
        if (deliveryVendor != null && !deliveryVendor.isEmpty()) {
            Properties addToCartProperties = getBaseItemEventProperties(emsItem);
            addToCartProperties.putValue("deliveryVendor", deliveryVendor);
            addToCartProperties.putValue("platform", "android");
            addBooleanProperty(addToCartProperties, "isIntegratedShopping", isIntegratedShopping);
            addMemberIdToDictionarySafely(addToCartProperties);
            track("[App] Added To Cart For Grocery Shopping", addToCartProperties);
        }
    }

    public static void trackCapturedGroceryReceipt(String deliveryVendor, boolean isIntegratedShopping) {
        // Same field set as the checkout and shopped events: vendor, yes/no integrated flag,
        // platform and member id.
        if (deliveryVendor != null && !deliveryVendor.isEmpty()) {
            Properties capturedGroceryReceipt = new Properties();
            capturedGroceryReceipt.putValue("deliveryVendor", deliveryVendor);
            addBooleanProperty(capturedGroceryReceipt, "isIntegratedShopping", isIntegratedShopping);
            capturedGroceryReceipt.putValue("platform", "android");
            addMemberIdToDictionarySafely(capturedGroceryReceipt);
            track("[App] Captured Grocery Receipt", capturedGroceryReceipt);
        }
    }

    /**
     * Vendor validity is decided by StringUtility here rather than the inline null-and-empty check
     * used elsewhere.
     */
    public static void trackCompletedGroceryCheckout(String deliveryVendor, boolean isIntegratedShopping) {
        if (StringUtility.isValidString(deliveryVendor)) {
            Properties completedGroceryCheckout = new Properties();
            completedGroceryCheckout.putValue("deliveryVendor", deliveryVendor);
            addBooleanProperty(completedGroceryCheckout, "isIntegratedShopping", isIntegratedShopping);
            completedGroceryCheckout.putValue("platform", "android");
            addMemberIdToDictionarySafely(completedGroceryCheckout);
            track("[App] Completed Grocery Checkout", completedGroceryCheckout);
        }
    }

    public static void trackDebugUrl(String deliveryVendor, String debugUrl) {
        // Here the debug URL is the required value, while the vendor is optional and added only
        // when non-empty.
        if (debugUrl != null && !debugUrl.isEmpty()) {
            Properties properties = new Properties();
            properties.putValue("url", debugUrl);
            if (deliveryVendor != null && !deliveryVendor.isEmpty()) {
                properties.putValue("deliveryVendor", deliveryVendor);
            }
            properties.putValue("platform", "android");
            addMemberIdToDictionarySafely(properties);
            track("[App] Grocery Shopping Debug Url", properties);
        }
    }

    /**
     * Always sent, even when both message and error are empty, in which case it carries at most
     * the member id.
     */
    public static void trackGroceryCheckoutError(String message, String error) {
        Properties errorProperties = new Properties();
        if (message != null && !message.isEmpty()) {
            errorProperties.putValue("message", message);
        }
        if (error != null && !error.isEmpty()) {
            errorProperties.putValue("error", error);
        }
        addMemberIdToDictionarySafely(errorProperties);
        track("[App] Grocery Checkout Error", errorProperties);
    }

    /**
     * Vendor, platform and member id only; skipped when StringUtility rejects the vendor.
     */
    public static void trackGrocerySiteLoginSuccessful(String deliveryVendor ) {
        if (StringUtility.isValidString(deliveryVendor)) {
            Properties errorProperties = new Properties();
            errorProperties.putValue("deliveryVendor", deliveryVendor);
            errorProperties.putValue("platform", "android");
            addMemberIdToDictionarySafely(errorProperties);
            track("[App] Grocery Site Login Successful", errorProperties);
        }
    }

    public static void trackIntegratedShoppingError(String message) {
        // Sends only the message and member id, with no platform key.
        if (message != null && !message.isEmpty()) {
            Properties errorProperties = new Properties();
            errorProperties.putValue("message", message);
            addMemberIdToDictionarySafely(errorProperties);
            track("[App] Integrated Shopping Error", errorProperties);
        }
    }

    public static void trackSearchedForDeliveryOptions(String zipCodeSearched, boolean deliveryServiceFound) {
        if (StringUtility.isValidString(zipCodeSearched)) {
            Properties properties = new Properties();
            properties.putValue("zipCodeSearched", zipCodeSearched);
            // deliveryServiceFound goes out as a real boolean, not the yes/no string that
            // addBooleanProperty produces.
            properties.putValue("deliveryServiceFound", deliveryServiceFound);
            properties.putValue("platform", "android");
            addMemberIdToDictionarySafely(properties);
            track("[App] Searched For Delivery Options", properties);
        }
    }

    public static void trackSearchedForGroceryItem(String deliveryVendor, EMSItem itemInfo, String searchUrl) {
        if (deliveryVendor != null && !deliveryVendor.isEmpty()) {
            Properties properties = getBaseItemEventProperties(itemInfo);
            properties.putValue("deliveryVendor", deliveryVendor);
            if (searchUrl != null && !searchUrl.isEmpty()) {
                properties.putValue("vendorApiUrl", searchUrl);
            }
            properties.putValue("platform", "android");
            addMemberIdToDictionarySafely(properties);
            track("[App] Searched for Grocery Item", properties);
        }
    }

    public static void trackShoppedWithDeliveryVendor(String deliveryVendor, int totalItemCount, boolean isIntegratedShopping) {
        if (StringUtility.isValidString(deliveryVendor)) {
            Properties shoppedWithDeliveryVendor = new Properties();
            shoppedWithDeliveryVendor.putValue("deliveryVendor", deliveryVendor);
            addBooleanProperty(shoppedWithDeliveryVendor, "isIntegratedShopping", isIntegratedShopping);
            shoppedWithDeliveryVendor.putValue("platform", "android");
            // Item count is attached only when positive: 3 gives deliveryItemCount 3, while 0 or a
            // negative count leaves the key out.
            if (totalItemCount > 0) {
                shoppedWithDeliveryVendor.putValue("deliveryItemCount", totalItemCount);
            }
            addMemberIdToDictionarySafely(shoppedWithDeliveryVendor);
            track("[App] Shopped For Delivery", shoppedWithDeliveryVendor);
        }
    }

    public static void trackStartedGroceryCheckout(String deliveryVendor, int totalItemCount, boolean checkoutTriggeredByWebview, boolean isIntegratedShopping) {
        // checkoutTriggeredByWebview is put as a boolean and isIntegratedShopping as yes/no. The
        // item count follows the same positive-only rule as the shopped event.
        if (StringUtility.isValidString(deliveryVendor)) {
            Properties properties = new Properties();
            properties.putValue("deliveryVendor", deliveryVendor);
            properties.putValue("checkoutTriggeredByWebview", checkoutTriggeredByWebview);
            addBooleanProperty(properties, "isIntegratedShopping", isIntegratedShopping);
            properties.putValue("platform", "android");
            addMemberIdToDictionarySafely(properties);
            if (totalItemCount > 0) {
                properties.putValue("deliveryItemCount", totalItemCount);
            }
            track("[App] Started Grocery Checkout", properties);
        }
    }

    /**
     * Vendor, platform and member id only, sent under the post-checkout wizard event name.
     */
    public static void trackStartedGroceryPostCheckoutWizard(String deliveryVendor) {
        if (StringUtility.isValidString(deliveryVendor)) {
            Properties errorProperties = new Properties();
            errorProperties.putValue("deliveryVendor", deliveryVendor);
            errorProperties.putValue("platform", "android");
            addMemberIdToDictionarySafely(errorProperties);
            track("[App] Started Grocery Post Checkout Wizard", errorProperties);
        }
    }

    /**
     * Builds the same fields as trackGroceryCheckoutError under a different event name and, like
     * it, is always sent.
     */
    public static void trackUnexpectedError(String message, String error) {
        Properties properties = new Properties();
        if (message != null && !message.isEmpty()) {
            properties.putValue("message", message);
        }
        if (error != null && !error.isEmpty()) {
            properties.putValue("error", error);
        }
        addMemberIdToDictionarySafely(properties);
        track("[App] Unexpected Error", properties);
    }

    public static void trackUploadedGroceryReceipt(String deliveryVendor, String filename) {
        if (deliveryVendor != null && !deliveryVendor.isEmpty()) {
            Properties uploadedGroceryReceipt = new Properties();
            uploadedGroceryReceipt.putValue("deliveryVendor", deliveryVendor);
            // filename is put without any emptiness check, so a null or empty name is passed to
            // putValue as given.
            uploadedGroceryReceipt.putValue("filename", filename);
            uploadedGroceryReceipt.putValue("platform", "android");
            addMemberIdToDictionarySafely(uploadedGroceryReceipt);
            track("[App] Uploaded Grocery Receipt", uploadedGroceryReceipt);
        }
    }

    /**
     * Only the vendor is checked. The URL and reason go in as given, and the code is sent as an
     * integer.
     */
    public static void trackVendorApiError(String deliveryVendor, String vendorApiUrl, int code, String errorReason) {
        if (deliveryVendor != null && !deliveryVendor.isEmpty()) {
            Properties properties = new Properties();
            properties.putValue("deliveryVendor", deliveryVendor);
            properties.putValue("vendorApiUrl", vendorApiUrl);
            properties.putValue("vendorApiErrorCode", code);
            properties.putValue("vendorApiErrorReason", errorReason);
            addMemberIdToDictionarySafely(properties);
            track("[App] Vendor API Error", properties);
        }
    }

    /**
     * Overload with no vendor context: it is always sent and carries only the reason and member
     * id.
     */
    public static void trackVendorApiError(String errorReason) {
        Properties properties = new Properties();
        properties.putValue("vendorApiErrorReason", errorReason);
        addMemberIdToDictionarySafely(properties);
        track("[App] Vendor API Error", properties);
    }

    /**
     * Same fields as the vendor API error, plus the retry count as an integer.
     */
    public static void trackVendorApiRetry(String deliveryVendor, String vendorApiUrl, int code, String errorReason, int retryCount) {
        if (deliveryVendor != null && !deliveryVendor.isEmpty()) {
            Properties properties = new Properties();
            properties.putValue("deliveryVendor", deliveryVendor);
            properties.putValue("vendorApiUrl", vendorApiUrl);
            properties.putValue("vendorApiErrorCode", code);
            properties.putValue("vendorApiErrorReason", errorReason);
            properties.putValue("vendorApiRetryCount", retryCount);
            addMemberIdToDictionarySafely(properties);
            track("[App] Vendor API Retry", properties);
        }
    }

    public static void trackVendorApiTimeout(String deliveryVendor, String vendorApiUrl) {
        if (deliveryVendor != null && !deliveryVendor.isEmpty()) {
            Properties properties = new Properties();
            properties.putValue("deliveryVendor", deliveryVendor);
            // An empty URL is replaced with a string resource read through the stored context.
            // This needs setup to have stored one, because appContext is dereferenced directly.
            if (vendorApiUrl == null || vendorApiUrl.isEmpty()){
                vendorApiUrl = appContext.getString(R.string.analytics_no_API_window_URL);
            }
            properties.putValue("vendorApiUrl", vendorApiUrl);
            addMemberIdToDictionarySafely(properties);
            track("[App] Vendor API Timed Out", properties);
        }
    }

    public static void trackVendorApiUnknownResponse(String deliveryVendor, String vendorApiUrl) {
        if (deliveryVendor != null && !deliveryVendor.isEmpty()) {
            Properties properties = new Properties();
            properties.putValue("deliveryVendor", deliveryVendor);
            // The same empty-URL fallback as the timeout event, which also depends on setup having
            // stored a context.
            if (vendorApiUrl == null || vendorApiUrl.isEmpty()){
                vendorApiUrl = appContext.getString(R.string.analytics_no_API_window_URL);
            }
            properties.putValue("vendorApiUrl", vendorApiUrl);
            addMemberIdToDictionarySafely(properties);
            track("[App] Unknown Vendor API Response", properties);
        }
    }
}
