// Stands in for the Facebook SDK's AppEventsConstants: names of standard app events and their parameters.
package com.facebook.appevents;

public class AppEventsConstants {

    public static final String EVENT_NAME_PURCHASED = "fb_mobile_purchase";
    public static final String EVENT_NAME_ADDED_PAYMENT_INFO = "fb_mobile_add_payment_info";
    public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
}
