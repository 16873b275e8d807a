/*
 * Shows the user's diet type, the foods that diet excludes and the user's own exclusions, and
 * opens the screens that edit them. updateText reads the shared profile each time it runs, in
 * onCreateView and again in onResume, so edits made in the launched activities appear on return.
 */
package com.ixbetix.fragments.food_preferences;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.food_preferences.ChoosePresetDietActivity;
import com.ixbetix.activities.food_preferences.FoodPreferencesExclusionsActivity;
import com.ixbetix.fragments.BaseFragment;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.models.ETMUserProfileExclusion;

import java.util.HashMap;

public class FoodPreferencesSummaryFragment extends BaseFragment {

	// == Vars ===

	private View mView;

	// === Logic ===

	private void updateText() {
        ETMUserProfile profile = ETMUserProfile.getSharedProfile();

        //  Diet type
        TextView dietTypeValue = (TextView)mView.findViewById(R.id.dietTypeValue);
        dietTypeValue.setText(profile.presetDiet);

        //  Diet type excludes label and text
        TextView dietTypeExcludesLabel = (TextView)mView.findViewById(R.id.dietTypeExcludesLabel);
        // Label is the capitalized diet name followed by a string resource.
        dietTypeExcludesLabel.setText(AppHelpers.capitalize(profile.presetDiet) + getString(R.string.foodPreferencesSummaryExcludesText));
        TextView dietTypeExcludesValue = (TextView)mView.findViewById(R.id.dietTypeExcludesValue);
        HashMap<String, String> presetDietExcludes = ETMUserProfile.getPresetDietExcludes();
        dietTypeExcludesValue.setText(presetDietExcludes.get(profile.presetDiet));

        //  Custom excludes label and text
        TextView customExcludesValue = (TextView)mView.findViewById(R.id.customExcludesValue);
		// Null until the first exclusion, so separators go only between labels: "Beef" and "Eggs"
		// become "Beef, Eggs", and an empty list shows an empty field.
		StringBuilder customExclusions = null;
		for (ETMUserProfileExclusion exclusion : profile.exclusionsArrayList) {
			if (customExclusions == null)
				customExclusions = new StringBuilder();
			else
				customExclusions.append(", ");
			customExclusions.append(exclusion.label);
		}
		if (customExclusions != null)
			customExcludesValue.setText(customExclusions.toString());
		else
			customExcludesValue.setText("");
	}

	// === Overrides ===

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_food_preferences_summary, container, false);

        Bundle arguments = getArguments();
        boolean hideInstructions = false;
        // The "hideInstructions" argument, false when absent, hides the instructions view.
        if (arguments != null)
            hideInstructions = arguments.getBoolean("hideInstructions", false);

        // Fills the text on creation; onResume refreshes it after either editor closes.
        updateText();

        if (hideInstructions)
            mView.findViewById(R.id.foodPreferencesSummaryInstructions).setVisibility(View.GONE);

        //  If you tap on choose diet type
		LinearLayout wantToEatLayout = (LinearLayout)mView.findViewById(R.id.wantToEatLayout);
		wantToEatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the diet type chooser.
				Intent intent = new Intent(getActivity(), ChoosePresetDietActivity.class);
				startActivity(intent);
			}
		});

        //  If you tap on select excluded
		LinearLayout dontWantToEatLayout = (LinearLayout)mView.findViewById(R.id.dontWantToEatLayout);
		dontWantToEatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the exclusions editor.
				Intent intent = new Intent(getActivity(), FoodPreferencesExclusionsActivity.class);
				startActivity(intent);
			}
		});

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();

		updateText();
	}
}
