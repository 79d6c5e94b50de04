package com.calmeto.smartclient.constant;

/**
 * Plant status codes as the server sends them.
 */
public class ConstantPlant {
    public static final int PLANT_STATUS_ONLINE = 0;
    public static final int PLANT_STATUS_OFFLINE = 1;
    public static final int PLANT_STATUS_WARNING = 4;
    public static final int PLANT_STATUS_ATTENTION = 7;
}
