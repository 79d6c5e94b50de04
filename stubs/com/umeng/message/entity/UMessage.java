// Stand-in for the Umeng push service's client: one push message.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public static final String NOTIFICATION_GO_APP = "go_app";
    public static final String NOTIFICATION_GO_ACTIVITY = "go_activity";
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    /** "notification" or "custom". */
    public String display_type = "notification";
    /** One of the NOTIFICATION_GO_* paths a click takes. */
    public String after_open = NOTIFICATION_GO_APP;
    public String title;
    public String text;
    public Map<String, String> extra = new HashMap<>();
}
