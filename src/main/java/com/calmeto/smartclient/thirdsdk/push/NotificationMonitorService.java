/*
 * Receives every notification posted on the device, once the user grants notification access, and
 * reads only the title and text from its extras. Removed notifications are ignored.
 */
package com.calmeto.smartclient.thirdsdk.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.calmeto.smartclient.utils.L;

/**
 * 监听系统通知， 从通知中获取推送的消息
 */
@SuppressLint("NewApi")
public class NotificationMonitorService extends NotificationListenerService {
    private static final String TAG = "PUSH";
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;
        // getString returns null when a field is missing or is not a plain String, such as a
        // styled title, so either value can be null.
        String notificationTitle = extras.getString(Notification.EXTRA_TITLE);
        String notificationContent = extras.getString(Notification.EXTRA_TEXT);
        L.e(TAG,"消息抬头："+notificationTitle+"----"+"消息内容："+notificationContent);

    }
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }
}
