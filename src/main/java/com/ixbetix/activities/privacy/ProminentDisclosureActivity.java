package com.ixbetix.activities.privacy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixbetix.R;
import com.ixbetix.activities.entry.LoginActivity;
import com.ixbetix.activities.entry.LoginOrSignupActivity;
import com.ixbetix.helper_classes.BaseActivity;
import com.ixbetix.models.ETMAccount;
import com.facebook.AccessToken;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Shown before login. The user must tick the checkbox to continue, and acceptance is stored as
 * "accepted" in the "disclosurePrefs" preferences.
 */
public class ProminentDisclosureActivity extends BaseActivity {

	// Controls for accepting
	private CheckBox mCheckBox;
	private Button   mContinueButton;

	/**
	 * Back does not navigate away. It asks whether to quit the app, and only confirming closes the
	 * task.
	 */
	@Override
	public void onBackPressed() {

		// Log to analytics
		FirebaseCrashlytics.getInstance().log("Closing app from " + ProminentDisclosureActivity.class.getSimpleName());

		// Create the builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.quitTheAppMessage);
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Finish affinity, returning to the launcher from any in-app location
				finishAffinity();
			}
		});

		// Create and show
		builder.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Call the superclass
		super.onCreate(savedInstanceState);

		// Accepted before: straight into the app
		if (getSharedPreferences("disclosurePrefs", Context.MODE_PRIVATE).getBoolean("accepted", false)) {
			proceedIntoApp();
			return;
		}

		// Setup the view
		setContentView(R.layout.activity_prominent_disclosure);

		// Fetch views
		TextView websiteLinkTextView = (TextView) findViewById(R.id.personalInfo2Website);
		websiteLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
		mCheckBox = (CheckBox) findViewById(R.id.personalInfoCheckbox);
		// The listener reads mContinueButton, which is assigned just below. It only runs on later
		// check changes, so the button's starting state comes from the layout.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

				// Enable/disable the continue button
				mContinueButton.setEnabled(b);
			}
		});
		mContinueButton = (Button) findViewById(R.id.personalInfoContinueButton);
		mContinueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// If checked, continue
				if(mCheckBox.isChecked()) {

					// Save result to preferences
					SharedPreferences prefs = ProminentDisclosureActivity.this.getSharedPreferences("disclosurePrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("accepted", true);
					// apply writes to disk in the background, but the value is visible to readers
					// of these prefs immediately.
					editor.apply();

					// Call the launch function to login/etc.
					proceedIntoApp();

				}
			}
		});

	}

	/**
	 * Called after user acceptance.  Proceeds into the app proper.
	 */
	private void proceedIntoApp(){

		// Check whether a username and password are stored
		boolean storedAccount = (ETMAccount.getSharedAccount().userName != null && !ETMAccount.getSharedAccount().userName.isEmpty() &&
				ETMAccount.getSharedAccount().password != null && !ETMAccount.getSharedAccount().password.isEmpty());

		// Log state to analytics
		FirebaseCrashlytics.getInstance().log("Load complete.  Facebook token:" + (AccessToken.getCurrentAccessToken() != null) + " Stored account: " + storedAccount);

		// With a stored account, go to the login screen
		if (storedAccount) {

			// A stored account needs both a non-empty user name and a non-empty password. The
			// Facebook token is only logged and does not affect which screen opens.
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
			// The disclosure screen finishes in both branches, so Back cannot return to it.
			finish();
		}
		else {

			// No stored account, so let the user log in or sign up
			Intent loginOrSignupIntent = new Intent(ProminentDisclosureActivity.this, LoginOrSignupActivity.class);
			startActivity(loginOrSignupIntent);
			finish();
		}

	}

}
