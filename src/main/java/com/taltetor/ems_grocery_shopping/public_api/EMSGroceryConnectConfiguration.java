package com.taltetor.ems_grocery_shopping.public_api;

import com.taltetor.ems_grocery_shopping.BuildConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * What the host app gives EMS at start: the partner it shops for and that partner's key. Requests
 * to the EMS back end name the partner and are signed with its key.
 */
public class EMSGroceryConnectConfiguration {
    private static final String SEGMENT_WRITE_KEY = "YOUR_SEGMENT_WRITE_KEY";

    private final String partnerName;
    private final String partnerKey;

    private EMSGroceryConnectConfiguration(String partnerName, String partnerKey) {
        this.partnerName = partnerName;
        this.partnerKey = partnerKey;
    }

    public static EMSGroceryConnectConfiguration configurationWithPartnerName(String partnerName, String partnerKey) {
        return new EMSGroceryConnectConfiguration(partnerName, partnerKey);
    }

    /**
     * Sent in the Authorization header ahead of the signature.
     */
    public String getApiKey() {
        return partnerName;
    }

    /**
     * The HMAC key the requests are signed with.
     */
    public String getApiSecret() {
        return partnerKey;
    }

    /**
     * A configuration made from a partner name and key carries no member id.
     */
    public String getMemberId() {
        return null;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public String getPartnerNameURLEncoded() {
        try {
            return URLEncoder.encode(partnerName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return partnerName;
        }
    }

    public String getSegmentWriteKey() {
        return SEGMENT_WRITE_KEY;
    }

    /**
     * Debug builds of the module use the staging servers.
     */
    public boolean isDevelopmentMode() {
        return BuildConfig.DEBUG;
    }
}
