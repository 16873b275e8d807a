/*
 * Default FoodDetailsInterface that holds one food object directly and has no parent meal.
 * Subclasses replace getFoodObject and related methods to find the food elsewhere, while reusing
 * the index and the two flags. By default the amount is editable and preparation notes are off.
 */
package com.ixbetix.event_handlers.food_details;

import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMMealObject;

import java.io.Serializable;

public class BaseFoodDetailsHandler implements FoodDetailsInterface, Cloneable, Serializable {
    private ETMFoodObject mFoodObject = null;
    /**
     * Protected so subclass constructors can set it; it stays null until set.
     */
    protected Integer mFoodIndex = null;
    private boolean mFoodAmountEditable = true;
    private boolean mShowPreparationNotes = false;

    /**
     * Used by subclasses that find their food themselves. It leaves the food null, the amount
     * editable and preparation notes off.
     */
    protected BaseFoodDetailsHandler() {}

    public BaseFoodDetailsHandler(ETMFoodObject foodObject, boolean foodAmountEditable) {
        this(foodObject, foodAmountEditable, false);
    }

    public BaseFoodDetailsHandler(ETMFoodObject foodObject, boolean foodAmountEditable, boolean showPreparationNotes) {
        this();

        mFoodObject = foodObject;
        mFoodAmountEditable = foodAmountEditable;
        mShowPreparationNotes = showPreparationNotes;
    }

    @Override
    public ETMFoodObject getFoodObject() {
        return mFoodObject;
    }

    @Override
    public Integer getFoodIndex() {
        return mFoodIndex;
    }

    @Override
    public ETMMealObject getParentMealObject() { return null; }

    /**
     * Does nothing, since the food held here has no list or meal to update.
     */
    @Override
    public void foodAmountChanged() {

    }

    @Override
    public boolean foodAmountEditable() {
        return mFoodAmountEditable;
    }

    @Override
    public void setFoodIndex(Integer foodIndex) { mFoodIndex = foodIndex; }

    @Override
    public boolean showPreparationNotes() {
        return mShowPreparationNotes;
    }

    /**
     * Shallow copy: the clone shares the same food object.
     */
    @Override
    public BaseFoodDetailsHandler clone() {
        try {
            return (BaseFoodDetailsHandler) super.clone();
        } catch (CloneNotSupportedException ignored) {}
        return null;
    }
}
