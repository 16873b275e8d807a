package com.ixbetix.models;

import com.ixbetix.AppHelpers;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a flat list and a meal-type map that must change together. Both are null until
 * setSharedRecurringCollectionsList is called.
 */
public class ETMRecurringCollectionsList implements Serializable {

	private static List<ETMRecurringCollection> sharedRecurringCollectionsList;
	private static Map<String, List<ETMRecurringCollection>> sharedMealTypeToRecurringCollectionsMap;

	/**
	 * Adds recurring collection to shared recurring collections and map.
	 */
	public static void addRecurringCollection(ETMRecurringCollection recurringCollection) {

		// add the recurring collection
		sharedRecurringCollectionsList.add(recurringCollection);

		// add the recurring collection to the meal type map
		addRecurringCollectionToMealTypeMap(recurringCollection);

	}

	/**
	 * Collections whose meal type is unknown, or that are added while the meal types list is
	 * missing, stay in the flat list but are left out of the map.
	 */
	private static void addRecurringCollectionToMealTypeMap(ETMRecurringCollection recurringCollection) {

		// return if meal types null
		if (ETMMealTypesList.getSharedMealTypesList() == null) {
			FirebaseCrashlytics.getInstance().recordException(new Exception("Null meal types list when building recurring collections map"));
			return;
		}

		// return if no matching index for meal type
		if (ETMMealTypesList.getSharedMealTypesList()
				.getIndexOfMealTypeWithResourceUri(recurringCollection.mealType) < 0) {
			return;
		}

		// if no list recurring for meal type, add new list
		if (!sharedMealTypeToRecurringCollectionsMap.containsKey(recurringCollection.mealType)) {
			sharedMealTypeToRecurringCollectionsMap.put(recurringCollection.mealType, new ArrayList<ETMRecurringCollection>());
		}

		// add to list in map
		sharedMealTypeToRecurringCollectionsMap.get(recurringCollection.mealType).add(recurringCollection);

	}

	/**
	 * Replaces the whole map, so the meal types list should be loaded before the collections are
	 * set.
	 */
	private static void buildMealTypeToRecurringCollectionsMap() {

		// create new map for shared instance
		sharedMealTypeToRecurringCollectionsMap =
				new HashMap<String, List<ETMRecurringCollection>>();

		// iterate through recurring collections in shared list
		for (ETMRecurringCollection collection : sharedRecurringCollectionsList) {

			addRecurringCollectionToMealTypeMap(collection);

		}

	}

	public static boolean collectionRecursInMealType(String foodInfoResourceUri, String mealTypeResourceUri) {

		// iterate through recurring collections
		for (ETMRecurringCollection recurringCollection : sharedRecurringCollectionsList) {

			// return true for match in both collection and meal types
			if (recurringCollection.mealType.equals(mealTypeResourceUri)
					&& recurringCollection.foodCollection.resourceUri.equals(foodInfoResourceUri)) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Walks backwards so removing by index never shifts entries still to be visited. secretUrl
	 * must be non-null. Every matching entry is removed.
	 */
	public static void deleteRecurringCollectionsForCollectionSecretUrl(String secretUrl) {

		// iterate through any existing recurring collections
		int i = sharedRecurringCollectionsList.size() - 1;
		while (i >= 0) {


			// get recurring collection
			ETMRecurringCollection recurringCollection =
					sharedRecurringCollectionsList.get(i);

			// if the recurring collection's food collection has the secret url
			if (secretUrl.equals(recurringCollection.foodCollection.secretUrl)) {

				// remove item
				sharedRecurringCollectionsList.remove(i);

				// remove item from recurring collection map
				removeRecurringCollectionFromSharedMealTypeMap(recurringCollection);

			}


			// continue
			i--;

		}


	}

	/**
	 * Removes at most one local entry per URI, then sends the full collection to the bridge, URIs
	 * with no local match included.
	 */
	public static void deleteRecurringCollectionsWithResourceUris(Collection<String> resourceUris) {

		// iterate through resource uris
		for (String resourceUri : resourceUris) {

			// iterate through shared list
			for (int i = 0; i < sharedRecurringCollectionsList.size(); i++) {

				// get current recurring collection
				ETMRecurringCollection recurringCollection = sharedRecurringCollectionsList.get(i);

				// remove if resource uri match
				if (recurringCollection.resourceUri.equals(resourceUri)) {

					// remove recurring collection from shared list
					sharedRecurringCollectionsList.remove(i);

					// remove recurring collection from meal type map
					removeRecurringCollectionFromSharedMealTypeMap(recurringCollection);

					// break out of shared list
					break;

				}


			}

		}

		// delete through JS bridge
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("resource_uris_to_delete", resourceUris);
		AppHelpers.getSharedJSBridge().callHandler("deleteRecurringCollections", params);

	}

	/**
	 * Returns the live list from the map, so changes by callers alter the shared state. Null when
	 * nothing recurs for that meal type.
	 */
	public static List<ETMRecurringCollection> getRecurringCollectionsForMealTypeResourceUri(String mealTypeResourceUri) {

		// return list from map
		return sharedMealTypeToRecurringCollectionsMap.get(mealTypeResourceUri);

	}

	/**
	 * Removes only the first entry with the same resource URI and leaves the list in the map even
	 * when it becomes empty.
	 */
	private static void removeRecurringCollectionFromSharedMealTypeMap(ETMRecurringCollection collection) {

		// get list from shared map
		List<ETMRecurringCollection> mealTypeResourceUriRecurringCollectionsList =
				sharedMealTypeToRecurringCollectionsMap.get(collection.mealType);

		// return if list is null
		if (mealTypeResourceUriRecurringCollectionsList == null) {
			return;
		}

		// iterate through list
		for (int i = 0; i < mealTypeResourceUriRecurringCollectionsList.size(); i++) {

			// remove if resource uri's match
			if (sharedMealTypeToRecurringCollectionsMap.get(collection.mealType).get(i).resourceUri
					.equals(collection.resourceUri)) {
				mealTypeResourceUriRecurringCollectionsList.remove(i);
				return;
			}

		}

	}

	public static void setSharedRecurringCollectionsList(List<ETMRecurringCollection> sharedRecurringCollectionsList) {
		ETMRecurringCollectionsList.sharedRecurringCollectionsList = sharedRecurringCollectionsList;

		// build meal type to recurring collections map
		buildMealTypeToRecurringCollectionsMap();

	}


}
