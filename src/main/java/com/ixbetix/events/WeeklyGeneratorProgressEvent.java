package com.ixbetix.events;

import java.util.Map;

/**
 * Event used to notify listeners that the weekly generator made some progress
 * (or possibly no progress) at generating a diet (averaged across the week).
 * This can be used to make loading bars.
 */
public class WeeklyGeneratorProgressEvent
{
	private final double progress;

	/**
	 * Progress is the mean of the per-day values: 40, 80 and 120 give 80.
	 */
	public WeeklyGeneratorProgressEvent(Map<String, Double> dailySingleDayGeneratorDetails)
	{
		int count = dailySingleDayGeneratorDetails.size();
		double sum = 0.0;
		for (String key : dailySingleDayGeneratorDetails.keySet())
		{
			sum += dailySingleDayGeneratorDetails.get(key);
		}
		// An empty map gives NaN, which the cap below leaves unchanged.
		double percent = sum / count;

		// Keep the averaged progress below 100
		if (percent > 99.0) {
			percent = 99.0;
		}

		progress = percent;
	}

	public double getProgress() {
		return progress;
	}

	/**
	 * This overload ignores its argument and stores -1.
	 */
	public WeeklyGeneratorProgressEvent(String dailySingleDayGeneratorDetails) {
		progress = -1;
	}
}
