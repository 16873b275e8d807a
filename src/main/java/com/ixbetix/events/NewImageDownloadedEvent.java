package com.ixbetix.events;

/**
 * Event used to notify listeners that a new image for a food has been downloaded
 */
public class NewImageDownloadedEvent
{
	private final int mFoodInfoId;

	/**
	 * The external info id passed in is what getFoodInfoId() returns.
	 */
	public NewImageDownloadedEvent(int externalInfoId) {
		mFoodInfoId = externalInfoId;
	}

	public int getFoodInfoId() {
		return mFoodInfoId;
	}
}
