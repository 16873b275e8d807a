/*
 * App-wide constants for cloud sync timing, debug logging and event counting.
 */
package com.taltetor.ems_grocery_shopping.constants;

public interface AppConstants {
    /**
     * Five minutes in milliseconds: 1000 × 60 × 5 = 300000.
     */
    long CLOUD_SYNC_INTERVAL = 1000 * 60 * 5;
    boolean LOG_DEBUG_MESSAGES = true;
    int SIGNIFICANT_EVENT_COUNT = 20;

}
