package com.ixbetix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixbetix.R;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.forms.helpers.NutritionProfileCalculatorManager;
import com.ixbetix.helper_classes.AbstractFormActivity;
import com.ixbetix.models.ETMNutritionProfile;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.FormItemDescriptor;

/**
 * Shows the user the recommended changes to the given nutrition profile, and lets them apply those changes.
 */
public class NutritionCalculatorActivity extends AbstractFormActivity implements NutritionProfileCalculatorManager.NutritionProfileCalculatorActions {
	
	//Fields
	
	/**
	 * Manager for the nutrition profile calculation features
	 */
	private NutritionProfileCalculatorManager mNutritionProfileCalculatorManager;
	
	//Getters and setters
	
	@Override
	public Context getActionContext() {
		return this;
	}
	
	@Override
	public FormDescriptor getFormDescriptor() {
		return mFormDescriptor;
	}
	
	//Overrides
	
	/**
	 * Hook into the NutritionProfileCalculatorActions delegate method to dismiss the loading spinner once recommendations have been
	 * calculated
	 */
	@Override
	public void dismissLoadingSpinner() {
		dismissSpinner();
	}
	
	@Override
	protected void initForm(Bundle savedInstanceState) {
		//Populate form data from the received profile
		ETMNutritionProfile nutritionProfile = (ETMNutritionProfile) getIntent().getSerializableExtra("nutritionProfile");
		// The same profile object is handed to the manager and later returned as the result when
		// changes are applied.
		mNutritionProfile = nutritionProfile;
		
		mNutritionProfileCalculatorManager = new NutritionProfileCalculatorManager(this, nutritionProfile);
	}
	
	@Override
	protected void postFormSetup(Bundle savedInstanceState) {
		//Enable a click listener on the form to allow the user to accept changes
		mFormManager.setOnFormRowClickListener(new OnFormRowClickListener() {
			@Override
			public void onFormRowClick(FormItemDescriptor rowDescriptor) {
				// Only rows whose tag the manager accepts apply the changes and close the screen.
				// Other row taps do nothing.
				if (mNutritionProfileCalculatorManager.shouldApplyChanges(rowDescriptor.getTag())) {
					mNutritionProfileCalculatorManager.applyChanges(false);
					
					//Return the modified profile
					Intent returnIntent = new Intent();
					// The result carries the profile under the same key it was received with.
					returnIntent.putExtra("nutritionProfile", mNutritionProfile);
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
				}
			}
		});
		
		// The click listener is set before the calculation starts, so the apply row works as soon
		// as it is rendered.
		mNutritionProfileCalculatorManager.calculateAndRenderNutritionProfileChanges("calculateMacrosForCurrentProfile", null);
	}
	
	@Override
	public String getDisplayStringAfterCalculation(ETMNutritionProfile nutritionProfile, String displayString) {
		// An empty string means no changes were recommended.
		if (displayString.length() == 0) {
			return getString(R.string.nutritionProfileAlreadyMatchesText);
		} else {
			// The profile title is inserted between the generic lead-in and the list of changes.
			return getString(R.string.genericRecommendChanges) + nutritionProfile.title + ":\n" + displayString;
		}
	}
	
	@Override
	public void showLoadingSpinner() {
		showSpinner(new TimeoutLoadingDialogFragment());
	}
	
	/**
	 * The nutrition profile passed in, returned as the result when changes are applied
	 */
	private ETMNutritionProfile mNutritionProfile;
}
