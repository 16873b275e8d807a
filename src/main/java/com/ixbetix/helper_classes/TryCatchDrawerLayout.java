/*
 * Wraps DrawerLayout so that an ArrayIndexOutOfBoundsException thrown during the base class's
 * touch interception is caught and logged as a Crashlytics breadcrumb instead of crashing the app.
 */
package com.ixbetix.helper_classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Simple subclass of DrawerLayout which catches ArrayIndexOutOfBounds errors, reporting them to Crashlytics
 */

public class TryCatchDrawerLayout extends DrawerLayout
{
    private static final String TAG = "TryCatchDrawerLayout";

    public TryCatchDrawerLayout(final Context context)
    {
        super(context);
    }

    public TryCatchDrawerLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TryCatchDrawerLayout(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e)
    {
        try
        {
            return super.onInterceptTouchEvent(e);
        }
        catch (ArrayIndexOutOfBoundsException exception)
        {
            FirebaseCrashlytics.getInstance().log("Catching out of bounds exception with drawer");
        }
        // Reached only after the exception; returning false means the drawer does not intercept
        // this event, so it is passed on to the child views.
        return false;
    }
}
