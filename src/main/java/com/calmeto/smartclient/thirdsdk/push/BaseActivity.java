/*
 * Serves as the common base activity. On create it registers with the skin manager, records itself
 * in AppManager and in the MyApplication list, checks the network and starts listening for system
 * locale changes. On destroy it undoes the skin registration, removes itself from AppManager and
 * unregisters the locale receiver. A locale change makes the application remove all of its
 * activities. It also provides a click listener that sets DataUtils.isClosed, the flag that stops
 * ADService's broadcast loop, and a helper that opens a WeChat mini program.
 */
package com.calmeto.smartclient.thirdsdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.custom.GuideDialog;
import com.calmeto.smartclient.utils.DataUtils;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.NetUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.changeskin.SkinManager;

public class BaseActivity extends FragmentActivity {
    private MyApplication application;
    private Context context;
    public static String PERMISSION_CAMERA = "android.permission.CAMERA";
    public static String PERMISSION_READ_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static String PERMISSION_WRITE_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String PERMISSION_LOCATION_COARSE = "android.permission.ACCESS_COARSE_LOCATION";

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        //注册夜间模式
        SkinManager.getInstance().register(this);


        //记录运行内存的Activity
        if (application == null) {
            // 得到Application实例
            application = (MyApplication) getApplication();
        }
        context = this;

        // The receiver is registered in onCreate and unregistered in onDestroy, so it stays active
        // for the activity's whole life, not just while it is visible.
        registBroadcast();

        AppManager.getInstance();
        AppManager.addActivity(this);
        NetUtils.checkNetwork(this);

        L.e("activity>》》》》》" + this.getLocalClassName());
        // Each activity is recorded twice: once in AppManager's static stack and once in
        // MyApplication's own list, which the locale receiver clears.
        application.addActivity(this);

        // This filter holds the action that ADService broadcasts every five seconds, ready to pass
        // to registerReceiver.
        adIntentFilter = new IntentFilter();
        adIntentFilter.addAction("com.calmeto.smartclient.adservie");

    }

    //注册广播接收者
    private LocaleLanguageChangeBroadcastReceiver receiver;

    public void registBroadcast() {
        receiver = new LocaleLanguageChangeBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(receiver, intentFilter);
    }
    public class LocaleLanguageChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every live BaseActivity registers its own receiver, so a single locale change calls
            // removeAllActivity once per registered activity.
            if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                Log.i("103020", "onReceive: locale change");
                application.removeAllActivity();
            }
        }
    }

    /**
     * PERMISSION_LOCATION is declared further down, but it is a static constant, so it is already
     * set when this instance field is initialised.
     */
    protected String[] needPermissions = {
            PERMISSION_LOCATION_COARSE,
            PERMISSION_LOCATION
    };
    public static final String PERMISSION_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    /**
     * 微信小程序
     */
    public void startWxProgram() {
        // A new API object is created on each call from the context captured in onCreate, so this
        // must only be called after onCreate.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版

        api.sendReq(req);
    }


    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        super.onResume();
    }

    /**
     * 创建广播接收器接收指定的广播
     */
    IntentFilter adIntentFilter;


    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Setting the shared flag makes ADService stop itself on its next five-second pass
            // instead of sending another broadcast.
            DataUtils.isClosed = true;
        }
    };

    GuideDialog dialog = null;

    protected void onDestroy() {
        CustomToast.calcelToast();
        //解绑夜间模式
        SkinManager.getInstance().unregister(this);
        // The instance removeActivity removes this activity by identity and also calls finish on
        // it.
        AppManager.getInstance().removeActivity(this);

        super.onDestroy();

        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private String keyValue;

    private String statusUrl = "";

    private String linkUrl = "";

    String imgUrl = "";

    private boolean isShowJumpBtn = false;

    protected void onStop() {
        super.onStop();
    }

    String guideUrl = null;

    @Override
    public void onBackPressed() {
        // Back always finishes this activity and skips the default handling from FragmentActivity,
        // such as popping the fragment back stack.
        finish();
    }

    @Override
    public Resources getResources() {
        // Every call applies a configuration reset with setToDefaults, which forces the font scale
        // to 1, so the app's text ignores the system font size setting.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

}
