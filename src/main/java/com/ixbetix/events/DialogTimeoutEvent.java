package com.ixbetix.events;

/**
 * Event used to notify listeners that a dialog timed out
 */
public class DialogTimeoutEvent
{

}
