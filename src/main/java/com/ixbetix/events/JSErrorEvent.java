package com.ixbetix.events;

/**
 * Event used to notify listeners that a JavaScript error has occurred
 */
public class JSErrorEvent
{

}
