/*
 * Shows a food inside a meal of a planner diet, found by meal index and food index through a diet
 * handler on every call. The lookup runs from diet to meal at index to food at index. A null diet
 * or meal is logged and gives null. A change of amount uploads the food's new amount.
 */
package com.ixbetix.event_handlers.food_details;

import com.ixbetix.event_handlers.diets.AbstractDietObjectHandler;
import com.ixbetix.models.ETMDietObject;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMMealObject;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class PlannerFoodDetailsHandler extends BaseFoodDetailsHandler {
    private AbstractDietObjectHandler mDietObjectHandler;
    private int mMealIndex;

    public PlannerFoodDetailsHandler(int mealIndex, int foodIndex, AbstractDietObjectHandler dietHandler) {
        mMealIndex = mealIndex;
        // Kept in the inherited field so getFoodIndex and setFoodIndex work, and setFoodIndex
        // changes which food is looked up.
        mFoodIndex = foodIndex;
        mDietObjectHandler = dietHandler;
    }

    @Override
    public ETMMealObject getParentMealObject() {
        ETMDietObject dietObject = mDietObjectHandler.getDietObject();
        if (dietObject != null) {
            return dietObject.getMealAtIndex(mMealIndex);
        }

        FirebaseCrashlytics.getInstance().log("null diet object in FoodDetailsHandler");
        return null;
    }

    @Override
    public ETMFoodObject getFoodObject() {
        ETMMealObject mealObject = getParentMealObject();
        if (mealObject == null) {
            FirebaseCrashlytics.getInstance().log("null meal object");
            return null;
        }

        return mealObject.getFoodAtIndex(mFoodIndex);
    }

    @Override
    public void foodAmountChanged() {
        ETMFoodObject foodObject = getFoodObject();
        // When no food is found, the upload is skipped without a log.
        if (foodObject != null) {
            foodObject.uploadFoodAmount();
        }
    }
}
