/*
 * Holds the state of one request made against a vendor: which vendor it is, which kind of request
 * is in progress, the retry count, the timeout and cancel flags, user info and the web view in
 * use. Timeout and retry settings are read from the vendor's API-call JSON through
 * GroceryDeliveryAPI.getGroceryVendor, with fixed defaults while no vendor is set.
 */
package com.taltetor.ems_grocery_shopping.api;

import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartner;
import com.taltetor.ems_grocery_shopping.gui.controls.WebViewWrapper;
import com.taltetor.ems_grocery_shopping.utility.JSON;

////////////////////////////////////////////////////////////////////////////////////////////////////
// A grocery vendor API request object, holding the state of a request made against a vendor.
//
public class GroceryVendorAPIObject
{
    boolean cancelled;
    DeliveryPartner vendorApi;
    JSON userInfo;
    int                                  retryCount;
    boolean retryOnError;
    /**
     * Starts as VendorApiNoRequest; getRequestName turns it into a label.
     */
    VendorApiRequestInProgress    vendorApiRequestInProgress;
    boolean isTimeout;
    WebViewWrapper webViewWrapper;
 
    // GroceryVendorAPIObject constructor.
    
    public GroceryVendorAPIObject()
    {
        // Set fields to defaults.
        this.vendorApiRequestInProgress = VendorApiRequestInProgress.VendorApiNoRequest;
        this.vendorApi = null;
        this.isTimeout = false;
        this.cancelled = false;
        this.retryCount = 0;
       	// Starts as an empty JSON object, not null.
       	this.userInfo = JSON.parse("{}");
        this.webViewWrapper = null;
    }
    
    
    /**
     * 20000 ms when no vendor is set; otherwise the vendor's timeout setting, in seconds,
     * converted to milliseconds.
     */
    public int getApiTimeout()
    {
        if (this.vendorApi == null)
            return 20000;
        
        // Seconds are scaled before the cast, so fractional seconds are kept: a timeout of
        // 2.5 gives 2500.
        return (int)(GroceryDeliveryAPI.getGroceryVendor(this.vendorApi).getApiCalls().getDouble("timeout") * 1000);
    }
    
   public String getRequestName()
   {
	   String requestName;
	   
	   // Each of the four constants has its own label; the default branch applies only to a
	   // constant without a case.
	   switch(vendorApiRequestInProgress)
	   {
		  case VendorApiNoRequest:
			  requestName = "No Request";
			  break;
		  case VendorApiIsLoggedIn:
			  requestName = "Loggin Check";
			  break;
		  case VendorApiGetOrder:
			  requestName = "Get Order";
			  break;
		  case VendorApiGetOrdersList:
			  requestName = "Get Order List";
			  break;
		  default:
			  requestName = "Unknown VAPI Call";
	   }
	   
	   return requestName;
   }
    
    /**
     * 0 when no vendor is set.
     */
    public int getRetryDelay()
    {
        if (this.vendorApi == null)
            return 0;
        
        // Seconds to milliseconds, scaled before the cast: a delay of 1.5 gives 1500.
        return (int)(GroceryDeliveryAPI.getGroceryVendor(this.vendorApi).getApiCalls().getDouble("retryDelay") * 1000);
    }
    
    
    /**
     * Returned as read, without scaling; 0 when no vendor is set.
     */
    public double getRetryFactor()
    {
        if (this.vendorApi == null)
            return 0;
        
        return GroceryDeliveryAPI.getGroceryVendor(this.vendorApi).getApiCalls().getDouble("retryFactor");
    }
    
    
    /**
     * 0 when no vendor is set; otherwise the vendor's retryMax value read as an integer.
     */
    public int getRetryMax()
    {
        if (this.vendorApi == null)
            return 0;
        
        return GroceryDeliveryAPI.getGroceryVendor(this.vendorApi).getApiCalls().getInteger("retryMax");
    }
    
    public enum VendorApiRequestInProgress
    {
        VendorApiNoRequest, VendorApiIsLoggedIn, VendorApiGetOrdersList, VendorApiGetOrder 

    }
}
