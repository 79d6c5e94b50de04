package com.calmeto.smartclient.activitys;

/**
 * Anti-islanding device detail: the device detail screen.
 */
public class FanggudaoAct extends NibainqiinfoAct {
}
