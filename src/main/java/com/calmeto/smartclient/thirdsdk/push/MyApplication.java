package com.calmeto.smartclient.thirdsdk.push;

import android.app.Activity;
import android.app.Application;

import com.umeng.message.PushAgent;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up the skin manager and push (its handlers and the device's registration), and keeps its own
 * list of the activities BaseActivity reports.
 */
public class MyApplication extends Application {
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        SkinManager.getInstance().init(this);
        PushManage push = new PushManage(this);
        PushAgent.getInstance(this).setMessageHandler(push.messageHandler);
        PushAgent.getInstance(this).register(push.registerCallBackImpl);
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public List<Activity> getActivities() {
        return activities;
    }

    /**
     * Finishes every listed activity and empties the list.
     */
    public void removeAllActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
