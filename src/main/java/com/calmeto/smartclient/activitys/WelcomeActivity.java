/*
 * Splash screen that shows a guide image, tries to log in with stored credentials and counts down
 * before opening the next screen. initView reads stored settings, loads the background and may
 * call loginIn. The login response, handled by handler, stores the account data and sets goToFlag.
 * setControllor starts a MyThread that posts one tick per second to myHandler. When showTime
 * reaches zero, goToActivity picks a screen from goToFlag and calls pushAction. The worker thread
 * and the main thread share showTime, isIn and pause, and the thread blocks on lock while pause is
 * set.
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.GuideMsgBean;
import com.calmeto.smartclient.custom.CustomVideoView;
import com.calmeto.smartclient.custom.GuideDialog;
import com.calmeto.smartclient.thirdsdk.push.ADService;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.thirdsdk.push.PushManage;
import com.calmeto.smartclient.utils.DeviceUtils;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.LifeCycleUtils;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetUtils;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.vender.VendermainAct;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 用户加载等待页<br>
 * 1.判断加载本地图片还是url图片，若本地，则直接加载，若url,则加载完毕后更新<br>
 */
@SuppressLint({"NewApi", "DefaultLocale"})
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    private RelativeLayout layout;
    // Navigation target; it stays LogoMainActivity unless goToActivity finds auto-login on and
    // demo mode off.
    private Class targetActivity = LogoMainActivity.class;

    private String username = null;
    private String password = null;
    // Role returned by the login response, or 8 when launched from a push; -1 means no successful
    // login yet, and pushAction then does nothing.
    private int goToFlag = -1;
    private String isDemoPlantTemp;
    private String isRemember;
    Boolean isLoginAuto = false;   //用于判定是否自动登录
    private boolean isDemoPlant;   //是否处于试用模式
    private LinearLayout btnLayout;
    private TextView btnJump;
    private TextView btnEnter;
    private View line;
    private CustomVideoView video;
    private String videoUrl;
    private TextView countDown;
    String keyValue;
    String imgUrl = "";

    private String pushFlag;
    boolean isShowJumpBtn = false;
    // Countdown length in seconds; myHandler moves to the next screen one tick after it reaches
    // zero, so the default 5 takes about six seconds.
    long showTime = 5;
    // When showTime equals this value (65535), setControllor shows no countdown and starts no
    // thread, so the screen is left only by a click.
    private static final long timeControl = 0xFFFF;

    String guideUrl = "http://cps.vendor.example/cps/?action=getTask&client=2&client_content=1";
    String linkUrl = "";

    // Set on a background click and cleared in onResume; while true, MyThread waits on lock
    // instead of ticking.
    private boolean pause = false;         //线程是否暂停
    private final Object lock = new Object(); // 锁对象
    private Thread thread = null;
    private String systemlogin_url = "";
    String updateTokenUrl = "";

    URL url = null;
    HttpURLConnection urlCon = null;
    InputStream in = null;
    Message msg = null;

    private String pushStausUrl = "";
    Boolean isPush = false;
    // Once true, MyThread leaves its loop and myHandler no longer navigates; this prevents a
    // second call to goToActivity from the countdown.
    boolean isIn = false;
    GuideDialog dialog = null;

    // Turns a guide response into a display mode; each handled branch ends in setControllor,
    // either at once or when a dialog is cancelled or an image finishes loading.
    private Handler guideHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            try {
                JSONObject j = new JSONObject(msg.obj.toString());
                if (j.optString("desc").equals("ERR_NONE")) {

                    JSONObject jsonData = j.optJSONObject("dat");
                    int type = jsonData.optInt("msgType");

                    // A msgType outside 1 to 5 matches no case, so this message starts no
                    // countdown.
                    switch (type) {
                        case 1:
                            String text = jsonData.optString("newsContent");
                            String updateUrl = jsonData.optString("versionUrl");
                            String newVersion = jsonData.optString("newsVersion");
                            String oldVersion = getResources().getString(R.string.version);
                            String updateTip = jsonData.optString("btnValue");

                            setControllor();

                            break;

                        case 2:
                            String title = jsonData.optString("title");
                            String guideText = jsonData.optString("content");
                            // The dialog's display time replaces the default countdown before
                            // setControllor runs from the cancel listener.
                            showTime = jsonData.optInt("second");

                            dialog = new GuideDialog(context, guideText).setCancleClickListener(view -> setControllor());
                            dialog.show();

                            break;

                        case 3:
                            // Picture mode: the image URL, jump-button flag, link and duration
                            // come from the bean, and getPic loads the image, whose Target then
                            // calls setControllor.
                            GuideMsgBean msgBean = new Gson().fromJson(jsonData.toString(), GuideMsgBean.class);
                            imgUrl = msgBean.getPicture();
                            int showButton = msgBean.getShowBtn();
                            linkUrl = msgBean.getBtnUrl();
                            if (showButton == 1) {
                                isShowJumpBtn = true;
                            } else {
                                isShowJumpBtn = false;
                            }
                            showTime = msgBean.getSecond();
                            getPic();

                            break;

                        case 4:
                            setControllor();

                            break;

                        // Dialog mode with an image: unlike case 3, the link comes from getUrl
                        // rather than getBtnUrl, and keyValue is passed to the dialog.
                        case 5:
                            GuideMsgBean msBean = new Gson().fromJson(jsonData.toString(), GuideMsgBean.class);
                            imgUrl = msBean.getPicture();
                            int showBtn = msBean.getShowBtn();
                            linkUrl = msBean.getUrl();
                            keyValue = msBean.getKeyValue();
                            if (showBtn == 1) {
                                isShowJumpBtn = true;
                            } else {
                                isShowJumpBtn = false;
                            }
                            showTime = msBean.getSecond();

                            GuideDialog guideDialog = new GuideDialog(context, imgUrl,
                                    linkUrl, isShowJumpBtn, keyValue).
                                    setCancleClickListener(view -> setControllor());
                            guideDialog.show();
                            break;
                    }
                } else {
                    setControllor();
                }

            } catch (Exception e) {
                e.printStackTrace();
                L.e("welcome网络请求异常返回》》》》》》》》》》");
                // A malformed or missing response falls back to a 3-second countdown so the screen
                // still moves on.
                showTime = 3;
                setControllor();
            }

            return false;
        }
    });

    // Picasso keeps only a weak reference to a Target, so it is held in a field. Both success and
    // failure restart the controls through setControllor.
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            L.i("onBitmapLoaded》》》》");

            layout.setBackgroundDrawable(new BitmapDrawable(bitmap));
            setControllor();
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            layout.setBackgroundResource(R.drawable.guide);
            setControllor();
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            L.i("onPrepareLoad》》》》");
        }
    };

    // Starts ADService before building the view. From Android O on, a background app must use
    // startForegroundService.
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppThemeFullScreen);
        setContentView(R.layout.activity_welcome);
        context = this;

        Intent intent = new Intent(this, ADService.class);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            startForegroundService(intent);
        }else{
            startService(intent);
        }

        initView();
    }

    private void initView() {
        // Decodes the local guide image as RGB_565, two bytes per pixel, to use less memory than
        // the default ARGB_8888.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(R.drawable.guide);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        layout = (RelativeLayout) findViewById(R.id.layout_bg);
        layout.setBackgroundDrawable(new BitmapDrawable(bitmap));
        btnLayout = (LinearLayout) findViewById(R.id.layout);
        video = (CustomVideoView) findViewById(R.id.welcome_video_play);
        btnJump = (TextView) findViewById(R.id.jump_tv);
        countDown = (TextView) findViewById(R.id.time_tv);
        line = findViewById(R.id.line_view);
        btnEnter = (TextView) findViewById(R.id.btn_enter);

        btnJump.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        countDown.setVisibility(View.GONE);

        btnJump.setOnClickListener(this);
        layout.setOnClickListener(this);
        btnEnter.setOnClickListener(this);

        // The background click and the enter button stay disabled until setControllor finds
        // isShowJumpBtn set.
        layout.setClickable(false);
        btnEnter.setVisibility(View.INVISIBLE);
        btnLayout.setVisibility(View.INVISIBLE);

        username = SharedPreferencesUtils.get(context, "username");
        password = SharedPreferencesUtils.get(context, "pass");
        isDemoPlantTemp = SharedPreferencesUtils.get(context, "isDemoPlant");
        isRemember = SharedPreferencesUtils.get(context, "remember");
        pushFlag = getIntent().getStringExtra("isPush");

        if (!TextUtils.isEmpty(pushFlag)) {
            isPush = Boolean.parseBoolean(pushFlag);
        }

         // The stored "remember" value turns on auto-login only when it parses to 1. If it is
         // empty, isLoginAuto stays false.
         if (!TextUtils.isEmpty(isRemember)) {
            if (Integer.parseInt(isRemember) == 1) {
                isLoginAuto = true;
            } else {
                isLoginAuto = false;
            }
        }

        if (!TextUtils.isEmpty(isDemoPlantTemp)) {
            isDemoPlant = Boolean.parseBoolean(isDemoPlantTemp);
        }

        if (!TextUtils.isEmpty(pushFlag)) {
            isPush = Boolean.parseBoolean(pushFlag);
        }

         // Login is only attempted when both stored values are non-empty. Its result arrives later
         // through handler, possibly after the countdown has already ended.
         if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
             loginIn();
         }

        // imgUrl is still empty here, so getPic sets the local guide image and setControllor
        // starts the default 5-second countdown.
        getPic();
         setControllor();

    }

    // Reached from a click or when the countdown ends. The target depends on goToFlag only with
    // auto-login on and demo mode off. Roles 1 and 2 share the vendor screen, 8 opens alarm
    // details, and any other value falls back to the logo screen.
    private void goToActivity() {
        if (isLoginAuto && !isDemoPlant) {
            switch (goToFlag) {
                case 0:
                    targetActivity = HomeActivi.class;
                    break;
                case 1:
                case 2:
                    targetActivity = VendermainAct.class;
                    break;
                case 8:
                    targetActivity = AlarmDetailActivity.class;
                    break;
                default:
                    targetActivity = LogoMainActivity.class;
            }
        }

        if (pause) {
            pause = true;
        }

        // Runs before finish so the push-status request is started with this activity's handler.
        pushAction(goToFlag);

        Intent intent = new Intent(WelcomeActivity.this, targetActivity);
        startActivity(intent);
        finish();

    }

    // Builds a signed auth URL and sends it. The response is matched in handler by
    // systemlogin_url.hashCode().
    private void loginIn() {
        LifeCycleUtils.AbnormalExitDeal(this);

        try {
            // The current time in milliseconds serves as the salt and is sent in the clear next to
            // the sign.
            String salt = System.currentTimeMillis() + "";
            String constr = "&action=auth&usr=%s&company-key=%s";
            // Overwrites the stored username field with its URL-encoded form; for example "a b"
            // becomes "a+b" inside constr.
            username = URLEncoder.encode(username, "UTF-8");
            constr = Misc.printf2Str(constr, username, "YOUR_COMPANY_KEY");

            //-----------sha1 编码-------------------//
            //根据密码加密
            password = Misc.sha1StrLowerCase(password.getBytes());
            // password has just been replaced by its Misc.sha1StrLowerCase hash. The sign hashes
            // salt + hashed password + constr, and constr, which begins with "&", is appended
            // after the salt, giving "...&salt=123&action=auth&usr=a+b&company-key=...".
            systemlogin_url = Misc.printf2Str("http://android.monitor.example/public/?sign=%s&salt=%s%s", Misc.sha1StrLowerCase((salt + password + constr).getBytes()),
                    salt, constr);
            //去网络请求 systemlogin_url   ----      token   secret
            NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, systemlogin_url, true, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows the jump controls and, unless showTime equals timeControl, starts a new MyThread.
    // Every call that takes that branch starts another thread posting to the same myHandler.
    void setControllor() {
        L.e("showTime>>>>>:" + showTime);
        btnLayout.setVisibility(View.VISIBLE);
        btnJump.setVisibility(View.VISIBLE);

        if (showTime != timeControl) {
            countDown.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            countDown.setVisibility(View.VISIBLE);
            countDown.setText(showTime + " s ");
            thread = new MyThread();
            thread.start();
        } else {
            countDown.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        // Only in jump-button mode do the enter button and background clicks become active.
        if (isShowJumpBtn) {
            btnEnter.setVisibility(View.VISIBLE);
            layout.setClickable(true);
        }
        L.e("welcome是否响应图片点击事件" + isShowJumpBtn);
    }


    // An empty imgUrl sets the bundled guide image at once. Otherwise Picasso loads the URL
    // asynchronously, and the result reaches target.
    void getPic() {
        if (TextUtils.isEmpty(imgUrl)) {
            layout.setBackgroundResource(R.drawable.guide);
        } else {
            try {

                Picasso.with(context).load(imgUrl)
                        .placeholder(R.drawable.guide)
                        .error(R.drawable.guide)
                        .into(target);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 先将本地的推送数据清空，再查询用户推送开关状态<br>
     *
     * @param loginFlag 登录角色，-1 时不处理
     */
    public void pushAction(int loginFlag) {
        // -1 means no role from login, so no push status is requested.
        if (loginFlag == -1) {
            return;
        }
        // Clears the cached push flag first, so a failed request leaves no stale value.
        SharedPreferencesUtils.setData(context, "isPushOpen", null);
        String userMessageUrl = Misc.printf2Str("&action=webQueryUsrMessageOpenStatus");
        // Role 0 uses the owner URL format, and any other role uses the vendor format.
        if (loginFlag == 0) {
            pushStausUrl = Utils.ownervenderfomaturl(context, userMessageUrl);
        } else {
            pushStausUrl = Utils.venderfomaturl(context, userMessageUrl);
        }

        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, pushStausUrl, false, "");
    }

    // Handles both network replies on the main thread, telling them apart by comparing msg.what
    // with the hashCode of each request URL.
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == pushStausUrl.hashCode()) {
                try {
                    JSONObject j = new JSONObject(msg.obj.toString());
                    if (j.optString("desc").equals("ERR_NONE")) {
                        JSONObject jsonData = j.optJSONObject("dat");
                        jsonData.optString("uid");
                        // The "open" string is cached as given, and push starts only if it parses
                        // to true.
                        String opened = jsonData.optString("open");
                        SharedPreferencesUtils.setData(context, "isPushOpen", opened + "");
                        if (Boolean.parseBoolean(opened)) {
                            PushManage.startPush(context);
                        }
                    } else {
                        SharedPreferencesUtils.setData(context, "isPushOpen", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == systemlogin_url.hashCode()) {
                try {
                    JSONObject j = new JSONObject(msg.obj.toString());
                    if (j.optString("desc").equals("ERR_NONE")) {
                        JSONObject jsonData = j.optJSONObject("dat");
                        // The role becomes the navigation flag. Roles 1 and 2 are saved as vendor
                        // accounts with type "1", and all others with type "0".
                        goToFlag = jsonData.optInt("role");
                        if (jsonData.optInt("role") == 1 || jsonData.optInt("role") == 2) {
                            saveAccountMsg("1", jsonData);
                        } else {
                            saveAccountMsg("0", jsonData);
                        }

                        if (isPush) {
                            goToFlag = 8;
                        }
                    } else if (j.optInt("err") == 16) {
                        // Error 16 drops the stored password so the next launch does not retry
                        // auto-login, and goToFlag keeps its earlier value.
                        SharedPreferencesUtils.removeData(context, "pass");
                    } else {
                        // Any other failure resets goToFlag, so navigation falls back to the logo
                        // screen.
                        goToFlag = -1;
                    }

                    // 清除通知
                    if (!isPush) {
                        // Notifications are cleared only when the app was not opened from a push.
                        DeviceUtils.clearNotification(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            return false;
        }
    });

    // Stores the login result under role-specific keys. Vendor roles use
    // venderrol/venderToken/vensecret/dat and remove "role", and other roles use
    // role/token/secret/vendat and remove "venderrol".
    private void saveAccountMsg(String type, JSONObject jsonData) {
        if (TextUtils.isEmpty(type) || jsonData == null) {
            return;
        }

        String role = "role";
        String token = "token";
        String secret = "secret";
        String dat = "vendat";
        int id = jsonData.optInt("role");
        if (id == 1 || id == 2) {
            role = "venderrol";
            token = "venderToken";
            secret = "vensecret";
            SharedPreferencesUtils.removeData(context, "role");
            dat = "dat";
        } else {
            SharedPreferencesUtils.removeData(context, "venderrol");
        }
        SharedPreferencesUtils.setData(context, "type", type);
        SharedPreferencesUtils.setsum(context, role, id);
        SharedPreferencesUtils.setData(context, token, jsonData.optString("token"));
        SharedPreferencesUtils.setData(context, secret, jsonData.optString("secret"));
        SharedPreferencesUtils.setData(context, dat, jsonData.toString());
    }

    // Every click navigates first through goToActivity, which finishes the activity, and then runs
    // the action for that view.
    @Override
    public void onClick(View v) {

        goToActivity();
        if (v == btnJump) {
            // Stops the countdown loop so myHandler cannot navigate a second time.
            isIn = true;
        } else if (v == layout) {
            // pause also puts MyThread to wait on lock until onResume wakes it.
            startWxProgram();
            pause = true;

        } else if (v == btnEnter) {
            // The link opens only in jump-button mode, matching when the enter button is made
            // visible.
            if (isShowJumpBtn) {
                NetUtils.openBrowser(context, linkUrl);
            }
        }

    }

    // Plays the bundled raw video by resource URI and loops it by restarting on completion.
    private void setVideo() {
        videoUrl = "android.resource://" + getPackageName() + "/" + R.raw.usr_video_guide;
        video.setVideoURI(Uri.parse(videoUrl));
        video.setMediaController(new MediaController(context));
        video.start();
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                video.start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Wakes a MyThread waiting in onPause. The thread then rechecks pause, which is now false,
        // and carries on ticking.
        if (pause) {
            pause = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the countdown loop after the thread's current sleep and stops myHandler from
        // navigating after the activity is gone.
        isIn = true;
        System.gc();
    }

    // Countdown worker: it waits while pause is set, otherwise sleeps one second and posts message
    // 101 to myHandler, until isIn is true.
    private class MyThread extends Thread {
        /**
         * Blocks on lock until onResume calls notifyAll; an interrupt is only logged, and the
         * outer loop checks pause again.
         */
        void onPause() {
            synchronized (lock) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @SuppressWarnings({"unchecked", "deprecation"})
        public void run() {
            super.run();
            try {
                // isIn is checked only between ticks, so one extra message can arrive after
                // navigation; myHandler then skips it because isIn is already true.
                while (!isIn) {
                    while (pause) {
                        onPause();
                    }

                    try {
                        Thread.sleep(1000);

                        Message msg = new Message();
                        msg.what = 101;
                        myHandler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt during sleep ends the thread without posting further ticks.
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Runs on the main thread for each tick. Starting from 5, ticks show 4, 3, 2, 1 and 0, and the
    // sixth tick, seeing zero, calls goToActivity once.
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (showTime == 0) {
                    if (!isIn) {
                        isIn = true;
                        goToActivity();
                    }
                } else {
                    showTime--;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Refreshes the label on every tick, including after showTime has reached zero.
            countDown.setText(showTime + " s ");
            return false;
        }
    });
}
