package com.taltetor.ems_grocery_shopping.public_api;

/**
 * This class represents a failure reported by EMS, carrying the message meant for the user.
 */
public class EMSException extends Exception {
    /**
     * Constructor
     * @param message the message describing the failure
     */
    public EMSException(EMSMessage message) {
        super(message.getResponse());
    }
}
