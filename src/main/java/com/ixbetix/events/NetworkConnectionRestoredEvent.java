package com.ixbetix.events;

/**
 * Event used to notify listeners that the internet connection was restored
 */
public class NetworkConnectionRestoredEvent
{

}
