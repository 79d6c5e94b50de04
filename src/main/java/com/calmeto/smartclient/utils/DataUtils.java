package com.calmeto.smartclient.utils;

/**
 * State shared between screens and the ad service.
 */
public class DataUtils {
    /** Set once the user has closed the guide or ad; the ad service reads it from its own thread. */
    public static volatile boolean isClosed = false;
}
