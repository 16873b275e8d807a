/*
 * Models one day's diet: an ordered meal list with a separate numMeals count, totals of nutrients
 * and price, and bridge calls that fetch meal ratings or replace one meal with a fresh one. The
 * insert and remove methods keep numMeals in step with the list. getNumMeals caps the count at the
 * list size, and every total loops only up to that count. initialDownloadMealRatings fetches
 * ratings once per object, and reDownloadMealRatings fetches them again. A static onboarding date
 * shared by all instances is also held here.
 */
package com.ixbetix.models;

import android.util.Log;

import com.ixbetix.AppHelpers;
import com.ixbetix.helper_classes.CollectionShifter;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Date;

public class ETMDietObject {
    private static final String TAG = "ETMDietObject";

    //region instance variables
    private ArrayList<ETMMealObject> meals;

    @Expose(serialize = false, deserialize = false)
    private boolean mDownloadedMealRatings = false;

    public String title;
    public String summary;
    public String dietKey;
    @SerializedName("id")
    public Integer pk;
    public String resourceUri;
    public Date dateAdded;

    public boolean sandbox;

    /**
     * Can differ from meals.size(); getNumMeals takes the smaller of the two.
     */
    private int numMeals;


    //endregion instance variables


    //region getters / setters
    public ETMMealObject getMealAtIndex(int index) {
        return meals.get(index);
    }

    private void setMealAtIndex(int index, ETMMealObject meal) {
        meals.set(index, meal);
    }

    /**
     * Returns the smaller of numMeals and the list size: numMeals 3 with 5 meals gives 3, and
     * numMeals 6 with 4 meals gives 4.
     */
    public int getNumMeals() {
        // the meals list may hold more meals than numMeals
        if (numMeals < meals.size()) {
            return numMeals;
        }

        return meals.size();
    }

    public ETMNutritionProfile nutritionProfile;
    /**
     * Static, so one onboarding date is shared by every diet object.
     */
    public static Date getOnboardingDate() {
        return onboardingDate;
    }

    public static void setOnboardingDate(Date onboardingDate) {
        ETMDietObject.onboardingDate = onboardingDate;
    }

    //endregion getters / setters


    //region public methods

    public void reDownloadMealRatings() {
        downloadMealRatings();
    }

    private void downloadMealRatings() {
        // Ratings arrive as a JSON int array matched to meals by position. A length different from
        // getNumMeals is reported and nothing is applied, so 4 ratings for 3 counted meals change
        // no meal.
        AppHelpers.getSharedJSBridge().callHandler("getMealRatingsForDiet", resourceUri, new WebViewJavascriptBridge.WVJBResponseCallback() {
            @Override
            public void callback(String data) {
                if (data != null && !data.isEmpty()) {
                    int[] mealRatings = GsonHelper.fromJson(data, int[].class);
                    if (mealRatings.length != getNumMeals()) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Mismatch in ratings length and number of meals"));
                    }
                    else {
                        for (int i = 0; i < mealRatings.length; ++i) {
                            ETMMealObject meal = meals.get(i);
                            meal.initializeMealRating(mealRatings[i]);
                        }
                    }
                }
                else {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("blank data when downloading meal ratings for diet " + resourceUri));
                }
            }
        });
    }

    public void initialDownloadMealRatings() {
        // The flag is set before the request, so a blank or failed response still blocks a second
        // initial fetch; reDownloadMealRatings bypasses the flag.
        if (!mDownloadedMealRatings) {
            mDownloadedMealRatings = true;
            downloadMealRatings();
        }
    }

    public ETMMealObject removeMealAtIndex(int index) {
        // Each add and remove changes numMeals by one, keeping it aligned with the list size.
        numMeals--;
        return meals.remove(index);
    }


    public void insertMealAtIndex(int index, ETMMealObject mealToInsert) {
        numMeals++;
        meals.add(index, mealToInsert);
    }

    public void addFirst(ETMMealObject mealToInsert) {
        numMeals++;
        meals.add(0, mealToInsert);
    }

    public void addLast(ETMMealObject mealToInsert) {
        numMeals++;
        meals.add(mealToInsert);
    }

    public void moveMeal(int startIndex, int endIndex) {
        // Only reorders the list, so numMeals stays the same.
        CollectionShifter.shiftItemInList(meals, startIndex, endIndex);
    }

    /**
     * Sums only meals below getNumMeals, so meals beyond that count add nothing to this or the
     * other totals.
     */
    public double totalProteins() {
        double protein = 0.0;
        for (int i = 0; i < getNumMeals(); i++) {
            ETMMealObject meal = getMealAtIndex(i);
            protein += meal.calculateProteins();
        }
        return protein;
    }

    public double totalFats() {
        double fat = 0.0;
        for (int i = 0; i < getNumMeals(); i++) {
            ETMMealObject meal = getMealAtIndex(i);
            fat += meal.calculateFats();
        }
        return fat;
    }

    public double totalCalories() {
        double calories = 0.0;
        for (int i = 0; i < getNumMeals(); i++) {
            ETMMealObject meal = getMealAtIndex(i);

            calories += meal.calculateCalories();
        }
        return calories;
    }

    /**
     * Price is summed food by food within each counted meal rather than taken from a meal-level
     * total.
     */
    public double totalPriceEstimate() {
        double price = 0.0;
        for (int i = 0; i < getNumMeals(); i++) {
            ETMMealObject meal = getMealAtIndex(i);

            for (int j = 0; j < meal.getNumFoods(); j++) {
                price += meal.getFoodAtIndex(j).calculatePriceEstimate();
            }
        }

        return price;
    }

    /**
     * Each meal decides through calculateAppropriateCarbs which carb figure it contributes.
     */
    public double appropriateCarbs() {
        double carbs = 0.0;
        for (int i = 0; i < getNumMeals(); i++) {
            ETMMealObject meal = getMealAtIndex(i);
            carbs += meal.calculateAppropriateCarbs();
        }
        return carbs;
    }


    /**
     * Any counted meal with a non-null mealNote makes this true, even an empty note string.
     */
    public boolean hasMealNotes() {
        for (int i = 0; i < getNumMeals(); i++) {
            ETMMealObject meal = getMealAtIndex(i);
            if (meal.mealNote != null) {
                return true;
            }
        }

        return false;
    }


    public interface MealRefreshCallback {
        void mealWasRefreshed();
        void mealRefreshFailed(String error);
    }

    /**
     * Sends only the meal index. A parsed response replaces the meal at that index before
     * mealWasRefreshed fires on the UI thread. Blank data reports failure with null, and
     * unparseable data passes the raw response as the error text.
     */
    public final void refreshMealAtIndex(final int mealIndex, final MealRefreshCallback callback) {
        LinkedTreeMap<String,Object> data = new LinkedTreeMap<>();
        data.put("meal_number", mealIndex);
        AppHelpers.getSharedJSBridge().callHandler("refreshMealAndLeftovers", data, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String responseData) {
                // try to parse ETMMealObject
                if (responseData != null && !responseData.isEmpty()) {
                    try {
                        ETMMealObject newMeal = GsonHelper.fromJson(responseData, ETMMealObject.class);
                        // Set before the callback so listeners already see the new meal.
                        setMealAtIndex(mealIndex, newMeal);
                        callback.mealWasRefreshed();
                        FirebaseCrashlytics.getInstance().log("refreshMealAndLeftovers successful: " + newMeal.resourceUri);
                    } catch (JsonParseException e) {
                        callback.mealRefreshFailed(responseData);
                        FirebaseCrashlytics.getInstance().log("refreshMealAndLeftovers failed: " + responseData);
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }
                else {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("blank data when refreshing meal at index " + mealIndex));
                    Log.e(TAG, "blank data when refreshing meal at index " + mealIndex);
                    callback.mealRefreshFailed(null);
                }
            }
        });
    }

    public void replaceMealAtIndexOnMealObject(ETMMealObject meal) {
        // The meal's own mealNumber picks the slot, so it must be a valid index into meals; the
        // replaced meal's resourceUri is logged.
        ETMMealObject previous = meals.set(meal.mealNumber, meal);
        FirebaseCrashlytics.getInstance().log("Replaced meal object: " + previous.resourceUri + " with new meal: " + meal.resourceUri);
    }
    //endregion public methods


    private static Date onboardingDate;

}
