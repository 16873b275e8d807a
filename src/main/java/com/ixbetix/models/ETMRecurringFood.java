/*
 * Food that recurs for a meal type, which is stored as the meal type's resource URI.
 */
package com.ixbetix.models;

public class ETMRecurringFood extends ETMFoodObject {

	public static final int ALWAYS_VALUE = 1;
	public static final int OFTEN_VALUE = 0;

	public int frequency;
	public String mealType;

}
