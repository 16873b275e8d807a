package com.ixbetix.events;

/**
 * Event used to notify listeners that the single day generator made some progress (or possibly no progress) at generating a diet.
 * This can be used to make loading bars.
 */
public class SingleDayGeneratorProgressEvent
{
	private final double mProgress;

	/**
	 * Stored as given, with no clamping; the weekly event averages these values and caps the mean
	 * at 99.
	 */
	public SingleDayGeneratorProgressEvent(double progress)
	{
		mProgress = progress;
	}

	public double getProgress()
	{
		return mProgress;
	}
}
