/*
 * Forwards messages to android.util.Log at verbose, debug, error, info and warning levels, but
 * only while the shared static flag isDebugEnabled is true. The labelled verbose overloads first
 * format "label = value" in the US locale.
 */
package com.taltetor.ems_grocery_shopping.utility;

import android.util.Log;

import java.util.Locale;

public class LogWrapper
{
	/**
	 * Public and mutable, so any caller can silence every method here at once. It starts as true.
	 */
	public static boolean isDebugEnabled = true;

	public static void v(String customTag, String message)
	{
		if(isDebugEnabled)
			Log.v(customTag, message);
	}

	public static void v(String customTag, String label, String val)
	{
		if(isDebugEnabled)
		{
			String message = String.format(Locale.US, "%s = %s", label, val);
			Log.v(customTag, message);
		}
	}

	public static void v(String customTag, String label, int val)
	{
		if(isDebugEnabled)
		{
			String message = String.format(Locale.US, "%s = %d", label, val);
			Log.v(customTag, message);
		}
	}

	public static void v(String customTag, String label, double val)
	{
		if(isDebugEnabled)
		{
			// %f always prints six decimals, so 2.5 is logged as "label = 2.500000".
			String message = String.format(Locale.US, "%s = %f", label, val);
			Log.v(customTag, message);
		}
	}

	public static void d(String customTag, String message)
	{
		if(isDebugEnabled)
			Log.d(customTag, message);
	}

	public static void e(String customTag, String message)
	{
		if(isDebugEnabled)
			Log.e(customTag, message);
	}

	public static void i(String customTag, String message)
	{
		if(isDebugEnabled)
			Log.i(customTag, message);
	}

	public static void w(String customTag, String message)
	{
		if(isDebugEnabled)
			Log.w(customTag, message);
	}
}
