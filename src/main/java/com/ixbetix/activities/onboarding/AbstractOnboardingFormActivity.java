package com.ixbetix.activities.onboarding;

import android.view.Menu;
import android.view.MenuItem;

import com.ixbetix.R;
import com.ixbetix.helper_classes.AbstractFormActivity;

/**
 * Onboarding step built as a form. Next moves on only when the form is valid.
 */
public abstract class AbstractOnboardingFormActivity extends AbstractFormActivity {

    /**
     * Saves what this step changed and starts the next step.
     */
    protected abstract void saveAndGoToNextActivity();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_next) {
            if (validate()) {
                saveAndGoToNextActivity();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
