// Stand-in for the Umeng push service's client: registers a device token, keeps the handlers the app sets, and lets a run deliver and click a message.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.util.UUID;

/**
 * No push server is reached: a run hands a message in with {@link #deliver} (as if it had arrived)
 * and taps it with {@link #click}.
 */
public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private final TagManager tagManager = new TagManager();
    private String registrationId = "";
    private UmengNotificationClickHandler clickHandler;
    private UmengMessageHandler messageHandler;
    private int shown;

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent for the application (a new application, as each test has, gets a new one). */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new PushAgent(context.getApplicationContext());
        return instance;
    }

    /** Gives this device a token (kept for the process) and hands it to the callback. */
    public void register(IUmengRegisterCallback callback) {
        if (registrationId.isEmpty()) registrationId = UUID.randomUUID().toString().replace("-", "");
        callback.onSuccess(registrationId);
    }

    /** "" until {@link #register} has run. */
    public String getRegistrationId() {
        return registrationId;
    }

    public void enable(IUmengCallback callback) {
        callback.onSuccess();
    }

    public void onAppStart() {
    }

    public void setPushCheck(boolean check) {
    }

    public void setNotificaitonOnForeground(boolean show) {
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    /**
     * A message arrives: a custom one (display_type "custom") goes to the message handler, any
     * other is shown as a notification, the handler's own or one made of title and text.
     */
    public void deliver(UMessage msg) {
        if ("custom".equals(msg.display_type)) {
            if (messageHandler != null) messageHandler.dealWithCustomMessage(context, msg);
            return;
        }
        Notification n = messageHandler == null ? null : messageHandler.getNotification(context, msg);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (n == null) {
            if (Build.VERSION.SDK_INT >= 26) nm.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
            n = new NotificationCompat.Builder(context, "push").setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(msg.title).setContentText(msg.text).setAutoCancel(true).build();
        }
        nm.notify(++shown, n);
    }

    /** The user taps the message: the click handler runs the path its after_open names ("go_app" when unset). */
    public void click(UMessage msg) {
        if (clickHandler == null) return;
        if (UMessage.NOTIFICATION_GO_ACTIVITY.equals(msg.after_open)) clickHandler.openActivity(context, msg);
        else if (UMessage.NOTIFICATION_GO_CUSTOM.equals(msg.after_open)) clickHandler.dealWithCustomAction(context, msg);
        else clickHandler.launchApp(context, msg);
    }
}
