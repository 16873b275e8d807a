/*
 * Maps numeric error codes to user-facing EMSMessage objects and formats codes as names. Codes 0
 * through 13 are each registered once, though they are not declared in numeric order. Each static
 * buildMessage call constructs a fresh instance whose constructor fills a new map. Every caller
 * therefore gets its own message objects, and setting contact-support on one leaves the others
 * unchanged.
 */
package com.taltetor.ems_grocery_shopping.constants;

import com.taltetor.ems_grocery_shopping.public_api.EMSMessage;

import java.util.HashMap;
import java.util.Locale;

public class ErrorConstants {
    public static final int INVALID_LOGIN = 0;
    public static final int USER_PASS_REQUIRED = 1;
    public static final int SUBSCRIPTION_EXPIRED = 2;
    public static final int SERVER_NOT_REACHABLE = 3;
    public static final int RECIPE_BOX_UNAVAILABLE = 7;
    public static final int NO_NETWORK = 9;
    public static final int USERNAME_REQUIRED = 4;
    public static final int TRAIL_EXPIRED = 5;
    public static final int SERVER_NO_CONTENT = 6;
    public static final int INVALID_SESSION = 8;
    public static final int INVALID_PLAN_CHOICES = 10;
    public static final int NO_DELIVERY_OPTIONS = 11;
    public static final String NAME_PREFIX = "Error_";
    public static final int INSTACART_URL_ERROR = 12;
    public static final int USERNAME_INVALID = 13;

    /**
     * Keyed by the code constants and filled only in the constructor.
     */
    private HashMap<Integer, EMSMessage> messages = new HashMap<>();

    public static EMSMessage buildMessage(int code) {
        return new ErrorConstants().getMessage(code);
    }

    /**
     * getMessage yields null for an unregistered code, so this overload throws
     * NullPointerException for such a code, while the one-argument overload returns null.
     */
    public static EMSMessage buildMessage(int code, boolean contactSupport) {
        EMSMessage emsMessage = buildMessage(code);
        emsMessage.setContactSupport(contactSupport);
        return emsMessage;
    }

    public ErrorConstants() {
        messages.put(INVALID_LOGIN, new EMSMessage("Your username or password was not correct. Please try again.", "Invalid Login", INVALID_LOGIN));
        messages.put(USER_PASS_REQUIRED, new EMSMessage("Username and Password are required", "Error", USER_PASS_REQUIRED));
        messages.put(SUBSCRIPTION_EXPIRED, new EMSMessage("Your subscription has expired. Please visit vendor.example to renew and then try again.", "Subscription Expired", SUBSCRIPTION_EXPIRED));
        messages.put(SERVER_NOT_REACHABLE, new EMSMessage("The service could not be reached. Please try again later.", "Cannot Connect", SERVER_NOT_REACHABLE));
        messages.put(USERNAME_REQUIRED, new EMSMessage("Please log in with your username instead of your email address. If you don't know your username, please contact support@vendor.example.", "Username Required", USERNAME_REQUIRED));
        messages.put(TRAIL_EXPIRED, new EMSMessage("Your free period has expired. Please visit vendor.example to renew and then try again.", "Free Period Expired", TRAIL_EXPIRED));
        messages.put(SERVER_NO_CONTENT, new EMSMessage("No content was found on the service.  Please try again later.", "Error", SERVER_NO_CONTENT));
        messages.put(RECIPE_BOX_UNAVAILABLE, new EMSMessage("Recipe Box Unavailable.", "error", RECIPE_BOX_UNAVAILABLE));
        messages.put(INVALID_SESSION, new EMSMessage("Current session is invalid.  Please log out and try again.", "Error", INVALID_SESSION));
        messages.put(NO_NETWORK, new EMSMessage("You current do not have an internet connection", "No Connection", NO_NETWORK));
        messages.put(INVALID_PLAN_CHOICES, new EMSMessage("Cannot retrieve plan choices at this time", "Invalid Data", INVALID_PLAN_CHOICES));
        messages.put(NO_DELIVERY_OPTIONS, new EMSMessage("No delivery options available for zip code", "No Delivery Options", NO_DELIVERY_OPTIONS));
        messages.put(INSTACART_URL_ERROR, new EMSMessage("An error occurred building Instart URL", "Instacart URL Error", INSTACART_URL_ERROR));
        // Same text and title as INVALID_LOGIN, but it carries its own code 13.
        messages.put(USERNAME_INVALID, new EMSMessage("Your username or password was not correct. Please try again.", "Invalid Login", USERNAME_INVALID));

    }

    /**
     * Example: code 3 gives "Error_3". Locale.US keeps the digits ASCII whatever the device
     * locale.
     */
    public static String getErrorAsString(int errorCode) {
        return String.format(Locale.US, "%s%d", NAME_PREFIX, errorCode);
    }

    /**
     * Returns null for any id not put into the map by the constructor.
     */
    public EMSMessage getMessage(int id) {
        return messages.get(id);
    }

}
