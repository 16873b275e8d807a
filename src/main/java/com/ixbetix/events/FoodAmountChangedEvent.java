package com.ixbetix.events;

import java.io.Serializable;

/**
 * Event used to notify listeners that the quantity for a given food in a DietDay's diet
 * may have changed
 */
public class FoodAmountChangedEvent implements Serializable
{
	private final Integer pk;

	/**
	 * The pk is a boxed Integer and is stored unchecked, so it may be null.
	 */
	public FoodAmountChangedEvent(Integer pk)
	{
		this.pk = pk;
	}

	/**
	 * @return The pk of the corresponding food
	 */
	public Integer getPk() {
		return pk;
	}
}
