package com.ixbetix.activities.onboarding;

import android.view.Menu;
import android.view.MenuItem;

import com.ixbetix.R;
import com.ixbetix.activities.SingleFragmentActivity;

/**
 * Onboarding step whose content is one fragment (getContentFragment). Next calls
 * saveAndGoToNextActivity.
 */
public abstract class AbstractOnboardingFragmentActivity extends SingleFragmentActivity {

    protected abstract void saveAndGoToNextActivity();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_next) {
            saveAndGoToNextActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
