package com.taltetor.ems_grocery_shopping.public_api;

/**
 * This class represent the exception when there is a server error when accessing the remote service.
 * <p>
 *     This exception is thrown if there is a server error accessing the remote service.
 *     This will provide information about the service call which failed and the respective
 *     error details.
 * </p>
 */
public class ServerErrorException extends Exception {
    /**
     * Constructor
     * @param url end point url which was used during the service call
     * @param cause the cause of this exception
     */
    public ServerErrorException(final String url, final Throwable cause) {
        // The url goes into the message and the cause is kept for chaining.
        super("Server error accessing the url [" + url + "]", cause);
    }

    /**
     * Constructor
     * @param url end point url which was used during the service call
     * @param errorMsg the error message coming from the server
     */
    public ServerErrorException(final String url, final String errorMsg) {
        // No cause is attached. The server's message follows the url on a new line.
        super("Server error accessing the url [" + url + "]\nMessage: " + errorMsg);
    }
}
