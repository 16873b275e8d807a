/*
 * Adds an up arrow to the single-fragment activity and treats it as back. This works only while
 * the fragments are resumed; at other times the click is logged and consumed.
 */
package com.ixbetix.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class SingleFragmentHomeBackButtonActivity extends SingleFragmentActivity {
    /**
     * True from onResumeFragments until onPause; false before the first resume.
     */
    private boolean mVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the theme to supply an action bar, or this call throws.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                if (mVisible) {
                    onBackPressed();
                } else {
                    FirebaseCrashlytics.getInstance().log("Tried handling home option item click when paused.");
                }
                // Returns true even when the click is ignored, so it is not passed on to the
                // superclass.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVisible = false;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        mVisible = true;
    }
}
