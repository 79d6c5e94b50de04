/*
 * Plays a cloud camera's live stream and drives its pan, tilt and zoom controls through an HTTP
 * camera server. onCreate and each resume post a login, and the handler stores the returned access
 * token before sending a live-push request. That reply yields an RTMP address, which the
 * PLVideoView plays. playerRun repeats login and push every requestTime (880 000 ms, against a
 * pushtime of 900 sent with each push request), and player errors or completion restart the same
 * chain. Control buttons post a command followed by a token-only login flagged by isControlLogin,
 * and onDestroy cancels the renewal and asks the server to stop pushing.
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.CameraTemp;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.utils.KeyBoardUtils;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity itself is the player and click listener, so initListener registers this one object
 * for every callback.
 */
public class VideoBMActivity extends BaseActivity implements PLOnPreparedListener, PLOnInfoListener,
        PLOnCompletionListener, PLOnVideoSizeChangedListener, PLOnErrorListener, View.OnClickListener {

    private PLVideoView videoView;
    /**
     * onClick maps each of these buttons either to a control code or to a layout action.
     */
    private ImageButton btnUp, btnDown, btnLeft, btnRight, btnAdd, btnReduce, btnFile, btnImage, btnRecode, btnFlip,
            btnTakePhoto, btnScale, backBtn, btnScaleFull;
    private TextView deviceName, loading, btnAuto;
    private LinearLayout mainLayout;
    private RelativeLayout videoLayout;
    /**
     * Screen size in pixels, rewritten by scaleAction each time it runs; being static, the values
     * are shared by every instance of the activity.
     */
    public static int w;
    public static int h;
    private RelativeLayout layout;
    private boolean isRunnable = false;
    private Context context;

    /**
     * Credentials are cached here: userName holds the URL-encoded user name and password holds the
     * Utils.getMD5 result. Both are filled from cameraTemp on first use and reused afterwards.
     */
    private String userName = "", password = null, accessToken = null, deviceid = null;
    private String PATH_URL1 = "http://clips.vorwaertsgmbh.de/big_buck_bunny.mp4";
    private String livePath = "";
    /**
     * Sent as pushtime with each push request; requestTime below is 880 000 ms, so playerRun
     * renews the session after 880 s, 20 below this value.
     */
    private int pushTime = 900;
    private int requestTime = 880 * 1000;
    private boolean isBackground = false;
    private volatile Boolean forceExitThread = false;
    /**
     * Sent unchanged as the state parameter of every request.
     */
    private String state = "1234567891234567";
    /**
     * These URLs are request targets, and their hashCode values are also the msg.what keys the
     * handler compares to tell replies apart, so two endpoints sharing a hash would land in the
     * same branch.
     */
    private String loginUrl = "http://ipc.camera-server.example:8080/apiv2/LoginActiona.php";
    private String liveUrl = "http://ipc.camera-server.example:8080/apiv2/PushCloudRtmpActionLive.php";
    private String stopPushUrl = "http://ipc.camera-server.example:8080/apiv2/StopCloudRtmpAction.php";
    private String URL_ACTION_CONTROLOR = "http://ipc.camera-server.example:8080/apiv2/ControlAction.php";
    //camera control code
    private int CONTROL_CODE_LEFT = 1;
    private int CONTROL_CODE_RIGHT = 2;
    private int CONTROL_CODE_UP = 3;
    private int CONTROL_CODE_DOWN = 4;
    /**
     * ZOOM is sent by btn_add and SCALE by btn_reduce; the scan and distance codes are not bound
     * to any button in onClick.
     */
    private int CONTROL_CODE_ZOOM = 5;
    private int CONTROL_CODE_SCALE = 6;
    private int CONTROL_CODE_SCAN_HORIZONTAL = 7;
    private int CONTROL_CODE_SCAN_VERTICAL = 8;
    private int CONTROL_CODE_SCAN_AUTO = 9;
    private int CONTROL_CODE_SCAN_STOP = 10;
    private int CONTROL_CODE_MIRROR = 15;
    private int CONTROL_CODE_FLIP = 16;
    private int CONTROL_CODE_DISTANCE_ADD = 17;
    private int CONTROL_CODE_DISTANCE_REDUCE = 18;

    private String stopRequstUrl = "";
    // A login sent after a control request only renews the token; the stream keeps playing.
    private boolean isControlLogin = false;
    /**
     * Parcelable read from the "camera" intent extra; it supplies the user name, password and
     * serial number, and the token that actionControllor sends.
     */
    private CameraTemp cameraTemp;
    /**
     * Created on the main thread, so each reply is handled there and touches views and fields
     * without locking. Each branch parses msg.obj as JSON; a parse failure is caught and that
     * message is dropped.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The isDestroyed check keeps a late login reply from starting a new push after
            // onDestroy has already sent the stop request.
            if (msg.what == loginUrl.hashCode() && !isDestroyed()) {
                try {
                    if (videoView.isPlaying() && !isControlLogin) {
                        videoView.stopPlayback();
                    }
                    JSONObject object = new JSONObject(msg.obj.toString());
                    String token = object.optString("access_token");
                    // The token goes both onto cameraTemp, which actionControllor reads, and into
                    // accessToken, which requestConnect and stopRequestConn send.
                    cameraTemp.setAccessToken(token);
                    accessToken = token;
                    if (!isControlLogin) {
                        requestConnect();
                    }
                    isControlLogin = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == liveUrl.hashCode()) {
                try {
                    JSONObject object = new JSONObject(msg.obj.toString());
                    if (object.optString("status").equals("200")) {
                        String playIp = object.optString("playip");
                        livePath = "rtmp://" + playIp + ":1935/live/" + cameraTemp.getSn();
                        videoView.setVideoPath(livePath);
                        videoView.start();
                    } else if (object.optString("status").equals("250")) {
                        CustomToast.longToast(context, R.string.camera_off_line);
                    } else {
                        CustomToast.longToast(context, R.string.camera_connect_failed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == URL_ACTION_CONTROLOR.hashCode()) {
                try {
                    JSONObject object = new JSONObject(msg.obj.toString());
                    L.e("camera control >>>>" + object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (msg.what == stopPushUrl.hashCode()) {
                try {
                    JSONObject object = new JSONObject(msg.obj.toString());
                    String status = object.optString("status");
                    String reason = object.optString("reason");
                    // A non-numeric status makes parseInt throw, which the catch absorbs. Status
                    // 200 and unlisted codes do nothing, while 205 sends the stop request again
                    // through stopRequestConn.
                    switch (Integer.parseInt(status)) {
                        case 200:
                            break;
                        case 201:
                        case 202:
                        case 203:
                            CustomToast.shortToast(context, R.string.video_bm_tips_request_wrong);
                            break;
                        case 204:// device error
                            CustomToast.shortToast(context, R.string.video_bm_tips_device_error);
                            break;
                        case 205:
                            stopRequestConn();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    });

    /**
     * Periodic session renewal: it stops playback, clears isControlLogin so the login reply
     * reconnects, logs in and schedules itself again. The resulting requestConnect then removes
     * and reposts it, so only one run stays pending.
     */
    Runnable playerRun = new Runnable() {
        @Override
        public void run() {
            try {
                videoView.stopPlayback();
                isControlLogin = false;
                loginToCameraServer();
                handler.postDelayed(this, requestTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_bmactivity2);
        context = this;
        videoView = (PLVideoView) this.findViewById(R.id.videoView);
        cameraTemp = getIntent().getParcelableExtra("camera");
        initView();
        if (cameraTemp != null) {
            deviceName.setText(cameraTemp.getName() == null ? cameraTemp.getSn() : cameraTemp.getName());
        }
        AVOptions options = new AVOptions();
        options.setInteger("log-level", 4);
        videoView.setAVOptions(options);
        // Starts in aspect ratio mode 3; scaleAction later switches between modes 1 and 2.
        videoView.setDisplayAspectRatio(3);
        initListener();
        // First login; onResume also calls reStart, so a fresh launch issues two logins and each
        // reply starts its own push request.
        loginToCameraServer();
    }

    private void initView() {
        btnUp = findViewById(R.id.btn_up);
        btnAdd = findViewById(R.id.btn_add);
        btnLeft = findViewById(R.id.btn_left);
        btnAuto = findViewById(R.id.btn_auto);
        btnRight = findViewById(R.id.btn_right);
        btnReduce = findViewById(R.id.btn_reduce);
        btnDown = findViewById(R.id.btn_down);
        btnFile = findViewById(R.id.btn_file);
        btnRecode = findViewById(R.id.btn_recoding);
        btnImage = findViewById(R.id.btn_image);
        btnFlip = findViewById(R.id.btn_flip);
        btnTakePhoto = findViewById(R.id.btn_take_photo);
        btnScale = findViewById(R.id.btn_scale);
        mainLayout = findViewById(R.id.main_layout);
        deviceName = findViewById(R.id.device_name);
        backBtn = findViewById(R.id.ib_back);
        loading = findViewById(R.id.tv_loading);
        btnScaleFull = findViewById(R.id.btn_scale_full);
        videoLayout = findViewById(R.id.rl_layout);
    }

    @Override
    public void onClick(View v) {
        // Direction, zoom, mirror and flip buttons each send one control code; btn_scale goes to
        // landscape full screen and btn_scale_full returns to portrait.
        switch (v.getId()) {
            case R.id.btn_up:
                actionControllor(CONTROL_CODE_UP);
                break;
            case R.id.btn_add:
                actionControllor(CONTROL_CODE_ZOOM);
                break;
            case R.id.btn_left:
                actionControllor(CONTROL_CODE_LEFT);
                break;
            case R.id.btn_reduce:
                actionControllor(CONTROL_CODE_SCALE);
                break;
            case R.id.btn_right:
                actionControllor(CONTROL_CODE_RIGHT);
                break;
            case R.id.btn_down:
                actionControllor(CONTROL_CODE_DOWN);
                break;
            case R.id.btn_image:
                actionControllor(CONTROL_CODE_MIRROR);
                break;
            case R.id.btn_flip:
                actionControllor(CONTROL_CODE_FLIP);
                break;
            case R.id.btn_file:
                Intent intent = new Intent(this, FileActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_scale:
                scaleAction(2);
                break;
            case R.id.btn_scale_full:
                scaleAction(1);
                break;
            case R.id.ib_back:
                finish();
                break;
        }
    }

    /**
     * 登录摄像头服务器
     */

    private void loginToCameraServer() {
        // Credentials are derived only while either field is empty, so later logins reuse the
        // encoded name and hashed password. The reply reaches handler in the loginUrl branch.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            try {
                userName = URLEncoder.encode(cameraTemp.getUsr(), "utf-8");
                password = Utils.getMD5(cameraTemp.getPwd());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String bodyStr = "username=" + userName + "&" + "password=" + password + "&" + "state=" + state;
        NetWorkUtil.getInstance().startMultiHttpRequestWithParamsPost(context, handler, loginUrl, bodyStr);
    }

    /**
     * 推送视频流请求
     */
    private void requestConnect() {
        // Missing values are refilled from cameraTemp before the body is built; normally
        // accessToken already holds the token stored by the login reply. The first check also
        // fires when only the token is empty, re-deriving name and password as well.
        try {
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || TextUtils.isEmpty(accessToken)) {
                userName = URLEncoder.encode(cameraTemp.getUsr(), "utf-8");
                password = Utils.getMD5(cameraTemp.getPwd());
            }
            if (TextUtils.isEmpty(accessToken)) {
                accessToken = cameraTemp.getAccessToken();
            }
            if (TextUtils.isEmpty(deviceid)) {
                deviceid = cameraTemp.getSn();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String bodyStr = "username=" + userName + "&" + "access_token=" + accessToken + "&" + "password=" + password + "&" + "state=" + state + "&" + "deviceid=" + deviceid + "&" + "pushtime=" + pushTime;
        NetWorkUtil.getInstance().startMultiHttpRequestWithParamsPost(context, handler, liveUrl, bodyStr);
        // Removing before posting leaves a single pending renewal, whether this call came from the
        // startup login chain or from playerRun itself.
        handler.removeCallbacks(playerRun);
        handler.postDelayed(playerRun, requestTime);
    }

    /**
     * 停止推送流
     */
    private void stopRequestConn() {
        // The reply is handled in the stopPushUrl branch, where status 205 calls this method once
        // more.
        String bodyStr = "username=" + userName + "&" + "access_token=" + accessToken + "&" + "state=" + state + "&" + "deviceid=" + deviceid;
        NetWorkUtil.getInstance().startMultiHttpRequestWithParamsPost(context, handler, stopPushUrl, bodyStr);
    }


    /**
     * @params functionCode
     * @params CONTROL_CODE_LEFT         left
     * @params CONTROL_CODE_RIGHT         right
     * @params CONTROL_CODE_UP         up
     * @params CONTROL_CODE_DOWN         down
     * @params CONTROL_CODE_ZOOM         zoom
     * @params CONTROL_CODE_SCALE         scale
     * @params CONTROL_CODE_SCAN_HORIZONTAL         scanning horizontally
     * @params CONTROL_CODE_SCAN_VERTICAL         scanning vertically
     * @params CONTROL_CODE_SCAN_AUTO         auto scanning
     * @params CONTROL_CODE_SCAN_STOP         scanning stop
     * @params CONTROL_CODE_MIRROR         mirror
     * @params CONTROL_CODE_FLIP         flip
     * @params CONTROL_CODE_DISTANCE_ADD         distance add
     * @params CONTROL_CODE_DISTANCE_REDUCE         distance reduce
     */
    private void actionControllor(int functionCode) {
        // Only codes 1 to 18 are sent, and the body uses cameraTemp's token rather than
        // accessToken. After posting, the method sets isControlLogin and logs in, so the reply
        // refreshes the token without stopping the stream or sending a new push request.
        String bodyStr = "";
        if (functionCode >= 1 && functionCode <= 18) {
            try {
                bodyStr = "username=" + URLEncoder.encode(cameraTemp.getUsr(), "utf-8") + "&" + "access_token=" + cameraTemp.getAccessToken() + "&" + "state=" + state + "&" + "deviceid=" + cameraTemp.getSn() + "&" + "actioncode=" + functionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
            NetWorkUtil.getInstance().startMultiHttpRequestWithParamsPost(context, handler, URL_ACTION_CONTROLOR, bodyStr);
            isControlLogin = true;
            loginToCameraServer();
        } else {
            L.e("function code error >>>>>>>>");
        }
    }

    private void initListener() {
        videoView.setOnPreparedListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnVideoSizeChangedListener(this);
        videoView.setOnErrorListener(this);
        btnUp.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnAuto.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnReduce.setOnClickListener(this);
        btnDown.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        btnImage.setOnClickListener(this);
        btnFlip.setOnClickListener(this);
        btnFile.setOnClickListener(this);
        btnRecode.setOnClickListener(this);
        btnTakePhoto.setOnClickListener(this);
        btnScale.setOnClickListener(this);
        btnScaleFull.setOnClickListener(this);
        KeyBoardUtils.closeKeybord(this);
    }

    @SuppressLint("NewApi")
    public void scaleAction(int screan) {
        DisplayMetrics dmv = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dmv);
        w = dmv.widthPixels;
        h = dmv.heightPixels;
        if (screan == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            btnScaleFull.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            videoView.setDisplayAspectRatio(1);
        } else if (screan == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            btnScaleFull.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            videoView.setDisplayAspectRatio(2);
        }
    }

    /**
     * Stops playback and logs in again; the login reply then posts a new push request, which
     * restarts the stream at a freshly returned address.
     */
    private void reStart() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        loginToCameraServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Writing system settings needs the WRITE_SETTINGS grant; without it putInt throws,
            // and the catch lets the restart below still run.
            Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        reStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Only pauses here; onResume does not resume this pause but restarts the whole login
            // and push chain.
            videoView.pause();
        }
    }

    @Override
    protected void onStop() {
        // Playback is stopped only when the whole app has left the foreground; moving to another
        // screen of the app, such as FileActivity, leaves it paused from onPause.
        if (!isAppOnForeground()) {
            //app 进入后台
            isBackground = true;
            forceExitThread = false;
            if (videoView != null) {
                videoView.stopPlayback();
            }
            Log.i("ACTIVITY", "程序进入后台");
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        // Cancels the pending renewal so playerRun cannot log in after destruction, then asks the
        // server to stop pushing this device's stream.
        handler.removeCallbacks(playerRun);
        stopRequestConn();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes directly and returns false rather than passing the event on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Sample kept from the previous getNetWorkSpeed call; both values start at 0.
     */
    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;

    /**
     * Computes KB/s from received KB and elapsed ms. For example, 500 KB over 2000 ms gives 500 *
     * 1000 / 2000 = 250, which hides the indicator; results below 20 are shown as text. On the
     * first call both previous values are 0, so the whole device total is divided by the full
     * epoch time and the result is near 0.
     */
    private void getNetWorkSpeed() {
        // 获取本次流量
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();

        // 毫秒转换；时间差为 0 时用当前时间作除数
        long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000
                / (nowTimeStamp == lastTimeStamp ? nowTimeStamp : nowTimeStamp - lastTimeStamp));
        if (speed < 20) {
            loading.setVisibility(View.VISIBLE);
            loading.setText(String.valueOf(speed) + "kb/s");
        } else {
            loading.setVisibility(View.GONE);
        }
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
    }

    private long getTotalRxBytes() {
        // Returns the device-wide received total in KB, or 0 when per-uid traffic stats are
        // unsupported.
        return TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);// 转为KB
    }

    /**
     * True only if a process named exactly like the package reports IMPORTANCE_FOREGROUND; a null
     * process list counts as background.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onError(int errorCode) {
        // Every error first refreshes the speed text, then logs a message by code and calls
        // reStart, so each error leads to a new login and push attempt.
        getNetWorkSpeed();
        switch (errorCode) {
            case -2:
                L.e(errorCode + "：播放器打开失败");
                break;
            case -3:
                L.e(errorCode + "：网络异常");
                break;
            case -4:
                L.e(errorCode + "：拖动失败");
                break;
            case -2003:
                L.e(errorCode + "：硬解失败");
                break;
            case -2008:
                L.e(errorCode + "：播放器已被销毁，需要再次 setVideoURL 或 prepareAsync");
                break;
            case -4410:
                L.e(errorCode + "：AudioTrack 初始化失败，可能无法播放音频");
                break;
            case -9527:
                L.e(errorCode + "：so 库版本不匹配，需要升级");
                break;
            case -1:
                L.e(errorCode + "：未知错误");
                break;
        }
        reStart();
        return false;
    }

    @Override
    public void onCompletion() {
        // End of stream likewise triggers a new login and push.
        reStart();
    }

    @Override
    public void onInfo(int what, int extra) {
        switch (what) {
            // Code 701 marks buffering start and refreshes the speed text; code 702 marks its end
            // and hides the text.
            case 701:
                L.e("video》》》》缓冲start：" + extra);
                getNetWorkSpeed();
                break;
            case 702:
                L.e("video》》》》缓冲end：" + extra);
                loading.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onPrepared(int arg0) {
        L.e("video>》》》onPrepared");
        // Starts only if the player is not already running, since the live reply branch already
        // calls start after setting the path.
        if (!videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    public void onVideoSizeChanged(int i, int i1) {

    }

    public void viewSaveToImage() {
        // Builds an image folder under external storage named after the app label and creates it
        // if absent. The file name is the current time in format2445 form plus ".jpg".
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + "image";
        Time t = new Time();
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        t.setToNow();
        String fileName = t.format2445() + ".jpg";
        L.e("bitmap 为空》》》》》》");
    }
}
