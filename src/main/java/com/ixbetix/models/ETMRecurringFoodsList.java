package com.ixbetix.models;

import android.content.Context;
import android.util.Log;

import com.ixbetix.AppHelpers;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.messages.inactivity_messages.AddRecurringInactivityMessage;
import com.ixbetix.messages.inactivity_messages.InactivityMessagesList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Shared static list of recurring foods, cleared on the logout event.
 */
public class ETMRecurringFoodsList extends LinkedList<ETMRecurringFood> {

	private static final String TAG = "RecurringFoodsList";
	private static ETMRecurringFoodsList sharedRecurringFoodsList = new ETMRecurringFoodsList();
	private static transient ModelEventHandler.ModelEventListener logoutListener = new ModelEventHandler.ModelEventListener() {
		@Override
		public void modelEventOccurred(Object data) {
			// Clears whichever list the static field points to when logout fires.
			sharedRecurringFoodsList.clear();
		}
	};

	static {
		ModelEventHandler.registerForCustomEvent("logout", logoutListener);
	}

	/**
	 * Asynchronous. Null or empty response data calls failure and adds nothing. Otherwise the food
	 * is added to the shared list and marked, then success is called.
	 */
	public static void createRecurringFood(String mealTypeResourceUri, final int frequency,
																				 double amount, final int units, final ETMFoodInfoObject foodInfo,
																				 final CreateRecurringFoodCallback callback, final Context context) {

		// create json data for call
		LinkedTreeMap<String, Object> recurringFoodJson = new LinkedTreeMap<String, Object>();
		recurringFoodJson.put("meal_type", mealTypeResourceUri);
		recurringFoodJson.put("frequency", frequency);
		recurringFoodJson.put("amount", amount);
		recurringFoodJson.put("units", units);
		recurringFoodJson.put("food", foodInfo);

		// create recurring food on server
		WebViewJavascriptBridge mJSBridge = AppHelpers.getSharedJSBridge();
		mJSBridge.callHandler("createRecurringFood", recurringFoodJson,
				new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {

					@Override
					public void callback(String data) {

						// break if unsuccessful
						if (data == null || data.isEmpty()) {
							FirebaseCrashlytics.getInstance().recordException(new Exception("data blank in createRecurringFood"));
							Log.e(TAG, "data blank in createRecurringFood");

							callback.failure();
							return;
						}

						// parse recurring food from data returned
						ETMRecurringFood recurringFood = GsonHelper.fromJson(data, ETMRecurringFood.class);

						FirebaseCrashlytics.getInstance().log("createRecurringFood successful: " + recurringFood.resourceUri);

						// set the food on the recurring food
						recurringFood.food = foodInfo;

						// add the recurring food to shared recurring foods list
						sharedRecurringFoodsList.add(recurringFood);

						// set add recurring inactivity message as completed
						InactivityMessagesList
								.setInactivityMessageAsCompleted(context, AddRecurringInactivityMessage.class);

						// call success callback
						callback.success(recurringFood);
					}
				});
	}

	/**
	 * Local removal happens before the bridge call. URIs with no local match are still sent.
	 */
	public static void deleteRecurringFoodsWithResourceUris(Collection<String> recurringFoodResourceUris) {

		// iterate recurring food resource uris
		for (String recurringFoodResourceUri : recurringFoodResourceUris) {

			// remove recurring food with resource uri
			removeRecurringFoodWithResourceUri(recurringFoodResourceUri);
		}

		// delete recurring foods through JS bridge
		LinkedTreeMap<String, Object> params = new LinkedTreeMap<String, Object>();
		params.put("resource_uris_to_delete", recurringFoodResourceUris);
		AppHelpers.getSharedJSBridge().callHandler("deleteRecurringFoods", params);

	}

	/**
	 * First match wins. The meal type is compared case-insensitively here but exactly in
	 * getRecurringFoodsForMealTypeResourceUri.
	 */
	public static ETMRecurringFood getRecurring(int foodPk, String mealType) {

		// iterate through all recurring foods
		for (ETMRecurringFood recurringFood : sharedRecurringFoodsList) {
			// return first match
			if (recurringFood.food.pk == foodPk
					&& recurringFood.mealType.equalsIgnoreCase(mealType)) {
				return recurringFood;
			}
		}

		// return null for none found
		return null;
	}

	public static ETMRecurringFood getRecurringFoodWithResourceUri(String recurringFoodResourceUri) {

		// iterate through shared list
		for (ETMRecurringFood recurringFood : sharedRecurringFoodsList) {
			if (recurringFood.resourceUri.equals(recurringFoodResourceUri)) {
				return recurringFood;
			}
		}

		return null;
	}

	/**
	 * Returns a new list that may be empty, never null.
	 */
	public static List<ETMRecurringFood> getRecurringFoodsForFoodInfoResourceUri(String foodInfoResourceUri) {

		List<ETMRecurringFood> matches = new ArrayList<ETMRecurringFood>();

		// iterate through recurring foods list
		for (ETMRecurringFood recurringFood : sharedRecurringFoodsList) {

			// add recurring food to matches list
			if (recurringFood.food.resourceUri.equals(foodInfoResourceUri)) {
				matches.add(recurringFood);
			}

		}

		return matches;
	}

	public static List<ETMRecurringFood> getRecurringFoodsForMealTypeResourceUri(String mealTypeResourceUri) {

		List<ETMRecurringFood> recurringFoodsList = new ArrayList<ETMRecurringFood>();

		// iterate through shared recurring foods list
		for (ETMRecurringFood recurringFood : sharedRecurringFoodsList) {

			// put shared recurring foods for meal type in matching list
			if (recurringFood.mealType.equals(mealTypeResourceUri)) {
				recurringFoodsList.add(recurringFood);
			}

		}

		return recurringFoodsList;

	}

	public static ETMRecurringFoodsList getSharedRecurringFoodsList() {
		return sharedRecurringFoodsList;
	}

	public static boolean isRecurring(int foodPk, String mealType) {

		// check for non null recurring food for food pk and meal type
		return getRecurring(foodPk, mealType) != null;

	}

	/**
	 * The index is counted alongside the iterator. Removal goes by index and then breaks at once,
	 * so the iterator is never advanced after the list changes. Only the first match is removed.
	 */
	private static void removeRecurringFoodWithResourceUri(String recurringFoodResourceUri) {

		// iterate through shared recurring foods
		Iterator<ETMRecurringFood> iterator = sharedRecurringFoodsList.iterator();
		int index = 0;
		while (iterator.hasNext()) {

			// remove item and break if resource uri's match
			if (iterator.next().resourceUri.equals(recurringFoodResourceUri)) {

				// remove item
				sharedRecurringFoodsList.remove(index);

				// break
				break;
			}

			index++;

		}

	}

	/**
	 * Serializes the food's current local state into the JS save call. If nothing matches, Gson
	 * writes null into the call.
	 */
	public static void saveRecurringFoodWithResourceUri(String resourceUri) {

		// get shared recurring food with resource uri
		ETMRecurringFood recurringFood =
				ETMRecurringFoodsList.getRecurringFoodWithResourceUri(resourceUri);

		// build js command for saving recurring food
		String saveRecurringFoodJs = "ETM.recurring_foods_list.get(\"" + resourceUri + "\").save("
				+ GsonHelper.getGson().toJson(recurringFood) + ")";
		AppHelpers.getSharedJSBridge().callHandler("eval", saveRecurringFoodJs);

	}

	/**
	 * Replaces the shared instance. The logout listener then clears this new list.
	 */
	public static void setSharedRecurringFoodsList(ETMRecurringFoodsList sharedRecurringFoodsList) {
		ETMRecurringFoodsList.sharedRecurringFoodsList = sharedRecurringFoodsList;
	}

	public interface CreateRecurringFoodCallback {
		public void success(ETMRecurringFood recurringFood);

		public void failure();
	}

}
