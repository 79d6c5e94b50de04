package com.calmeto.smartclient.utils;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calmeto.smartclient.thirdsdk.push.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions about the phone and the app's own state. The app's activities are those BaseActivity
 * reports to MyApplication.
 */
public class DeviceUtils {
    public static boolean checkLanguageZh() {
        return Utils.checkLanguage();
    }

    public static void clearNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * The app's activities that are neither finishing nor destroyed, oldest first; null when the
     * application is not the app's own.
     */
    public static List<Activity> getActivitiesByApplication(Application application) {
        if (!(application instanceof MyApplication)) return null;
        List<Activity> live = new ArrayList<>();
        for (Activity a : ((MyApplication) application).getActivities()) {
            if (!a.isFinishing() && !a.isDestroyed()) live.add(a);
        }
        return live;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** Whether one of the app's screens is open. */
    public static boolean isAppRunning(Context context) {
        List<Activity> live = getActivitiesByApplication((Application) context.getApplicationContext());
        return live != null && !live.isEmpty();
    }

    /** Whether the newest open screen of the app is of this class. */
    public static boolean isForeground(Context context, String activityClassName) {
        List<Activity> live = getActivitiesByApplication((Application) context.getApplicationContext());
        return live != null && !live.isEmpty() && live.get(live.size() - 1).getClass().getName().equals(activityClassName);
    }

    /** A geo: URI of the place that an installed map app opens, or null when no map app is installed. */
    public static String startMap(Context context, String address, double lat, double lon) {
        String uri = "geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "(" + Uri.encode(address) + ")";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return intent.resolveActivity(context.getPackageManager()) == null ? null : uri;
    }
}
