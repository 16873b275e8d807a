/*
 * Holds a nutrition profile's calorie and macro targets, parsed by Gson, and keeps separate
 * in-memory instances of the same profile in step. A Gson post-processor registers each
 * deserialized instance that has a pk with ModelEventHandler. Through those listeners, an update
 * event makes other registered instances copy the sender's fields, and a custom rename event
 * updates their title. saveProfile fires that update event and then sends the save as JavaScript
 * evaluated through the shared web view bridge; undoDeletion sends its patch the same way.
 * scaleMacrosForCalorieChange recomputes min and max grams when the calorie target changes.
 */
package com.ixbetix.models;

import com.ixbetix.AppHelpers;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.ixbetix.helper_interfaces.GenericModelSelectionItemInterface;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import io.gsonfire.PostProcessor;

import java.io.Serializable;
import java.util.Date;

public class ETMNutritionProfile implements Serializable, GenericModelSelectionItemInterface {

	public static final String MACRO_SCHEME_PERCENTS = "percents";
	public static final String MACRO_SCHEME_GRAMS = "grams";

	/**
	 * Mapped to the JSON id key. A null pk marks an unsaved profile, which gets no listeners and
	 * sends no update events.
	 */
	@SerializedName("id")
	public Integer pk;
	public String resourceUri;
	public String title;
	public boolean deleted;
	public int calories;
	public String macroScheme;

	@SerializedName("description")
	public String descriptionString;

	public Date dateMade;

	public double cholesterol;

	public boolean watchCholesterol;

	public double fiber;

	public double maxCarbs;

	public double maxFats;

	public double maxProteins;

	public double minCarbs;

	public double minFats;

	public double minProteins;

	public double percentCarbs;

	public double percentFats;

	public double percentProteins;

	public double sodium;

	public boolean watchSodium;

	/**
	 * Transient, so neither Java serialization nor Gson writes the listeners; the fields hold
	 * references to the listeners registered in registerListeners.
	 */
	private transient ModelEventHandler.ModelEventListener<ETMNutritionProfile> mEditedListener;
	private transient ModelEventHandler.ModelEventListener<String> mRenamedListener;

	/**
	 * Uses 4 kcal per gram for carbs and proteins and 9 per gram for fats; e.g. 100 g carbs, 50 g
	 * fats and 80 g proteins give 400 + 450 + 320 = 1170.
	 */
	public static int calculateCaloriesFromMacros(double carbs, double fats, double proteins) {
		return (int) Math.round(carbs * 4f + fats * 9f + proteins * 4f);
	}

	public static ETMNutritionProfile getDefaultNutritionProfile() {
		// Builds a new instance from the inline JSON on every call. It has the grams scheme and no
		// id, so the post-processor attaches no listeners.
		ETMNutritionProfile defaultProfile = GsonHelper
				.fromJson(
						"{calories: null,cholesterol: 300,date_made: null,deleted: false,description: null,fiber: 25,macro_scheme: \"grams\",max_carbs: 1000,max_fats: 1000,max_proteins: 1000,min_carbs: 0,min_fats: 0,min_proteins: 0,percent_carbs: 40,percent_fats: 30,percent_proteins: 30,sodium: 2400,watch_cholesterol: false,watch_sodium: false}",
						ETMNutritionProfile.class
				);


		return defaultProfile;

	}

	public static PostProcessor<ETMNutritionProfile> getPostProcessor() {
		PostProcessor<ETMNutritionProfile> nutritionProfilePostProcessor = new PostProcessor<ETMNutritionProfile>() {

			@Override
			public void postDeserialize(ETMNutritionProfile o, JsonElement json, Gson gson) {

				// Without a pk there is no key to register events under, so unsaved profiles stay
				// unregistered.
				if (o == null || o.pk == null) return;

				// add listener to nutrition profile
				o.registerListeners();

			}

			@Override
			public void postSerialize(JsonElement json, ETMNutritionProfile obj,
									  Gson gson) {
			}
		};
		return nutritionProfilePostProcessor;
	}

	private void registerListeners() {


		// -- monitor edits and renames --
		// automatically update fields on nutrition profile when edit happens
		mEditedListener = new ModelEventHandler.ModelEventListener<ETMNutritionProfile>() {
			@Override
			public void modelEventOccurred(ETMNutritionProfile data) {
				// break if same object updated
				if (data == ETMNutritionProfile.this) {
					return;
				}

				try {
					// Copies every field the helper handles from the edited instance into this
					// one; a copy failure is only printed.
					AppHelpers.copyFields(data, ETMNutritionProfile.this);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			}
		};
		ModelEventHandler.registerForEvent(ETMNutritionProfile.class, pk, mEditedListener);

		// renamed event
		// allows collections using the nutrition profile to update their nutrition profile titles
		mRenamedListener = new ModelEventHandler.ModelEventListener<String>() {
			@Override
			public void modelEventOccurred(String data) {
				// update name
				title = data;
			}
		};
		// The custom event name is built from pk, so only listeners for this profile receive the
		// new title.
		ModelEventHandler.registerForCustomEvent("10_" + pk, mRenamedListener);
	}

	@Override
	public String getResourceUri() {
		return resourceUri;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public boolean isGramsScheme() {
		return macroScheme.equals(MACRO_SCHEME_GRAMS);
	}

	@Override
	public boolean isMarkedForDeletion() {
		return deleted;
	}

	/**
	 * Serializes the whole profile into a save call on the matching JavaScript model. It fires the
	 * update event first, so other registered instances copy these values, and then evaluates the
	 * script through the bridge's eval handler.
	 */
	public void saveProfile() {
		// call js to save nutrition profile model

		// get save profile javascript
		String saveJs = "ETM.nutrition_profile_list.get(\"" + resourceUri + "\").save(" + GsonHelper.getGson().toJson(this) + ")";
		// trigger model updated event
		triggerModelUpdatedEvent();

		// call eval on js
		WebViewJavascriptBridge jsBridge = AppHelpers.getSharedJSBridge();
		jsBridge.callHandler("eval", saveJs);
	}

	public void scaleMacrosForCalorieChange(
			int originalCalories, int newCalories) {

		// Stays 1 when the original calories are 10 or less, so existing maxes and the newly
		// seeded mins are not scaled.
		double caloriesChange = 1;


		// if previous calories not set, just set macros based on new calories
		if (!(originalCalories > 10)) {

			// Only mins of zero or less are seeded, each at one sixth of the calories expressed as
			// grams of that macro; e.g. 2000 kcal gives round(2000/4/6)=83 g carbs,
			// round(2000/9/6)=37 g fats and 83 g proteins.
			if (!(minCarbs > 0)) {
				minCarbs = Math.round(newCalories / 4f / 6f);
			}
			if (!(minFats > 0)) {
				minFats = Math.round(newCalories / 9f / 6f);
			}
			if (!(minProteins > 0)) {
				minProteins = Math.round(newCalories / 4f / 6f);
			}

		} else {

			// calculate factor by which to increase min and max macros
			caloriesChange = (double) newCalories / (double) originalCalories;
		}


		// upper limits for max grams, reached when all calories come from a single macro
		int carbsGramsLimit = Math.round(newCalories / 4f);
		// At 2000 kcal the limits are 500 g carbs, 222 g fats and 500 g proteins.
		int fatsGramsLimit = Math.round(newCalories / 9f);
		int proteinsGramsLimit = Math.round(newCalories / 4f);

		// calculate new maxes
		int newMinCarbs = (int) Math.round(minCarbs * caloriesChange);
		// Raising 2000 kcal to 2500 gives a factor of 1.25, so a 100 g min becomes 125 g and a 300
		// g max becomes 375 g.
		int newMaxCarbs = (int) Math.round(maxCarbs * caloriesChange);
		int newMinFats = (int) Math.round(minFats * caloriesChange);
		int newMaxFats = (int) Math.round(maxFats * caloriesChange);
		int newMinProteins = (int) Math.round(minProteins * caloriesChange);
		int newMaxProteins = (int) Math.round(maxProteins * caloriesChange);

		// set the min and max macros, falling back to the limit if the max exceeds it or was unset
		minCarbs = newMinCarbs;
		// The limit replaces the max when the scaled max exceeds the limit or the old max was 1 g
		// or less; e.g. the default 1000 g carbs at 2000 kcal becomes 500 g.
		maxCarbs = carbsGramsLimit >= newMaxCarbs
				&& !(maxCarbs <= 1)
				? newMaxCarbs
				: carbsGramsLimit;
		minFats = newMinFats;
		maxFats = fatsGramsLimit >= newMaxFats
				&& !(maxFats <= 1)
				? newMaxFats
				: fatsGramsLimit;
		minProteins = newMinProteins;
		maxProteins = proteinsGramsLimit >= newMaxProteins
				&& !(maxProteins <= 1)
				? newMaxProteins
				: proteinsGramsLimit;

		// set the calories
		calories = newCalories;
	}

	public void triggerModelUpdatedEvent() {
		// An unsaved profile has no pk, so no listener could be keyed to it and nothing is sent.
		if (pk == null) {
			return;
		}
		ModelEventHandler.triggerEvent(ETMNutritionProfile.class, pk, this);
	}

	@Override
	public void undoDeletion() {
		// Patches only the deleted flag and fires no update event, so other in-memory instances
		// keep their deleted value.
		deleted = false;
		String saveJs = "ETM.nutrition_profile_list.get(\"" + resourceUri + "\").save({" +
				"deleted:false" +
				"}, {patch:true})";
		WebViewJavascriptBridge jsBridge = AppHelpers.getSharedJSBridge();
		jsBridge.callHandler("eval", saveJs);
	}
}
