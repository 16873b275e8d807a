/*
 * Locks an activity to the screen orientation it is currently in, and unlocks it again.
 * getScreenOrientation combines the display rotation with the window's pixel size to decide
 * whether the device's natural orientation is portrait or landscape. It then maps the rotation to
 * one of four ActivityInfo orientation constants. lockRotation applies that constant, and
 * unlockRotation returns control to the system. Both ignore a null activity.
 */
package com.ixbetix.helper_classes;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.Window;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class RotationLocker {

    private static final String TAG = "RotationLocker";

    private static int getScreenOrientation(Window window) {
        int rotation = window.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // On a square display, the >= tests below send it down the natural-portrait branch.
        if (width == height) {
            FirebaseCrashlytics.getInstance().log("This device is square zomg");

            FirebaseCrashlytics.getInstance().log("Manufacturer: " + Build.MANUFACTURER);
            FirebaseCrashlytics.getInstance().log("Model: " + Build.MODEL);
        }

        // Because && binds tighter than ||, the test below reads (rotation 0 or 180 and height >=
        // width) or (rotation 90 or 270 and width >= height).
        int orientation;

        // Natural orientation of the device is portrait
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height >= width || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width >= height) {
            // For example, a phone at ROTATION_0 measuring 1080x1920 lands here as PORTRAIT.
            // Turned to ROTATION_90 it measures 1920x1080, still lands here, and gives LANDSCAPE.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.e(TAG, "Unknown screen orientation. Defaulting to portrait.");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Unknown screen orientation. Defaulting to portrait."));
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // For a natural-landscape device, such as 1920x1200 at ROTATION_0, neither clause
            // holds and LANDSCAPE results. ROTATION_90 gives REVERSE_PORTRAIT and ROTATION_270
            // gives PORTRAIT.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                default:
                    Log.e(TAG, "Unknown screen orientation. Defaulting to landscape.");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Unknown screen orientation. Defaulting to landscape."));
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    /**
     * getScreenOrientation only returns the four values handled here, so each non-null call sets a
     * fixed orientation.
     */
    public static void lockRotation(Activity activity) {
        if (activity == null) {
            return;
        }

        int current_rotation = getScreenOrientation(activity.getWindow());
        switch (current_rotation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                Log.i(TAG, "lock screen landscape " + activity.getClass().getSimpleName());
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                Log.i(TAG, "lock screen portrait " + activity.getClass().getSimpleName());
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                Log.i(TAG, "lock screen rev portrait " + activity.getClass().getSimpleName());
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                Log.i(TAG, "lock screen rev land " + activity.getClass().getSimpleName());
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
    }

    /**
     * UNSPECIFIED lets the system pick the orientation again, undoing lockRotation.
     */
    public static void unlockRotation(Activity activity) {
        if (activity == null) {
            return;
        }

        Log.i(TAG, "unlock screen " + activity.getClass().getSimpleName());
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
