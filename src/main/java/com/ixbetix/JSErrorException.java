/*
 * Checked exception that carries only a message, no cause.
 */
package com.ixbetix;

public class JSErrorException extends Exception{
    public JSErrorException(String message) {
        super(message);
    }
}
