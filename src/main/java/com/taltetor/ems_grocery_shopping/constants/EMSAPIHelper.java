/*
 * Builds full request URLs for the grocery SDK and integrated shopping services by joining a host
 * to a formatted path. The server URL system property wins when set. Otherwise the shared
 * configuration's development mode picks staging, and anything else picks production. The host is
 * resolved on every call, so changing the property or mode affects the next URL built.
 */
package com.taltetor.ems_grocery_shopping.constants;

import com.taltetor.ems_grocery_shopping.api.GroceryDeliveryAPI;
import com.taltetor.ems_grocery_shopping.public_api.EMSGroceryConnect;

public interface EMSAPIHelper {

    /**
     * Each %s is filled by String.format in the matching builder, e.g. postal code 12345 gives
     * /vendor-availability?postalcode=12345.
     */
    String GSDK_ZIPCODE_LOOKUP_ENDPOINT = "/vendor-availability?postalcode=%s";

    String GSDK_VENDOR_AVAILABILITY_ENDPOINT = "/latest-vendor-version?name=%s&version=%s";

    String GSDK_RECEIPT_UPLOAD_URL_ENDPOINT = "/cart-upload-url?partner=%s&filename=%s";

    String STAGING_SERVER = "https://grocery-sdk-staging.vendor.example";
    String PRODUCTION_SERVER = "https://grocery-sdk.vendor.example";


    String INTEGRATED_SHOPPING_SERVERLESS_DOMAIN_PROD = "https://serverless.api.vendor.example";
    String INTEGRATED_SHOPPING_SERVERLESS_DOMAIN_STAGE = "https://serverless.api-stage.vendor.example";

    /**
     * A system property that, when set, replaces both EMS hosts (and Segment's) with its URL.
     */
    String SERVER_URL_PROPERTY = "ems.server.url";


    static String getGSDKReceiptUploadURLAPIEndpoint(String partner, String filename) {
        return getServerURL() + String.format(GSDK_RECEIPT_UPLOAD_URL_ENDPOINT, partner, filename);
    }

    static String getGSDKVendorAvailabilityAPIEndpoint(String name, String version) {
        return getServerURL() + String.format(GSDK_VENDOR_AVAILABILITY_ENDPOINT, name, version);
    }

    static String getGSDKZipcodeLookupAPIEndpoint(String postalCode) {
        return getServerURL() + String.format(GSDK_ZIPCODE_LOOKUP_ENDPOINT, postalCode);
    }

    static String getIntegratedShoppingAPIEndpoint() {
        // Same precedence as getServerURL but over the serverless hosts. The path appended after
        // it comes from the current delivery partner details.
        String ENDPOINT = System.getProperty(SERVER_URL_PROPERTY, EMSGroceryConnect.getConfiguration().isDevelopmentMode() ? INTEGRATED_SHOPPING_SERVERLESS_DOMAIN_STAGE : INTEGRATED_SHOPPING_SERVERLESS_DOMAIN_PROD);
        return  ENDPOINT +  GroceryDeliveryAPI.getDeliveryPartnerDetails().getIntegratedShoppingShopRecipePath();
    }


    /**
     * The server URL property wins; otherwise development mode selects staging and anything else
     * production. Nothing is cached between calls.
     */
    static String getServerURL() {
        return System.getProperty(SERVER_URL_PROPERTY, EMSGroceryConnect.getConfiguration().isDevelopmentMode() ? STAGING_SERVER : PRODUCTION_SERVER);
    }
}
