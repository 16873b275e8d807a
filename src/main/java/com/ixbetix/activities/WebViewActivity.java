/*
 * Hosts a WebViewFragment for the "url" intent extra, takes its title from the "title" extra, and
 * makes the up arrow act as back. Like SingleFragmentHomeBackButtonActivity, it acts on the arrow
 * only while the fragments are resumed, but it extends SingleFragmentActivity directly.
 */
package com.ixbetix.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.ixbetix.fragments.WebViewFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class WebViewActivity extends SingleFragmentActivity {
    private boolean mVisible;

    @Override
    protected Fragment getContentFragment() {
        // Called from the superclass onCreate only on first creation; a null url extra is passed
        // on unchanged.
        String url = getIntent().getStringExtra("url");
        return WebViewFragment.newInstance(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the fragment transaction has already been committed.
        setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // mVisible is true only between onResumeFragments and onPause; outside that window
                // the click is logged instead.
                if (mVisible)
                    onBackPressed();
                else
                    FirebaseCrashlytics.getInstance().log("Tried handling home option item click when paused.");
                // Consumes the home click in both cases, so the superclass never sees it.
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
