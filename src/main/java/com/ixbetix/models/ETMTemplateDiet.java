/*
 * Data holder pairing a diet with its weekday and resource URI.
 */
package com.ixbetix.models;

public class ETMTemplateDiet {

    public ETMDietObject diet;
    /**
     * Indexes the seven-entry day title table, so it must be 0 to 6.
     */
    public int weekday;
    public String resourceUri;

}
