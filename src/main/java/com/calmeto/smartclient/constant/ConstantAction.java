package com.calmeto.smartclient.constant;

/**
 * EventBus action names.
 */
public class ConstantAction {
    /** Asks the home screen to open the QR scanner. */
    public static final String HOME_ACTION = "com.calmeto.smartclient.activitys.HomeActivi.HOME_ACTION";
}
