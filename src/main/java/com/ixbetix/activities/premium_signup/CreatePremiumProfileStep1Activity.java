package com.ixbetix.activities.premium_signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.forms.helpers.ETMUserProfileFormHelpers;
import com.ixbetix.helper_classes.AbstractFormActivity;
import com.ixbetix.models.ETMUserProfile;
import com.google.gson.internal.LinkedTreeMap;
import com.quemb.qmbform.annotation.FormDescriptorAnnotationFactory;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.util.Map;

/**
 * First step of premium signup. The form is built from the premium settings fields of the shared
 * profile, then postFormSetup adds a leftovers section. Next saves the profile and opens step 2.
 */
public class CreatePremiumProfileStep1Activity extends AbstractFormActivity {

	// The user settings shown in this form.
	private ETMUserProfile mUserProfile;

	/**
	 * Initialize the form.
	 */
	@Override
	protected void initForm(Bundle savedInstanceState) {

		// Log to analytics
		AppHelpers.logCustomFacebookEvent(this, "Launched Create Premium Profile");

		// Create some additional help buttons.
		RowDescriptor dayHelpButton = mFormDescriptor.getRowDescriptorWithTag("shoppingDay");
		// The help button is added only when the generated form has a row tagged "shoppingDay";
		// otherwise nothing is attached.
		if (dayHelpButton != null){
			AppHelpers.addFormHelpButtonDialog(this, dayHelpButton, R.string.shoppingDayHelpTitle, R.string.shoppingDayHelpMessageSignup);
		}

	}

	/**
	 * Initializes the form descriptor to use
	 */
	@Override
	protected FormDescriptor initFormDescriptor(Bundle savedInstanceState) {

		// Keep a reference to the shared user profile
		mUserProfile = ETMUserProfile.getSharedProfile();

		// Create the form descriptor
		return new FormDescriptorAnnotationFactory(this).createFormDescriptorFromFields(ETMUserProfileFormHelpers.getPremiumSettingsFields(), ETMUserProfile.getSharedProfile());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Call the superclass
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_next, menu);

		// Also remove the back button from the action bar.
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar returns null when the activity has no action bar, so the calls below
		// are skipped then.
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}

		// Return
		return true;
	}

	/**
	 * If validation fails the code falls through to super, so the item is not consumed and the
	 * user stays on this step.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Get the id of the menu item
		int id = item.getItemId();

		// Handle the next button
		if (id == R.id.action_next) {

			// Validate the form
			if (mFormDescriptor.isValid(mListView)) {

				// Update the user profile.
				ETMUserProfile userProfile = ETMUserProfile.getSharedProfile();
				// Only shoppingDay and timezone are copied here; useLeftovers is written by the
				// row listener as it changes. The casts need an Integer and a Double in those
				// rows, and any other type throws ClassCastException.
				Map<String, Object> formValues = mFormDescriptor.getFormValues();
				userProfile.shoppingDay = (Integer) formValues.get("shoppingDay");
				userProfile.timezone = (Double) formValues.get("timezone");

				// Save the settings
				userProfile.saveImmediately();

				// Move to the next step.
				startActivity(new Intent(this, CreatePremiumProfileStep2Activity.class));

				// Handled
				return true;

			}
		}

		// Call the superclass and return
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adds the leftovers settings section to the form.
	 */
	@Override
	protected void postFormSetup(Bundle savedInstanceState) {

		// Add leftovers general settings here
		SectionDescriptor leftoversSection = SectionDescriptor.newInstance("leftoversSection", getString(R.string.leftoverSettings));
		// Added after the annotation-built sections, so leftovers always appears last.
		mFormDescriptor.addSection(leftoversSection);

		// Build the 'use leftovers' setting
		final RowDescriptor useLeftoversRow = RowDescriptor.newInstance("useLeftovers", "textBooleanSwitch", getString(R.string.userProfileUseLeftovers), new Value<Boolean>(this.mUserProfile.useLeftovers));
		// The row's initial value comes from mUserProfile, which initFormDescriptor sets. That
		// must have run before this, or the read throws NullPointerException.
		leftoversSection.addRow(useLeftoversRow);

		// Listen for change events
		useLeftoversRow.setRowDescriptorChangeListener(new RowDescriptor.OnRowDescriptorChangeListener<Boolean>() {
			// The change is pushed to the bridge at once, before Next is pressed. The value is
			// read from the row rather than from newValue.
			@Override
			public void onRowDescriptorChange(RowDescriptor<Boolean> row, Value<Boolean> oldValue, Value<Boolean> newValue) {

				//Handle change
				mUserProfile.useLeftovers = (Boolean) useLeftoversRow.getValueData();

				// Update setting (real-time)
				Map<String, Object> javascriptMessageParameters = new LinkedTreeMap<>();
				// "use_leftovers" is the parameter name the updateLeftoverSettings handler
				// receives.
				String useLeftoversString = "use_leftovers";
				javascriptMessageParameters.put(useLeftoversString, mUserProfile.useLeftovers);
				// No response callback is passed, so the result of the update is not checked.
				AppHelpers.getSharedJSBridge().callHandler("updateLeftoverSettings", javascriptMessageParameters);

			}
		});

		// Create help buttons
		AppHelpers.addFormHelpButtonDialog(this, useLeftoversRow, R.string.useLeftoversHelpTitle, R.string.useLeftoversHelpMessage);

	}
}
