package com.calmeto.smartclient.activitys;

/**
 * The player for cameras of type 0 and unknown types: the same camera cloud stream, player and
 * controls as VideoBMActivity, for the camera handed under "camera".
 */
public class VideoPlayMainActivity extends VideoBMActivity {
}
