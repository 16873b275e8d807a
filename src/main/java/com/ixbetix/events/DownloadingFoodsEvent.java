package com.ixbetix.events;

/**
 * Event used to notify listeners that foods are downloading right now
 */
public class DownloadingFoodsEvent
{

}
