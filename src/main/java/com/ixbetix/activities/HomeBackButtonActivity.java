package com.ixbetix.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.ixbetix.helper_classes.BaseActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Home/Up acts as back, but only while visible, as in SingleFragmentHomeBackButtonActivity.
 * Subclasses set their own content view.
 */
public abstract class HomeBackButtonActivity extends BaseActivity {
    private boolean mVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
