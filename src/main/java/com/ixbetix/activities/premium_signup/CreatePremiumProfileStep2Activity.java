package com.ixbetix.activities.premium_signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.HomeBackButtonActivity;
import com.ixbetix.activities.RegenerateWeekActivity;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.fragments.user_profile.GeneratorFocusFragment;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMTemplateDietsList;
import com.ixbetix.models.ETMUserProfile;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Step 2 of premium signup. Done sends the shared profile to initPremiumSettings and stores the
 * returned template diets. It then regenerates this week and next week, and finally opens the
 * welcome screen with the signup activities cleared.
 */
public class CreatePremiumProfileStep2Activity extends HomeBackButtonActivity {

	/**
	 * Step 2 of the premium signup; shows the generator focus settings.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Call the superclass
		super.onCreate(savedInstanceState);

		// Standard setup code
		setContentView(R.layout.activity_single_fragment);

		// Create the fragment for the view.
		if (savedInstanceState == null) {

			// Create the focus fragment
			GeneratorFocusFragment focusFragment = new GeneratorFocusFragment();

			// Add to the fragment container.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// This is only added on a fresh start. After recreation the fragment manager restores
			// the fragment itself, and adding it again would create a second copy.
			transaction.add(R.id.fragmentContainer, focusFragment);
			transaction.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_done, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Get the id of the menu item
		int id = item.getItemId();

		// Handle the finish button
		if (id == R.id.action_done) {

			// Show a spinner
			showSpinner(TimeoutLoadingDialogFragment.newInstance());

			// Call to initialize the settings on the backend; the response holds the template diets
			AppHelpers.getSharedJSBridge().callHandler("initPremiumSettings", ETMUserProfile.getSharedProfile(), new WebViewJavascriptBridge.WVJBResponseCallback() {
				// If data is null, the spinner is dismissed but nothing is stored and no
				// regeneration starts, so the user stays here.
				@Override
				public void callback(String data) {

					// Dismiss the spinner without unlocking
					dismissSpinnerWithoutUnlocking();

					// Make sure we got back a message
					if (data != null) {

						// Create a template diets list object
						ETMTemplateDietsList templateDietsList = GsonHelper.fromJson(data, ETMTemplateDietsList.class);

						// Update the shared instance
						ETMTemplateDietsList.setSharedTemplateDietsList(templateDietsList);

						// Now, trigger re-generation
						triggerRegenerate();

					}
				}
			});

			// Handled
			return true;
		}

		// Call the superclass and return
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Triggers regeneration of this week and next week.
	 */
	public void triggerRegenerate(){

		// Show a spinner
		showSpinner(TimeoutLoadingDialogFragment.newInstance());

		// Create the string to regenerate this week and next week only
		final List<String> dateRangeList = new ArrayList<>(2);
		// Order matters for the request: this week's date string first, then next week's.
		dateRangeList.add(RegenerateWeekActivity.markThisWeekAsGeneratingAndReturnDateString());
		dateRangeList.add(RegenerateWeekActivity.markNextWeekAsGeneratingAndReturnDateString());

		// Submit regeneration request
		Map<String, Object> javascriptMessageParameters = new LinkedTreeMap<>();
		// These keys are the parameter names the regenerateWeeks handler reads.
		String dateString = "regenerate_weeks";
		String resetString = "reset_groceries";
		String sendEmailString = "send_email";
		String noOverwriteString = "no_overwrite";
		javascriptMessageParameters.put(dateString, dateRangeList);
		// The same true value turns on all three options.
		Boolean enabled = true;
		javascriptMessageParameters.put(resetString, enabled);
		javascriptMessageParameters.put(sendEmailString, enabled);
		javascriptMessageParameters.put(noOverwriteString, enabled);
		// The response data is never inspected; any reply moves the user on to the welcome screen.
		AppHelpers.getSharedJSBridge().callHandler("regenerateWeeks", javascriptMessageParameters, new WebViewJavascriptBridge.WVJBResponseCallback() {
			@Override
			public void callback(String data) {

				// Log progress to analytics
				FirebaseCrashlytics.getInstance().log("regenerate weeks started: " + dateRangeList.toString());

				// Record that the generator was started from the premium upgrade.
				RegenerateWeekActivity.upgradeToPremiumStartedGenerator();

				// Dismiss the spinner without unlocking
				dismissSpinnerWithoutUnlocking();

				// Move to the welcome screen
				Intent welcomeToPremiumIntent = new Intent(CreatePremiumProfileStep2Activity.this, WelcomeToPremiumActivity.class);
				welcomeToPremiumIntent.putExtra("unlock", true);
				startActivity(welcomeToPremiumIntent);
				// finishAffinity closes this and every activity below it in the task, so Back from
				// the welcome screen cannot return into signup.
				finishAffinity();
			}
		});
	}

}
