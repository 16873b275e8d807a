/*
 * Ties a food collection to a meal type, which is stored as the meal type's resource URI, together
 * with a date.
 */
package com.ixbetix.models;

import java.io.Serializable;
import java.util.Date;

public class ETMRecurringCollection implements Serializable {

	public int pk;
	public String resourceUri;
	public ETMCollectionList foodCollection;
	public String mealType;

	public Date date;

}
