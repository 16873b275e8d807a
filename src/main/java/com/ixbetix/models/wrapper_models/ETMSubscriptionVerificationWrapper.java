/*
 * Holds three verification flags and a list of week strings marked for regeneration.
 */
package com.ixbetix.models.wrapper_models;

import java.util.ArrayList;

public class ETMSubscriptionVerificationWrapper {
    public boolean valid;
    public boolean tokenInUse;
    public boolean invalidToken;
    public ArrayList<String> regenerateWeeks;
}
