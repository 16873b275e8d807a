/*
 * Carries the outcome of a barcode lookup: a status code, a raw barcode data map, error text and
 * the matched foods.
 */
package com.ixbetix.models.wrapper_models;

import com.ixbetix.models.ETMFoodInfoObject;

import java.util.ArrayList;
import java.util.Map;

public class ETMBarcodeSearchResultsWrapper {
    public int status;
    public Map<String,Object> barcodeData;
    public String error;
    public ArrayList<ETMFoodInfoObject> searchResults;
}
