/*
 * A process-wide list of meal types, held in a static field that callers replace through
 * setSharedMealTypesList. A static initializer registers a "logout" listener when the class loads;
 * it clears whichever list the field holds when the event fires. Static lookups scan that shared
 * list in order and return the first match. The one instance method scans the list it is called
 * on.
 */
package com.ixbetix.models;

import android.util.Log;

import androidx.annotation.Nullable;

import com.ixbetix.AppConstants;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quemb.qmbform.descriptor.FormOptionsMap;

import java.util.ArrayList;

/**
 * Plain ArrayList subclass; filtered copies are new instances that share the same meal type
 * objects.
 */
public class ETMMealTypesList extends ArrayList<ETMMealType> {
    private static final String TAG = "ETMMealTypesList";

    /**
     * Starts as an empty list, so lookups before the first setSharedMealTypesList call find
     * nothing.
     */
    private static ETMMealTypesList sharedMealTypesList = new ETMMealTypesList();
    public static ETMMealTypesList getSharedMealTypesList() {
        return sharedMealTypesList;
    }
    /**
     * Replacing the list needs no new registration, because the logout listener reads the field
     * when it runs.
     */
    public static void setSharedMealTypesList(final ETMMealTypesList newList) {
        sharedMealTypesList = newList;
    }

    // Clear meal types on logout
    private static ModelEventHandler.ModelEventListener logoutListener = new ModelEventHandler.ModelEventListener() {
        @Override
        public void modelEventOccurred(Object data) {
            sharedMealTypesList.clear();
        }
    };

    static {
        // Register the logout listener when the class is initialized
        ModelEventHandler.registerForCustomEvent("logout", logoutListener);
    }

    /**
     * Linear search: entries with a null uri are logged and skipped, and -1 means no match.
     */
    public int getIndexOfMealTypeWithResourceUri(final String desired_uri) {
        for (int i = 0; i < this.size(); i++) {
            String resourceUri = this.get(i).resourceUri;
            if (resourceUri != null) {
                if (resourceUri.equals(desired_uri))
                    return i;
            } else {
                Log.e(TAG, "getIndexOfMealTypeWithResourceUri: Null resource uri for meal type in meal types list");
                FirebaseCrashlytics.getInstance().recordException(new Exception("getIndexOfMealTypeWithResourceUri: Null resource uri for meal type in meal types list"));
            }
        }

        // Did not find it
        return -1;
    }

    /**
     * The color follows the type's position in the shared list; with three types and no match the
     * index becomes 3, one past the end.
     */
    public static int colorResIdForMealType(final ETMMealType mealType) {
        int mealTypeIndex = 0;
        for (final ETMMealType loopItem : sharedMealTypesList) {
            if (loopItem.resourceUri != null && loopItem.resourceUri.equals(mealType.resourceUri))
                break;

            mealTypeIndex++;
        }

        return AppConstants.getColorForMealType(mealTypeIndex);
    }

    /**
     * Keys are resource uris and values are titles; deleted types are included.
     */
    public static FormOptionsMap<String, String> createFormOptionsObjectList() {
        FormOptionsMap<String, String> options = new FormOptionsMap<>();
        for (ETMMealType type : sharedMealTypesList) {
            options.put(type.resourceUri, type.title);
        }
        return options;
    }

    /**
     * Keeps every non-deleted type plus a deleted one only if it is the current selection. With a
     * null selection, only non-deleted types are kept.
     */
    public static ETMMealTypesList createNonDeletedMealTypesListWithSelection(final @Nullable String selectedMealTypeResourceUri) {
        ETMMealTypesList mealTypes = new ETMMealTypesList();
        for (ETMMealType mealType : sharedMealTypesList) {
            if (!mealType.deleted)
                mealTypes.add(mealType);
            else if (mealType.resourceUri.equals(selectedMealTypeResourceUri))
                mealTypes.add(mealType);
        }
        return mealTypes;
    }

    /**
     * Integer.equals compares by value, so boxed pks beyond the small-integer cache still match.
     */
    public static @Nullable ETMMealType getMealTypeWithPk(final Integer pk) {
        for (ETMMealType mealType : sharedMealTypesList) {
            if (mealType.pk.equals(pk))
                return mealType;
        }

        return null;
    }

    public static @Nullable ETMMealType getMealTypeWithResourceUri(final String resourceUri) {
        for (ETMMealType mealType : sharedMealTypesList) {
            // An entry with a null uri is reported and skipped, and the search goes on.
            if (mealType.resourceUri == null) {
                // The whole shared list is serialized into the report to show which entry lacks a
                // uri.
                String json = GsonHelper.getGson().toJson(sharedMealTypesList);
                FirebaseCrashlytics.getInstance().recordException(new Exception("null resourceUri in mealType in sharedMealTypesList. list:\n" + json));
                continue;
            }
            if (mealType.resourceUri.equals(resourceUri))
                return mealType;
        }

        return null;
    }

    /**
     * Case-insensitive, first match in list order.
     */
    public static @Nullable ETMMealType getMealTypeWithTitle(final String mealTypeTitle) {
        for (ETMMealType mealType : sharedMealTypesList) {
            if (mealType.title.equalsIgnoreCase(mealTypeTitle))
                return mealType;
        }

        return null;
    }

    public static ETMMealTypesList getNonDeletedSharedMealTypesList() {
        ETMMealTypesList nonDeletedList = new ETMMealTypesList();
        for (ETMMealType mealType : sharedMealTypesList) {
            if (!mealType.deleted)
                nonDeletedList.add(mealType);
        }
        return nonDeletedList;
    }

    /**
     * True when another type already uses the title. For example, renaming a type to "lunch" when
     * only that same type is titled "Lunch" gives false. Passing a null uri treats any match as a
     * clash.
     */
    public static boolean mealTypeTitleExists(final String newTitle, String existingMealTypeResourceUri) {
        ETMMealType matchingType = getMealTypeWithTitle(newTitle);
        return matchingType != null
                && (existingMealTypeResourceUri == null || !matchingType.resourceUri.equals(existingMealTypeResourceUri));
    }
}
