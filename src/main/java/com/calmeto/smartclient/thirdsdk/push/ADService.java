/*
 * Runs a started service that sends the com.calmeto.smartclient.adservie broadcast every five
 * seconds from a background thread, until DataUtils.isClosed becomes true, and then stops itself.
 * onCreate stores the application context that the loop uses to broadcast, and onStartCommand
 * starts the loop thread. onDestroy sets isClosed back to false, so the next instance started does
 * not stop on its first pass.
 */
package com.calmeto.smartclient.thirdsdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.utils.DataUtils;
import com.calmeto.smartclient.utils.L;

public class ADService extends Service {
    Handler adHandler = null;
    private Context context;
    private static int CHANNEL_ID = 1211;
    public ADService() {
    }

    /**
     * Binding is not supported: returning null means clients can only start this service, not bind
     * to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        context = getApplicationContext();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above the service is moved to the foreground on every start command,
            // using CHANNEL_ID as the notification id and as the id of its channel.
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID + "", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            startForeground(CHANNEL_ID, new Notification.Builder(this, CHANNEL_ID + "").build());
        }
        // Only the first start command starts the loop's thread; later ones leave it running.
        if (thread == null) {
            thread = new Thread(adRunnable);
            thread.start();
        }
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed, so the loop stays stopped until something starts the service again.
        return START_NOT_STICKY;
    }

    private Thread thread;

    private boolean isRunThread = true;
    private long sleepTime = 1000 * 5;// 5秒

    /**
     * Each pass sleeps first, so the first broadcast goes out about five seconds after the thread
     * starts. An interrupt only cuts that sleep short, and the pass then goes on as usual.
     */
    Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            while (isRunThread) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                L.e("getTask》》》》adservice》》》》》》》》");
                if (!DataUtils.isClosed) {
                    Intent intent = new Intent();
                    intent.setAction("com.calmeto.smartclient.adservie");
                    if(context != null){
                        context.sendBroadcast(intent);
                    }
                } else {
                    // Clearing isRunThread ends the while loop after this pass. stopSelf asks the
                    // system to destroy the service, which leads to onDestroy resetting the flag.
                    isRunThread = false;
                    stopSelf();
                }
            }

        }
    };

    @Override
    public void onDestroy() {
        DataUtils.isClosed = false;
        super.onDestroy();
    }
}
