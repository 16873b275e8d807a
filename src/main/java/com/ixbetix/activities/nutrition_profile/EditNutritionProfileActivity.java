package com.ixbetix.activities.nutrition_profile;

import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.ixbetix.R;
import com.ixbetix.activities.SingleFragmentHomeBackButtonActivity;
import com.ixbetix.fragments.nutrition_profile.EditNutritionProfileFragment;
import com.ixbetix.models.ETMNutritionProfile;
import com.ixbetix.models.ETMNutritionProfilesList;

/**
 * Edits the shared nutrition profile named by the "resourceUri" extra. Save stores a changed,
 * valid profile and closes the screen.
 */
public class EditNutritionProfileActivity extends SingleFragmentHomeBackButtonActivity {

    @Override
    protected Fragment getContentFragment() {
        ETMNutritionProfile nutritionProfile = ETMNutritionProfilesList.getProfileWithResourceUri(getIntent().getStringExtra("resourceUri"));
        return EditNutritionProfileFragment.newInstance(nutritionProfile, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            final EditNutritionProfileFragment fragment = (EditNutritionProfileFragment) getSupportFragmentManager().findFragmentById(getFragmentContainerId());
            fragment.getNutritionProfileIfValid(new EditNutritionProfileFragment.NutritionProfileCallback() {
                @Override
                public void returnValidNutritionProfile(ETMNutritionProfile nutritionProfile) {
                    // saveProfile also updates the other copies of this profile.
                    if (fragment.hasChangedNutritionProfile()) {
                        nutritionProfile.saveProfile();
                    }
                    finish();
                }
            });
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
