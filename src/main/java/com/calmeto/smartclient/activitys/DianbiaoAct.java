package com.calmeto.smartclient.activitys;

/**
 * Smart meter detail: the device detail screen.
 */
public class DianbiaoAct extends NibainqiinfoAct {
}
