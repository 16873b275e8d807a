package com.ixbetix.events;

/**
 * Event to notify listeners that the layout for the weekly layout has finished updating.
 */
public class WeeklyLayoutUpdatedEvent
{

}
