/*
 * Shows one food inside a given meal, chosen by index, in read-only form: the amount cannot be
 * edited, amount changes are ignored and preparation notes are hidden. The food is fetched from
 * the meal on every getFoodObject call, so setFoodIndex changes which food is returned.
 */
package com.ixbetix.event_handlers.food_details;

import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMMealObject;

import java.io.Serializable;

public class AlternativeMealDetailsHandler implements FoodDetailsInterface, Cloneable, Serializable {
    private ETMMealObject mMealObject;
    private int mSelectedFoodIndex;

    public AlternativeMealDetailsHandler(ETMMealObject mealObject, int foodIndex) {
        mMealObject = mealObject;
        mSelectedFoodIndex = foodIndex;
    }

    @Override
    public Integer getFoodIndex() {
        return mSelectedFoodIndex;
    }

    @Override
    public ETMFoodObject getFoodObject() {
        return mMealObject.getFoodAtIndex(mSelectedFoodIndex);
    }

    @Override
    public ETMMealObject getParentMealObject() {
        return mMealObject;
    }

    @Override
    public void foodAmountChanged() {
        // We won't change a serving amount in AlternativeMeals
    }

    @Override
    public boolean foodAmountEditable() {
        return false;
    }

    @Override
    public void setFoodIndex(Integer foodIndex) {
        mSelectedFoodIndex = foodIndex;
    }

    @Override
    public boolean showPreparationNotes() {
        return false;
    }

    /**
     * super.clone makes a shallow copy. The copy shares the same meal object but has its own
     * index, so setFoodIndex on the copy leaves the original alone.
     */
    @Override
    public AlternativeMealDetailsHandler clone() {
        try {
            return (AlternativeMealDetailsHandler) super.clone();
        } catch (CloneNotSupportedException ignored) { }

        // Reached only if Object.clone throws, which it does not for a class that implements
        // Cloneable.
        return null;
    }
}
