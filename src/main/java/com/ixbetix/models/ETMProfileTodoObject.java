package com.ixbetix.models;

public class ETMProfileTodoObject {

	/**
	 * Looked up as a key in the completeness map of ETMProfileCompletenessObject.
	 */
	public String key;
	public String title;
	public String content;
	public boolean premium;

}
