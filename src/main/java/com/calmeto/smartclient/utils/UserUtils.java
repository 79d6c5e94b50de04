/*
 * Numeric account-type codes shared as static fields; value 4 has no named constant.
 */
package com.calmeto.smartclient.utils;

public class UserUtils {
    // 全局用户类型
    public static int USER_TYPE_OWNER = 0;
    public static int USER_TYPE_VENDER = 1;
    public static int USER_TYPE_DEALER = 2;
    public static int USER_TYPE_GROUP_ACCOUNT = 3;
    public static int USER_TYPE_VIEWER = 5;
}
