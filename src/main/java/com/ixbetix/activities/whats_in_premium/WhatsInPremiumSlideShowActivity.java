package com.ixbetix.activities.whats_in_premium;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ixbetix.activities.SingleFragmentHomeBackButtonActivity;
import com.ixbetix.slideshows.WhatsInPremiumSlideShowFragment;

/**
 * Hosts the what's-in-premium slideshow, the same fragment the drawer shows.
 */
public class WhatsInPremiumSlideShowActivity extends SingleFragmentHomeBackButtonActivity {

    @Override
    protected Fragment getContentFragment() {
        return new WhatsInPremiumSlideShowFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Purchases are started with this activity, so their results reach the fragment's billing
        // processor only through here, as in ConcreteDrawerActivity.
        Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentContainerId());
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
