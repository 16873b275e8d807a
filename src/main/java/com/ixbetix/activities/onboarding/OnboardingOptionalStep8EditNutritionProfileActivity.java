package com.ixbetix.activities.onboarding;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.MainTabActivity;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.fragments.nutrition_profile.EditNutritionProfileFragment;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMNutritionProfile;
import com.ixbetix.models.ETMUserProfile;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Optional last step, opened from the suggested targets step with its profile in the "nutrition"
 * extra. The user edits the targets, and finish completes signup with the edited profile, as the
 * suggested targets step does with its own.
 */
public class OnboardingOptionalStep8EditNutritionProfileActivity extends AbstractOnboardingFragmentActivity {

    @Override
    protected Fragment getContentFragment() {
        return EditNutritionProfileFragment.newInstance((ETMNutritionProfile) getIntent().getSerializableExtra("nutrition"), false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finish, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_finish) {
            saveAndGoToNextActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void saveAndGoToNextActivity() {
        EditNutritionProfileFragment fragment = (EditNutritionProfileFragment) getSupportFragmentManager().findFragmentById(getFragmentContainerId());
        // Nothing happens while the form is invalid; the fragment shows why.
        fragment.getNutritionProfileIfValid(new EditNutritionProfileFragment.NutritionProfileCallback() {
            @Override
            public void returnValidNutritionProfile(ETMNutritionProfile nutritionProfile) {
                ETMUserProfile userProfile = ETMUserProfile.getSharedProfile();
                userProfile.initialSignupComplete = true;
                userProfile.localStorageLoadComplete = true;

                // Other copies of this profile, such as the one in the previous step, take the edits.
                nutritionProfile.triggerModelUpdatedEvent();

                showSpinner(TimeoutLoadingDialogFragment.newInstance());
                AppHelpers.getSharedJSBridge().callHandler("completeSignup", nutritionProfile, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
                    @Override
                    public void callback(String dataString) {
                        dismissSpinnerWithoutUnlocking();

                        FirebaseCrashlytics.getInstance().log("Onboarding completed after editing the nutrition profile");

                        Intent intent = new Intent(OnboardingOptionalStep8EditNutritionProfileActivity.this, MainTabActivity.class);
                        intent.putExtra("unlock", true);
                        startActivity(intent);

                        finishAffinity();
                    }
                });
            }
        });
    }
}
