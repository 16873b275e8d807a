package com.ixbetix.events;

/**
 * Event used to notify listeners that an image should be discarded
 */
public class DiscardImageEvent
{

}
