package com.calmeto.smartclient.activitys;

/**
 * Combiner box detail: the device detail screen.
 */
public class DeviceBoxesActivity extends NibainqiinfoAct {
}
