/*
 * Carries a validity flag and error text for a macro calculation.
 */
package com.ixbetix.models.wrapper_models;

public class ETMCalculateMacroResultsErrorWrapper {
    public boolean valid;
    public String errors;
}
