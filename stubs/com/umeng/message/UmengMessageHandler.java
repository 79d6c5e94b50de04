// Stand-in for the Umeng push service's client: receives custom messages and may supply a message's notification.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /** null: the message is shown as a plain notification of its title and text. */
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
