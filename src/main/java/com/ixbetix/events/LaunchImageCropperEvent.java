package com.ixbetix.events;

/**
 * Event used to notify listeners that the image cropper should be launched
 */
public class LaunchImageCropperEvent
{

}
