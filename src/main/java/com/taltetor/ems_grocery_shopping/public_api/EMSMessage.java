package com.taltetor.ems_grocery_shopping.public_api;

import com.taltetor.ems_grocery_shopping.constants.ErrorConstants;

/**
 * A message shown to the user: its text, its title and its error code.
 */
public class EMSMessage {
    private final String response;
    private final String title;
    private final int code;
    private boolean contactSupport;

    public EMSMessage(String response, String title, int code) {
        this.response = response;
        this.title = title;
        this.code = code;
    }

    public String getResponse() {
        return response;
    }

    public String getTitle() {
        return title;
    }

    /**
     * For example, code 3 gives "Error_3".
     */
    public String getErrorCodeAsString() {
        return ErrorConstants.getErrorAsString(code);
    }

    public void setContactSupport(boolean contactSupport) {
        this.contactSupport = contactSupport;
    }
}
