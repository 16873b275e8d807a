/*
 * The contract a food-details view uses to read a food, its index and its parent meal, to learn
 * whether the amount may be edited, and to report a change of amount.
 */
package com.ixbetix.event_handlers.food_details;

import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMMealObject;

import java.io.Serializable;

public interface FoodDetailsInterface extends Serializable {
	boolean showPreparationNotes();
	void setFoodIndex(Integer foodIndex);
	ETMFoodObject getFoodObject();
	Integer getFoodIndex();
	ETMMealObject getParentMealObject();
	void foodAmountChanged();
	boolean foodAmountEditable();
	/**
	 * Declared here again as public so callers can copy a handler through the interface type.
	 */
	FoodDetailsInterface clone();
}
