/*
 * A meal in a diet plan: it holds an ordered list of foods, sums their nutrients, and changes them
 * through the shared JavaScript bridge. Adding a food stamps the meal's resourceUri onto it and
 * fires custom leftovers events through ModelEventHandler. Removing a food with
 * removeFoodAtIndexAndUpdateLeftovers fires the matching removal events. Refresh, rating and eaten
 * requests return at once; their bridge replies later write into foods, mMealRating and eaten. The
 * foods list is never created in this class, so it must be set before any food method runs.
 */
package com.ixbetix.models;

import android.util.Log;

import com.ixbetix.AppHelpers;
import com.ixbetix.helper_classes.CollectionShifter;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Serializable model of one meal; it reaches the JS layer only through bridge handlers keyed by
 * dietPlan and mealNumber, or by resourceUri.
 */
@SuppressWarnings("CanBeFinal")
public class ETMMealObject implements Serializable {
    private static final String TAG = "ETMMealObject";

    // Interfaces
    public interface FoodRefreshCallback {
        /**
         * Receives the parsed replacement after it has already been placed into the meal's list.
         */
        void foodWasRefreshed(final ETMFoodObject replacementFood);
        /**
         * Gets null when the bridge reply was empty, or the raw reply text when it could not be
         * parsed as a food.
         */
        void foodRefreshFailed(final String message);
    }

    public interface MealEatenToggledCallback {
        void mealEatenToggled();
    }

    /**
     * Read from and written to the JSON key "id".
     */
    @SerializedName("id")
    public Integer pk;

    public ETMMealType mealType;
    @Expose(serialize = false)
    public ETMMealNote mealNote;
    /**
     * Only the toggleMealEaten reply changes this; toggleEaten itself never flips it locally.
     */
    private boolean eaten;
    /**
     * Sent under "diet_plan" for rating calls but under "diet_resource_uri" for the eaten toggle.
     */
    private String dietPlan;
    private ArrayList<ETMFoodObject> foods;
    /**
     * Copied into the meal field of each food added or replaced here, and sent as "meal_id" on
     * refresh.
     */
    public String resourceUri;
    public int mealNumber;

    public boolean locked;

    // Slider position only; not serialized
    @Expose(serialize = false, deserialize = false)
    public float slideAmount;

    /**
     * Zero is what setMealRating stores when the same rating is chosen twice.
     */
    @Expose(serialize = false, deserialize = false)
    private int mMealRating;

    /**
     * Collects the pk of each food's food, in list order, then sorts ascending; for example food
     * pks 7 and 3 give [3, 7].
     */
    private int[] getSortedFoodInfoIdArray() {
        int[] infoIdArray = new int[this.getNumFoods()];
        for (int i = 0; i < this.getNumFoods(); i++)
            infoIdArray[i] = this.foods.get(i).food.pk;
        Arrays.sort(infoIdArray);
        return infoIdArray;
    }

    /**
     * Each of these sums returns 0 for an empty food list.
     */
    public double calculateAppropriateCarbs() {
        double carbs = 0;
        for (ETMFoodObject food : this.foods)
            carbs += food.calculateAppropriateCarbs();
        return carbs;
    }

    public double calculateCalories() {
        double calories = 0;
        for (ETMFoodObject food : this.foods)
            calories += food.calculateCalories();
        return calories;
    }

    public double calculateFats() {
        double fats = 0;
        for (ETMFoodObject food : this.foods)
            fats += food.calculateFats();
        return fats;
    }

    public double calculateProteins() {
        double proteins = 0;
        for (ETMFoodObject food : this.foods)
            proteins += food.calculateProteins();
        return proteins;
    }

    /**
     * Fire-and-forget request; mMealRating keeps its old value until the reply arrives.
     */
    public void downloadMealRating() {
        LinkedTreeMap<String, Object> put_data = new LinkedTreeMap<>();
        put_data.put("diet_plan", this.dietPlan);
        put_data.put("meal_number", this.mealNumber);

        AppHelpers.getSharedJSBridge().callHandler("getMealRating", put_data, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String data) {
                // Empty, null or "blank" replies are reported to Crashlytics and leave the rating
                // untouched.
                if (data == null || data.isEmpty() || data.equals("blank"))
                    FirebaseCrashlytics.getInstance().recordException(new Exception("blank response for getMealRating"));
                else
                    mMealRating = GsonHelper.fromJson(data, Integer.class);
            }
        });
    }

    public ETMFoodObject getFoodAtIndex(int index) {
        return this.foods.get(index);
    }

    public int getMealRating() {
        return this.mMealRating;
    }

    public int getNumFoods() {
        return this.foods.size();
    }

    /**
     * One extra row holds the note; for example three foods plus a note give four rows.
     */
    public int getNumRows() {
        return (this.mealNote != null) ? this.foods.size() + 1 : this.foods.size();
    }

    public void initializeMealRating(int rating) {
        this.mMealRating = rating;
    }

    /**
     * Links the food to this meal, then tells listeners of the related food: event "5_" plus the
     * source pk when the new food is leftovers, or "6_" plus each dependent pk when it makes
     * leftovers.
     */
    private void updateMealResourceUrisOnFood(ETMFoodObject food) {
        food.meal = this.resourceUri;

        // Send relevant leftovers notifications to listeners
        if (food.isLeftovers) {
            if (food.usesLeftoversFrom != null)
                ModelEventHandler.triggerCustomEvent("5_" + food.usesLeftoversFrom.pk, food);
        }
        else if (food.hasLeftovers) {
            if (food.makesLeftoversFor != null) {
                for (ETMFoodObject nonLeftoversFood : food.makesLeftoversFor) {
                    ModelEventHandler.triggerCustomEvent("6_" + nonLeftoversFood.pk, food);
                }
            }
        }
    }

    public void addFirst(ETMFoodObject newFood) {
        this.foods.add(0, newFood);
        updateMealResourceUrisOnFood(newFood);
    }

    public void addLast(ETMFoodObject newFood) {
        this.foods.add(newFood);
        updateMealResourceUrisOnFood(newFood);
    }

    public void insertFoodAtIndex(int index, ETMFoodObject newFood) {
        this.foods.add(index, newFood);
        updateMealResourceUrisOnFood(newFood);
    }

    /**
     * Reorders only; fires no leftovers events and leaves each food's meal field as it was.
     */
    public void moveFood(int oldIndex, int newIndex) {
        CollectionShifter.shiftItemInList(this.foods, oldIndex, newIndex);
    }

    /**
     * Replaces in range, otherwise appends; for example with two foods, index 5 puts the food at
     * position 2. Unlike the add methods, it fires no leftovers events.
     */
    private void setFoodAtIndex(int index, ETMFoodObject newFood) {
        if (this.foods.size() > index)
            this.foods.set(index, newFood);
        else
            this.foods.add(newFood);

        newFood.meal = this.resourceUri;
    }

    /**
     * foodIndex is read both when the request is sent and again in the reply, so the replacement
     * lands on whatever food sits at that index when the reply comes.
     */
    public void refreshFoodAtIndex(final int foodIndex, final FoodRefreshCallback callback) {
        LinkedTreeMap<String, Object> put_data = new LinkedTreeMap<>();
        put_data.put("meal_id", this.resourceUri);
        put_data.put("food_id", this.getFoodAtIndex(foodIndex).resourceUri);

        // Refresh food
        AppHelpers.getSharedJSBridge().callHandler("refreshFoodAndLeftovers", put_data, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String data) {
                if (data == null || data.isEmpty()) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("blank data when refreshing meal at index " + foodIndex));
                    Log.e(TAG, "blank data when refreshing meal at index " + foodIndex);
                    callback.foodRefreshFailed(null);
                    return;
                }

                try {
                    // Only JsonParseException is caught below; other failures from parsing or the
                    // callback are not handled here.
                    ETMFoodObject refreshedFood = GsonHelper.fromJson(data, ETMFoodObject.class);
                    setFoodAtIndex(foodIndex, refreshedFood);
                    callback.foodWasRefreshed(refreshedFood);

                    // Runs after the caller's callback, so the rating seen inside foodWasRefreshed
                    // is still the old one.
                    downloadMealRating(); // Check new rating after the refresh

                    // Announce success
                    FirebaseCrashlytics.getInstance().log("Successfully called refreshFoodAndLeftovers: " + refreshedFood.resourceUri);
                }
                catch (JsonParseException ex) {
                    callback.foodRefreshFailed(data);

                    // Announce error
                    FirebaseCrashlytics.getInstance().log("refreshFoodAndLeftovers failed: " + data);
                    FirebaseCrashlytics.getInstance().log(ex.toString());
                }
            }
        });
    }

    /**
     * Plain removal that sends no leftovers events; use removeFoodAtIndexAndUpdateLeftovers when
     * links must be updated.
     */
    public ETMFoodObject removeFoodAtIndex(int foodIndex) {
        return this.foods.remove(foodIndex);
    }

    /**
     * Events "3_" go to the source of leftovers; "4_" go to each dependent food with a null
     * payload.
     */
    public ETMFoodObject removeFoodAtIndexAndUpdateLeftovers(int foodIndex) {
        ETMFoodObject food = removeFoodAtIndex(foodIndex);

        // Send relevant leftovers notifications to listeners
        if (food.isLeftovers) {
            if (food.usesLeftoversFrom != null)
                ModelEventHandler.triggerCustomEvent("3_" + food.usesLeftoversFrom.pk, food);
        }
        else if (food.hasLeftovers) {
            if (food.makesLeftoversFor != null) {
                for (ETMFoodObject nonLeftoversFood : food.makesLeftoversFor) {
                    ModelEventHandler.triggerCustomEvent("4_" + nonLeftoversFood.pk, null);
                }
            }
        }

        return food;
    }

    /**
     * Acts as a toggle: with the rating at 4, choosing 4 clears it to 0 and sends 0, while
     * choosing 2 sends 2. The local value changes before the bridge call, and the reply is
     * ignored.
     */
    public void setMealRating(int mealRating) {
        if (this.mMealRating == mealRating)
            this.mMealRating = 0;
        else
            this.mMealRating = mealRating;

        LinkedTreeMap<String, Object> put_data = new LinkedTreeMap<>();
        put_data.put("diet_plan", this.dietPlan);
        put_data.put("meal_number", this.mealNumber);
        put_data.put("rating", this.mMealRating);

        AppHelpers.getSharedJSBridge().callHandler("setMealRating", put_data, new WebViewJavascriptBridge.WVJBResponseCallback() {
            @Override
            public void callback(String data) {
                // Do nothing
            }
        });
    }

    /**
     * Sends the inverse of the current flag; on an empty reply the flag stays as it was, but the
     * callback still fires.
     */
    public void toggleEaten(final MealEatenToggledCallback callback) {
        final boolean newEaten = !(this.eaten);

        Map<String, Object> put_data = new HashMap<>();
        put_data.put("diet_resource_uri", this.dietPlan);
        put_data.put("meal_number", this.mealNumber);
        put_data.put("eaten", newEaten);

        AppHelpers.getSharedJSBridge().callHandler("toggleMealEaten", put_data, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String data) {
            if (data == null || data.isEmpty())
                FirebaseCrashlytics.getInstance().recordException(new Exception("blank data when marking meal as eaten. " + resourceUri));
            else
                eaten = GsonHelper.getGson().fromJson(data, Boolean.class);

            callback.mealEatenToggled();
            }
        });
    }

    public boolean wasEaten() {
        return this.eaten;
    }
}
