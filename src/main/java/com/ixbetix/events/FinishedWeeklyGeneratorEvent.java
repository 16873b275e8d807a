package com.ixbetix.events;

/**
 * Event used to notify listeners that weekly diet generation has finished.
 */
public class FinishedWeeklyGeneratorEvent
{
	/**
	 * The result status is accepted but not stored, so listeners get no payload.
	 */
	public FinishedWeeklyGeneratorEvent(String resultStatus)
	{

	}
}
