package com.taltetor.ems_grocery_shopping.api;

/**
 * Base of the analytics implementation that EMS reports its events through.
 */
public class EMSGroceryConnectAnalytics {
}
