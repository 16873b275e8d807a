/*
 * Keeps one shared list of nutrition profiles and answers lookups over it by deleted flag, title
 * and resource URI. The static block registers the logout listener when the class loads. That
 * listener reads the static field when the event fires, so it clears whichever list
 * setSharedNutritionProfilesList installed last. The filtering methods return new lists that hold
 * the same profile objects as the shared list.
 */
package com.ixbetix.models;

import android.util.Log;

import com.ixbetix.helper_classes.ModelEventHandler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class ETMNutritionProfilesList extends ArrayList<ETMNutritionProfile> {

	private static final String TAG = "NutritionProfilesList";
	private static ETMNutritionProfilesList sharedNutritionProfilesList = new ETMNutritionProfilesList();
	private static ModelEventHandler.ModelEventListener logoutListener = new ModelEventHandler.ModelEventListener() {
		@Override
		public void modelEventOccurred(Object data) {
			sharedNutritionProfilesList.clear();
		}
	};

	static {
		ModelEventHandler.registerForCustomEvent("logout", logoutListener);
	}

	public static ETMNutritionProfilesList createNonDeletedNutritionProfilesList() {
		ETMNutritionProfilesList nonDeletedNutritionProfiles = new ETMNutritionProfilesList();

		// iterate through sharedNutritionProfilesList
		for (ETMNutritionProfile nutritionProfile : sharedNutritionProfilesList) {

			// if nonDeleted add to nonDeletedNutritionProfiles list
			if (!nutritionProfile.deleted) {
				nonDeletedNutritionProfiles.add(nutritionProfile);
			}
		}

		return nonDeletedNutritionProfiles;
	}

	public static ETMNutritionProfilesList createNonDeletedNutritionProfilesListWithSelection(String selectedNutritionProfileResourceUri) {
		ETMNutritionProfilesList selectionNutritionProfiles = new ETMNutritionProfilesList();

		// iterate through sharedNutritionProfilesList
		for (ETMNutritionProfile nutritionProfile : sharedNutritionProfilesList) {

			// if nonDeleted add to selection list
			if (!nutritionProfile.deleted) {
				selectionNutritionProfiles.add(nutritionProfile);
			}
			// if is selected nutrition profile
			else if (nutritionProfile.resourceUri.equals(selectedNutritionProfileResourceUri)) {
				selectionNutritionProfiles.add(nutritionProfile);
			}
		}

		return selectionNutritionProfiles;
	}

	/**
	 * Case-insensitive; returns the first match, deleted profiles included, or null when none
	 * matches.
	 */
	public static ETMNutritionProfile getNutritionProfileWithTitle(String title) {
		for (ETMNutritionProfile nutritionProfile : sharedNutritionProfilesList) {
			if (nutritionProfile.title.equalsIgnoreCase(title)) {
				return nutritionProfile;
			}
		}
		return null;
	}

	public static ETMNutritionProfile getProfileWithResourceUri(String resourceUri) {
		for (ETMNutritionProfile nutritionProfile : sharedNutritionProfilesList) {
			if (nutritionProfile.resourceUri.equals(resourceUri)) {
				return nutritionProfile;
			}
		}
		return null;
	}

	public static ETMNutritionProfilesList getSharedNutritionProfilesList() {
		return sharedNutritionProfilesList;
	}

	public static boolean nutritionProfileTitleExists(String title, String nutritionProfileResourceUri) {

		ETMNutritionProfile profileWithTitle = getNutritionProfileWithTitle(title);
		if (profileWithTitle == null) {
			return false;
		} else {
			// A null URI stands for a new profile, so any match counts. Otherwise a match counts
			// only if it is a different profile, e.g. a profile checked against its own title
			// returns false.
			return nutritionProfileResourceUri == null || !profileWithTitle.resourceUri.equals(nutritionProfileResourceUri);
		}
	}

	public static void setSharedNutritionProfilesList(ETMNutritionProfilesList sharedNutritionProfilesList) {
		ETMNutritionProfilesList.sharedNutritionProfilesList = sharedNutritionProfilesList;
	}

	/**
	 * Unlike the static lookups, this searches this list instance. Entries with a null URI are
	 * logged, reported to Crashlytics and skipped, and -1 is returned when nothing matches.
	 */
	public int getIndexOfNutritionProfileWithResourceUri(String resourceUri) {
		// iterate nutritionProfiles list
		for (int i = 0; i < size(); i++) {

			// break if matching resource uris
			if (get(i).resourceUri != null) {
				if (get(i).resourceUri.equals(resourceUri)) {
					return i;
				}
			}
			else {
				Log.e(TAG, "getIndexOfNutritionProfileWithResourceUri: Null resource uri for nutrition profile in nutrition profiles list");
				FirebaseCrashlytics.getInstance().recordException(new Exception("getIndexOfNutritionProfileWithResourceUri: Null resource uri for nutrition profile in nutrition profiles list"));
			}

		}

		// return -1 for unfound resource uri
		return -1;
	}

}
