/*
 * Reports whether an operation succeeded or failed, with no details passed either way.
 */
package com.ixbetix.helper_interfaces;

public interface Callback {

    void success();
    void failure();

}
