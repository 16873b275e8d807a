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
    DeliveryPartner partner;
    JSON requestParams;
    int                                  retryCount;
    VendorApiRequestInProgress    requestInProgress;
    boolean timedOut;
    WebViewWrapper webView;
 
    // GroceryVendorAPIObject constructor.
    
    public GroceryVendorAPIObject()
    {
        // Set fields to defaults.
        this.requestInProgress = VendorApiRequestInProgress.VendorApiNoRequest;
        this.partner = null;
        this.timedOut = false;
        this.cancelled = false;
        this.retryCount = 0;
       	this.requestParams = JSON.parse("{}");
        this.webView = null;
    }
    
    
    /**
     * Returns milliseconds. With no partner it defaults to 20000.
     */
    public int getApiTimeout()
    {
        if (this.partner == null)
            return 20000;
        
        // The cast happens before the multiply, so fractional seconds are dropped: a timeout of
        // 2.5 gives 2000.
        return (int)GroceryDeliveryAPI.getGroceryVendor(this.partner).getApiCalls().getDouble("timeout") * 1000;
    }
    
   public String getRequestName()
   {
	   String requestName;
	   
	   // Maps the request in progress to a readable label. The default covers enum values not
	   // listed here.
	   switch(requestInProgress)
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
    
    public int getRetryDelay()
    {
        // With no partner there are no retries: delay, factor and max are all 0.
        if (this.partner == null)
            return 0;
        
        // Seconds to milliseconds, again truncated first: a delay of 1.5 gives 1000.
        return (int)GroceryDeliveryAPI.getGroceryVendor(this.partner).getApiCalls().getDouble("retryDelay") * 1000;
    }
    
    
    public int getRetryFactor()
    {
        if (this.partner == null)
            return 0;
        
        return GroceryDeliveryAPI.getGroceryVendor(this.partner).getApiCalls().getInteger("retryFactor");
    }
    
    
    public int getRetryMax()
    {
        if (this.partner == null)
            return 0;
        
        return GroceryDeliveryAPI.getGroceryVendor(this.partner).getApiCalls().getInteger("retryMax");
    }
    
    public enum VendorApiRequestInProgress
    {
        VendorApiNoRequest, VendorApiIsLoggedIn, VendorApiGetOrdersList, VendorApiGetOrder 

    }
}
