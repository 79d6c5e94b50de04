/*
 * Turns the guide-message reply that VendermainAct requests into a popup dialog. The activity's
 * guideHandler wraps this callback, so each network reply arrives here as a Message whose obj
 * holds JSON text. Only replies whose desc is ERR_NONE are examined, and the msgType inside dat
 * picks which GuideDialog to build. The callback writes the parsed values back into the activity's
 * package-private fields, and the dialog buttons set DataUtils.isClosed, which the activity checks
 * before it requests a guide message on creation. Any parse failure is caught and printed, and the
 * method returns false in every path.
 */
package com.calmeto.smartclient.vender;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.GuideMsgBean;
import com.calmeto.smartclient.custom.GuideDialog;
import com.calmeto.smartclient.thirdsdk.push.AppManager;
import com.calmeto.smartclient.utils.DataUtils;
import com.calmeto.smartclient.utils.NetUtils;
import com.calmeto.smartclient.utils.Utils;
import com.google.gson.Gson;

import org.json.JSONObject;

class GuideMsgCallback implements Handler.Callback {

    /**
     * Activity whose fields receive the parsed values and whose context and onClickListener the
     * dialogs use.
     */
    final VendermainAct activity;

    GuideMsgCallback(VendermainAct activity) {
        this.activity = activity;
    }

    /**
     * Returning false lets the Handler fall through to its own handleMessage, which the plain
     * Handler built in VendermainAct does not override.
     */
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        try {
            // msg.obj is expected to hold the response body as JSON text; a malformed body throws
            // a JSONException, which the catch below absorbs.
            JSONObject spcall = new JSONObject(msg.obj.toString());
            String desc = spcall.optString("desc");
            // Any other desc leaves the activity untouched, and no dialog appears.
            if (desc.equals("ERR_NONE")) {
                JSONObject dat = spcall.optJSONObject("dat");
                GuideMsgBean guideMsgBean;
                // optInt yields 0 when msgType is absent, which matches no case, so nothing is
                // shown; a missing dat makes this call throw instead, and the catch ends handling.
                int msgType = dat.optInt("msgType");
                switch (msgType) {
                    case 1:
                        String newsContent = dat.optString("newsContent");
                        String url = dat.optString("versionUrl");
                        // The version text is cut to start one character before its first dot,
                        // e.g. "V2.1.0" has its dot at index 2 and becomes "2.1.0"; text without a
                        // dot makes substring(-2) throw, which ends handling through the catch.
                        String strVersion = dat.optString("newsVersion");

                        //处理版本号
                        strVersion = strVersion.substring(strVersion.indexOf(".") - 1);
                        String versionName = activity.getResources().getString(R.string.version);

                        String btnValue = dat.optString("btnValue");
                        break;
                    case 2:
                        String msg_content = dat.optString("content");
                        // Type 2 is a plain text dialog kept in activity.dialog; both of its
                        // buttons use the activity listener, which only sets DataUtils.isClosed.
                        activity.dialog = new GuideDialog(activity.context, msg_content)
                                .setTitle(dat.optString("title"))
                                .setSureOnClickListener(activity.onClickListener)
                                .setCancleClickListener(activity.onClickListener);
                        activity.dialog.show();
                        break;
                    //图片+跳转链接
                    case 3:
                        // Type 3: Gson maps dat onto GuideMsgBean, picture and btnUrl become the
                        // activity's imgUrl and linkUrl, and a showBtn of 1 turns the jump button
                        // on.
                        guideMsgBean = new Gson().fromJson(dat.toString(), GuideMsgBean.class);
                        activity.imgUrl = guideMsgBean.getPicture();
                        int showBtn = guideMsgBean.getShowBtn();
                        activity.linkUrl = guideMsgBean.getBtnUrl();
                        if (showBtn == 1) {
                            activity.isShowJumpBtn = true;
                        } else {
                            activity.isShowJumpBtn = false;
                        }
                        int second = guideMsgBean.getSecond();
                        // The dialog appears only when both picture and link are non-empty;
                        // otherwise the fields are still updated but nothing shows.
                        if (!TextUtils.isEmpty(activity.imgUrl) && !TextUtils.isEmpty(activity.linkUrl)) {
                            // Confirm opens linkUrl in a browser from AppManager's current
                            // activity rather than from this activity's context; both buttons also
                            // mark the guide as closed.
                            GuideDialog dialog = new GuideDialog(activity.context, activity.imgUrl, activity.linkUrl, activity.isShowJumpBtn, null, -1).setSureOnClickListener(v -> {
                                DataUtils.isClosed = true;
                                AppManager.getInstance();
                                NetUtils.openBrowser(AppManager.getCurrentActivity(), activity.linkUrl);
                            }).setCancleClickListener(activity.onClickListener);
                            dialog.show();
                        }
                        break;
                    case 5:

                        String url5 = dat.optString("url");
                        // Type 5 has two forms: when url is itself a JSON string it carries an
                        // appid and a path for Utils.startWxProgram; otherwise it is a web link
                        // handled much like type 3.
                        if (Utils.isJsonStr(url5)) {
                            JSONObject url1JSon = new JSONObject(url5);
                            String uImgUrl = dat.optString("picture");
                            String jumpText = dat.optString("btnValue");
                            int showIcon = dat.optInt("showBtn");
                            if (showIcon == 1) {
                                activity.isShowJumpBtn = true;
                            } else {
                                activity.isShowJumpBtn = false;
                            }
                            final String originalId = url1JSon.optString("appid");
                            final String path = url1JSon.optString("path");

                            GuideDialog dialog = new GuideDialog(activity.context, uImgUrl, jumpText, activity.isShowJumpBtn, true).setSureOnClickListener(v -> {
                                DataUtils.isClosed = true;
                                // An empty or missing path is passed as null, so only the appid is
                                // used.
                                Utils.startWxProgram(activity.context, originalId, (path == null || path.length() <= 0) ? null : path);
                            }).setCancleClickListener(activity.onClickListener);
                            dialog.show();
                        } else {
                            guideMsgBean = new Gson().fromJson(dat.toString(), GuideMsgBean.class);
                            activity.linkUrl = guideMsgBean.getUrl();
                            activity.imgUrl = guideMsgBean.getPicture();
                            // Unlike type 3, this branch reads the link from url instead of
                            // btnUrl, and it also copies keyValue into the activity and hands it
                            // to the dialog.
                            if (!TextUtils.isEmpty(activity.imgUrl) && !TextUtils.isEmpty(activity.linkUrl)) {
                                int showBtn5 = guideMsgBean.getShowBtn();
                                activity.keyValue = guideMsgBean.getKeyValue();
                                if (showBtn5 == 1) {
                                    activity.isShowJumpBtn = true;
                                } else {
                                    activity.isShowJumpBtn = false;
                                }
                                GuideDialog dialog = new GuideDialog(activity.context, activity.imgUrl, activity.linkUrl, activity.isShowJumpBtn, activity.keyValue).setSureOnClickListener(v -> {
                                    DataUtils.isClosed = true;
                                    AppManager.getInstance();
                                    NetUtils.openBrowser(
                                            AppManager.getCurrentActivity(),
                                            activity.linkUrl);
                                }).setCancleClickListener(activity.onClickListener);
                                dialog.show();
                            }
                        }
                        break;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
