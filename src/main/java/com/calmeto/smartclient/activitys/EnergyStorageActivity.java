package com.calmeto.smartclient.activitys;

/**
 * Energy storage detail: the device detail screen.
 */
public class EnergyStorageActivity extends NibainqiinfoAct {
}
