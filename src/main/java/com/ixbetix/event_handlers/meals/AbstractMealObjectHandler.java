/*
 * Narrows the diet nutrition figures to one meal. The diet comes from a wrapped diet handler, and
 * mMealNumber picks the meal within it. Every getter then works from that meal, returning 0 or an
 * empty map when the diet or the meal is null. The meal is looked up again on each call, so it
 * follows whatever the wrapped handler returns at that moment.
 */
package com.ixbetix.event_handlers.meals;

import android.content.Context;

import com.ixbetix.R;
import com.ixbetix.event_handlers.diets.AbstractDietObjectHandler;
import com.ixbetix.models.ETMDietObject;
import com.ixbetix.models.ETMMealObject;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractMealObjectHandler extends AbstractDietObjectHandler {
    private int mMealNumber;
    /**
     * getDietObject hands off to this handler, so the diet source is decided by the wrapped
     * handler.
     */
    private AbstractDietObjectHandler mDietHandlerInterface;

    protected AbstractMealObjectHandler(AbstractDietObjectHandler dietHandlerInterface, int mealNumber) {
        mDietHandlerInterface = dietHandlerInterface;
        mMealNumber = mealNumber;
    }

    public ETMMealObject getMealObject() {
        ETMDietObject dietObject = getDietObject();
        if (dietObject == null) {
            return null;
        }
        // mMealNumber is used directly as the meal index.
        return dietObject.getMealAtIndex(mMealNumber);
    }

    @Override
    public String getActionBarTitle(Context context) {
        // Set action bar title to be full nutrition, plus the meal name
        ETMMealObject mealObject = getMealObject();
        // Falls back to an empty title so the formatted string can still be built when there is no
        // meal.
        String mealTitle = mealObject != null ? mealObject.mealType.title : "";
        return context.getString(R.string.mealTitleNutritionDetails, mealTitle);
    }

    public double getCalories() {
        ETMMealObject mealObject = getMealObject();
        if (mealObject != null) {
            return mealObject.calculateCalories();
        }

        return 0;
    }

    public double getCarbs() {
        ETMMealObject mealObject = getMealObject();
        if (mealObject != null) {
            return mealObject.calculateAppropriateCarbs();
        }

        return 0;
    }

    @Override
    public ETMDietObject getDietObject() {
        return this.mDietHandlerInterface.getDietObject();
    }

    public double getFats() {
        ETMMealObject mealObject = getMealObject();
        if (mealObject != null) {
            return mealObject.calculateFats();
        }

        return 0;
    }

    public Map<String, Double> getFullNutrition() {
        Map<String, Double> nutritionInfo = new HashMap<>();
        // Only this meal's foods are added; a null meal gives an empty map.
        addMealNutritionInfo(nutritionInfo, getMealObject());

        return nutritionInfo;
    }

    public double getProteins() {
        ETMMealObject mealObject = getMealObject();
        if (mealObject != null) {
            return mealObject.calculateProteins();
        }

        return 0;
    }
}
