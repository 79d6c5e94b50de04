package com.calmeto.smartclient.constant;

import com.calmeto.smartclient.R;

/**
 * Shared keys, the per-skin selected-tab backgrounds and the vendor refresh-failure flag.
 */
public class ConstantData {
    /** Intent extra: the URL of the file to download. */
    public static final String UPDATE_URL = "update_url";
    /** Selected-tab background per skin index: default, orangered, green, tibetanblue. */
    public static final int[] skinResource = {R.drawable.skin_selected_default,
            R.drawable.skin_selected_orangered,
            R.drawable.skin_selected_green,
            R.drawable.skin_selected_tibetanblue};
    public static boolean REFERSH_FAILUE_TAG = false;
}
