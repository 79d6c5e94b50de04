/*
 * Configures the push SDK and sends this device's push settings to the backend. Construction calls
 * initPush, which starts the agent, shows notifications in the foreground, caps them at ten,
 * installs the click handler and adds a tag. The static helpers turn push on, report the stored
 * open flag, or delete the device token on the server. Replies to both server requests go to one
 * static Handler, which tells them apart by the hash codes of the last URLs sent. Tapping a
 * notification opens AlarmDetailActivity, RechargeHistoryAct or WelcomeActivity, depending on the
 * callback and the payload's type field.
 */
package com.calmeto.smartclient.thirdsdk.push;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.calmeto.smartclient.activitys.AlarmDetailActivity;
import com.calmeto.smartclient.activitys.RechargeHistoryAct;
import com.calmeto.smartclient.activitys.WelcomeActivity;
import com.calmeto.smartclient.utils.DeviceUtils;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.json.JSONObject;

/**
 * 各家推送管理类
 */

public class PushManage {
    private PushAgent mPushAgent;
    private Context mContext;
    private static final String TAG = "debug";
    String tag = "push";
    /**
     * Holds the last token-deletion URL. The handler matches replies by its hashCode, so a newer
     * request replaces the one being matched.
     */
    private static String clearDeviceTokenUrl = "";
    private static String PUSH_MSG_COUNT_RECODER = "push_msg_count_recoder";

    /**
     * Holds the last push-status URL, matched by hashCode in the handler in the same way as
     * clearDeviceTokenUrl.
     */
    private static String updatePushStatusUrl = "";

    public PushManage(Context context) {
        this.mContext = context;
        this.mPushAgent = PushAgent.getInstance(context);
        initPush();
    }

    public PushManage(Context context, PushAgent inpushAgent) {
        this.mContext = context;
        this.mPushAgent = inpushAgent;
        initPush();
    }

    public void initPush() {
        Log.i("PUSH", "PushManage initPush初始化");
        // onAppStart is always called on the shared agent, even when a different agent was passed
        // in; all other settings go to mPushAgent.
        PushAgent.getInstance(mContext).onAppStart();
        mPushAgent.setPushCheck(true);
        mPushAgent.setNotificaitonOnForeground(true);//前台推送
        //设置通知条数
        mPushAgent.setDisplayNotificationNumber(10);//设置最大的通知条数
        mPushAgent.setNotificationClickHandler(notificationClickHandler);//设置通知点击之后的打开方式
        // Passing a null tag makes setUserTag fall back to the app name.
        setUserTag(mPushAgent, mContext, null);//设置推送标签
        L.e(TAG, "推送DeviceToken----:" + mPushAgent.getRegistrationId());

    }




    IUmengRegisterCallback registerCallBackImpl = new IUmengRegisterCallback() {
        @Override
        public void onSuccess(String deviceToken) {
            L.e("PUSH", "注册成功，当前设备Token：" + deviceToken);
        }
        @Override
        public void onFailure(String s, String s1) {
            L.e("PUSH", "注册失败，返回值s：" + s + ",返回值s1：" + s1);
        }
    };


    /**
     * 启动推送
     */
    public static void startPush(Context context) {
        PushAgent.getInstance(context).enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                L.e("push","restart push successful！");
                // The flag is stored as the string "true" only after the SDK reports success.
                // updatePushStatus(Context, int) later sends this stored string to the server.
                SharedPreferencesUtils.setData(context, "isPushOpen", "true");
            }

            @Override
            public void onFailure(String s, String s1) {
                L.e("push","restart push failed");
            }
        });
    }

    /**
     * 修改推送状态
     */
    public static void updatePushStatus(Context context, int i) {
        // When i is 0 no request is sent. Any other value, for example 1, puts the stored
        // isPushOpen text into the open parameter of the URL.
        if (0 == i) {
            return;
        } else {
            updatePushStatusUrl = Utils.ownervenderfomaturl(context, Misc.printf2Str("&action=editUsrMessageTokenOpen&open=%s", SharedPreferencesUtils.getData(context, "isPushOpen")));
        }

        // The URL is stored in the static field first, because the handler compares message.what
        // with that URL's hashCode.
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, updatePushStatusUrl, false, "");
    }

    /**
     * 修改推送状态
     */
    public static void updatePushStatus(Context context, Boolean p) {
        // Unlike the int overload, this overload sends the given value rather than the stored
        // flag, and it always makes the request.
        updatePushStatusUrl = Utils.ownervenderfomaturl(context, Misc.printf2Str("&action=editUsrMessageTokenOpen&open=%s", p));

        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, updatePushStatusUrl, false, "");
    }


    /**
     * One Handler serves both request types. Because it is built without an explicit Looper, it
     * binds to the Looper of the thread that first loads PushManage, so that thread must have one.
     * If both URLs had the same hash, the status branch would take the reply.
     */
    static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == updatePushStatusUrl.hashCode()) {
                try {
                    // A reply counts as success only when its desc field equals ERR_NONE. A body
                    // that is not JSON throws, and the exception is only printed.
                    JSONObject jsonObject = new JSONObject(message.obj.toString());

                    if (jsonObject.optString("desc").equals("ERR_NONE")){
                        L.e("push","Update push status success:" + jsonObject);
                    } else {
                        L.e("push","Update push status failed:" + jsonObject);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }else if (message.what == clearDeviceTokenUrl.hashCode()) {
                try {
                    JSONObject jsonObject = new JSONObject(message.obj.toString());

                    if (jsonObject.optString("desc").equals("ERR_NONE")){
                        L.e("push","Clear local user DeviceToken success:" + jsonObject);
                    } else {
                        L.e("push","Clear local user DeviceToken failed:" + jsonObject);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return  false;
        }
    });

    /**
     * 停止推送
     */
    public static void stopPush(Context context) {

    }

    /**
     * 清除本地用户DeviceToken
     */
    public static void clearUserDeviceToken(Context context) {

        PushManage.stopPush(context);
        String deviceToken = PushAgent.getInstance(context).getRegistrationId();  //deviceToken==mPushAgent.getRegistrationId()  推送唯一标识
        // Without a registration id there is no token to delete, so no request is sent.
        if (TextUtils.isEmpty(deviceToken)) {
            return;
        }
        L.e("push","clearUserDeviceToken,deviceToken:" + deviceToken);

        String url = Misc.printf2Str("&action=webDelUsrMessageToken&deviceToken=%s",deviceToken);
        String type = SharedPreferencesUtils.getData(context, "type");
        // The stored type chooses the URL builder: "0" uses the owner variant, and any other or
        // missing value uses the user variant.
        if ("0".equals(type)) {
            clearDeviceTokenUrl = Utils.ownervenderfomaturl(context, url); // 业主
        } else {
            clearDeviceTokenUrl = Utils.urlfomaturl(context, url); // 用户
        }

        L.e("push","*****clearDeviceTokenUrl:" + clearDeviceTokenUrl);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, clearDeviceTokenUrl, false, "");
    }

    /**
     * 默认方式 tag---->appname
     */
    public void setUserTag(PushAgent agent, Context appContext, String tag) {
        if (appContext == null) {
            return;
        }
        if (agent == null) {
            agent = PushAgent.getInstance(appContext);
        }
        // A null or empty tag is replaced with DeviceUtils.getAppName, so callers that give no tag
        // all end up with the same tag.
        if (TextUtils.isEmpty(tag)) {
            tag = DeviceUtils.getAppName(appContext);
        }

        // The callback runs the same L.e call whether or not isSuccess is true, and result is
        // never read.
        agent.getTagManager().addTags((isSuccess, result) ->
                L.e("push","Failed to generate alias。。。。。。。。。。"), tag);
    }

    /**
     * 设置推送提醒
     */
    public int setControlAction(int button) {
        // Maps 0 to 0, 1 to 1, and any other value (for example -1 or 5) to 2. The starting value
        // of 1 is always overwritten by the switch.
        int action = 1;
        switch (button) {
            case 0:
                action = 0;
                break;
            case 1:
                action = 1;
                break;
            default:
                action = 2;
                break;
        }
        return action;
    }

    /**
     * 处理通知回调
     */
    UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
        @Override
        public void dealWithCustomAction(Context context, UMessage msg) {

        }

        @Override
        public void launchApp(Context context, UMessage uMessage) {
            int type = 1;
            try {
                Map<String, String> extraData = uMessage.extra;
                String ret = "";  //输入jason字符串
                // Only the value of the last entry in iteration order is kept, so the payload is
                // expected to be a single JSON extra. With no extras, ret stays empty.
                for (Map.Entry<String, String> entry : extraData.entrySet()) {
                    ret = entry.getValue();
                }

                // Backslashes are removed so that escaped JSON can be parsed, for example
                // {\"type\":0} becomes {"type":0}. An empty ret fails to parse below, which leaves
                // type at 1.
                ret = ret.equals("") ? ret : ret.indexOf("\\") == -1 ? ret : ret.replace("\\", "");

                L.e("return>>>>:" + ret);
                JSONObject resultJSONObject = new JSONObject(ret);
                // optInt returns 0 when type is missing or is not a number, and 0 is the value
                // that picks the recharge screen below.
                type = resultJSONObject.optInt("type");
            } catch (Exception e) {
                e.printStackTrace();
            }

            Class cls = AlarmDetailActivity.class;

            boolean isRun = DeviceUtils.isAppRunning(context);
            L.e("return》》》》type:" + type );
            // RechargeHistoryAct opens only when the app is running and type is 0. In every other
            // case, including a parse failure where type stays 1, AlarmDetailActivity opens.
            if (isRun && type == 0) {
                cls = RechargeHistoryAct.class;
            }
            Intent intent = new Intent(context, cls);
            // 将信息传递给下一个Activity
            intent.putExtra("isPush", "true");
            // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in here may not be an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);

        }

        @Override
        public void openActivity(Context context, UMessage uMessage) {
            // This callback always opens WelcomeActivity with isPush set, whatever the message
            // contains.
            Intent intent = new Intent(context, WelcomeActivity.class);
            intent.putExtra("isPush", "true");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    };

    UmengMessageHandler messageHandler = new UmengMessageHandler() {
        @Override
        public void dealWithCustomMessage(final Context context, final UMessage uMessage) {
            // A custom message is only reported to UTrack as a click; nothing is shown to the
            // user.
            UTrack.getInstance(context).trackMsgClick(uMessage);
        }

        @Override
        public Notification getNotification(Context context, UMessage msg) {
            return null;
        }
    };

    public void recordPushLog(Context context, UMessage msg) {
    }
}
