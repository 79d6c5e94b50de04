/*
 * Builds the "about me" panel as a LinearLayout: it shows the account name, ID and photo, the
 * plant, device and alarm counts, the user role, the cache size and the app version, and it wires
 * each row to another screen or action. The host must call initview after construction; it binds
 * the views, creates the progress dialog, fires the count and account requests and starts the
 * version check. Each request stores its URL in a field and posts its reply to the shared handler.
 * The handler tells replies apart by comparing the message code with that URL's hashCode. The
 * patch option downloads a file through a one-shot AsyncTask into a fixed path and hands it to
 * PatchUtils.
 */
package com.calmeto.smartclient.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.activitys.AboutthisappAct;
import com.calmeto.smartclient.activitys.AdmininfoAct;
import com.calmeto.smartclient.activitys.DownloadActivity;
import com.calmeto.smartclient.activitys.GPRSRechargeActivity;
import com.calmeto.smartclient.activitys.SentMessageAct;
import com.calmeto.smartclient.activitys.SkinChangeActivity;
import com.calmeto.smartclient.activitys.SubadminorAct;
import com.calmeto.smartclient.activitys.UsersecurityAct;
import com.calmeto.smartclient.bean.MessageEvent;
import com.calmeto.smartclient.bean.Userinfo;
import com.calmeto.smartclient.constant.ConstantData;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.eneity.UpdateVersionBean;
import com.calmeto.smartclient.patchutils.PatchUtils;
import com.calmeto.smartclient.utils.AppUtil;
import com.calmeto.smartclient.utils.ClearCacheUtils;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.LifeCycleUtils;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.UserUtils;
import com.calmeto.smartclient.utils.Utils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class Aboutmeview extends LinearLayout {
    private View rechargeView;
    /**
     * Gates whether a version reply may open a dialog or the "no update" toast; every branch that
     * reads it as true resets it to false, so one check yields at most one prompt.
     */
    private boolean checkVersionBool = false;
    private ImageView admin_imv, imageRight;
    private TextView usertv, idtv, devicesum_tv, plantsum_tv,alarmCount;
    private RelativeLayout toplay;
    /**
     * Menu rows; initListener gives each numbered row its own screen or broadcast.
     */
    private LinearLayout linlay1, linlay2, linlay3, linlay4, linlay5, linlay6, clearCacheLayout, updateVersion;
    private Userinfo userinfo;
    private LinearLayout tuichu;
    public TextView tvCache;
    /**
     * Account name from the last account reply; linlay1 passes it on to the security screen.
     */
    private String userName = "";
    /**
     * Set to false by initview.
     */
    private boolean isShowUpdate = false;
    /**
     * Host context given to initview; null until then, and every request, dialog and activity
     * launch uses it.
     */
    private Context context;
    /**
     * Request URLs, each set just before its request is sent; the handler matches replies by
     * comparing msg.what with their hashCode, so a field must hold its URL before the reply
     * arrives.
     */
    String queryPlantCounturl = "", getuserurl = "", Querydevicesizeurl = "", getWarnningCountUrl = "";

    /**
     * Runs on the thread that created the view and routes each network reply to its parser by URL
     * hash; it dismisses the shared progress dialog after every message, whatever the branch.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Plant count stands in its own if, apart from the else-if chain below, so this test
            // runs for every message.
            if (msg.what == queryPlantCounturl.hashCode()) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    String desc = jsonObject.optString("desc");
                    // Every reply parser updates its view only when desc is "ERR_NONE"; otherwise
                    // the old value stays, and parse errors are caught and printed.
                    if (desc.equals("ERR_NONE")) {
                        JSONObject jsonObjectdat = jsonObject.optJSONObject("dat");
                        int counts = jsonObjectdat.optInt("count");
                        plantsum_tv.setText(counts + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The account reply fills the shared Userinfo that the photo click later reads,
            // updates the name and ID views, and saves qname under "alias".
            if (msg.what == getuserurl.hashCode()) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    String desc = jsonObject.optString("desc");
                    if (desc.equals("ERR_NONE")) {
                        JSONObject jsonObjectdata = jsonObject.optJSONObject("dat");
                        String id = jsonObjectdata.optString("uid");
                        userinfo.setId(id);
                        idtv.setText("ID:" + id);
                        String name = jsonObjectdata.optString("usr");
                        String phone = jsonObjectdata.optString("mobile");
                        String emill = jsonObjectdata.optString("email");
                        String qname = jsonObjectdata.optString("qname");
                        userinfo.setName(name);
                        userinfo.setEmill(emill);
                        userinfo.setPhone(phone);
                        userinfo.setqName(qname);
                        userName = name;
                        usertv.setText(name);
                        // Stored in shared preferences so other screens can read the alias and
                        // photo without a new request.
                        SharedPreferencesUtils.setData(context, "alias", qname);
                        photoath = jsonObjectdata.optString("photo");
                        // Picasso loads the photo only when the URL is non-empty and falls back to
                        // the admin drawable on failure.
                        if (!TextUtils.isEmpty(photoath)) {
                            SharedPreferencesUtils.setData(context, "photoPath", photoath);
                            Picasso.with(context).load(photoath).placeholder(R.drawable.admin).error(R.drawable.admin).fit().into(admin_imv);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == Querydevicesizeurl.hashCode()) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    String desc = jsonObject.optString("desc");
                    if (desc.equals("ERR_NONE")) {
                        JSONObject jsonObjectdata = jsonObject.optJSONObject("dat");
                        int count = jsonObjectdata.optInt("count");
                        devicesum_tv.setText(count + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == updateVersionUrl.hashCode()) {
                try {
                    String msgStr = msg.obj.toString();
                    JSONObject json = new JSONObject(msgStr);
                    JSONObject dat = json.optJSONObject("dat");
                    String versionCode = dat.optString("ver");
                    String descStr = dat.optString("desc");
                    String oldCode = getResources().getString(R.string.version);
                    String UPDATEURL = dat.optString("url");
                    String UPDATEPATCHURL = dat.optString("patchUrl");
                    String betaUrl = dat.optString("betaUrl");
                    String newApkMdStr = dat.optString("newApkMd5");
                    int isPatchOpen = dat.optInt("isPatchOpen");

                    // Decoded through Misc.base64dec only when present, so an empty field leaves
                    // the field unchanged.
                    if (!TextUtils.isEmpty(newApkMdStr)) {
                        newApkMd5 = Misc.base64dec(newApkMdStr).toString();
                    }
                    
                    L.e("debug", "oldcode" + oldCode + "versionCode:" + versionCode);
                    // needUpdateTest is checked first; when it holds, the dialog points at betaUrl
                    // and the tip icon is not changed.
                    if (Utils.needUpdateTest(oldCode.trim().split("\\."), versionCode.trim().split("\\."))) {
                        checkVersionBool = false;
                        builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.updata_title));
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        builder.setCancelable(false);
                        createNormalDialog(builder, betaUrl, descStr);
                    } else if (Utils.needUpdate(oldCode.trim().split("\\."), versionCode.trim().split("\\."))) {
                        versionTipsIv.setVisibility(VISIBLE);
                        if (checkVersionBool) {
                            checkVersionBool = false;
                            builder = new AlertDialog.Builder(context);
                            builder.setTitle(context.getString(R.string.updata_title));
                            builder.setIcon(android.R.drawable.ic_dialog_info);
                            builder.setCancelable(false);
                            // The patch dialog is offered only when the server sends isPatchOpen
                            // as 0 and Utils.patchUpdate accepts the version pair; otherwise the
                            // full-update dialog is shown.
                            if (isPatchOpen == 0 && Utils.patchUpdate(oldCode.trim().split("\\."), versionCode.trim().split("\\."))) {
                                createPatchDialog(builder, UPDATEURL, UPDATEPATCHURL);
                            } else {
                                createNormalDialog(builder, UPDATEURL, descStr);
                            }
                        }
                    } else {
                        // Up to date: the toast appears only for a check marked by
                        // checkVersionBool, and the tip icon is hidden.
                        if (checkVersionBool) {
                            checkVersionBool = false;
                            CustomToast.longToast(context, R.string.no_update);
                        }
                        versionTipsIv.setVisibility(INVISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (msg.what == getWarnningCountUrl.hashCode())
            {
                try {
                    JSONObject jsonobj = new JSONObject(msg.obj.toString());
                    String desc = jsonobj.optString("desc");
                    if (desc.equals("ERR_NONE"))
                    {
                        JSONObject datJ = jsonobj.optJSONObject("dat");
                        int count = datJ.optInt("count");
                        alarmCount.setText(count+"");
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // Closes the dialog that the request methods open with showDialogSilently.
            Utils.dimissDialogSilently(dialog);
        }
    };
    private ImageView versionTipsIv;
    private TextView userTypeTv, currentVersionTv;
    CustomProgressDialog dialog;
    private static final int NOTIFICATION_ID = 1111;

    /**
     * Field initializers run after the View constructor returns, so getResources() works here;
     * index 0 is the patch choice and index 1 the normal one, matching the switch in
     * createPatchDialog.
     */
    private String[] updateTips = {getResources().getString(R.string.update_tips_selector_patch), getResources().getString(R.string.update_tips_selector_normal)};
    /**
     * Static, so all instances share one builder, and each version dialog replaces it.
     */
    private static AlertDialog.Builder builder;
    private TextView teView;

    private String photoath, newApkMd5;
    /**
     * Update type: 0 is incremental, 1 is full; it is set from the list choice and read by the
     * cancel button and by createPatchDialog.
     */
    private int updateType = 0; // 更新类型,0为增量,1为全量
    private int devicesize = 0;
    private AlertDialog.Builder mbuilder = null;
    private boolean isupdateing = false;
    private NotificationManager nm = null;

    private AlertDialog alertDialog = null;

    /**
     * Both constructors only inflate the layout; view fields stay null until initview binds them.
     */
    public Aboutmeview(Context context) {
        super(context);
        setContentView();
    }

    public Aboutmeview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentView();
    }

    void setContentView() {
        View.inflate(getContext(), R.layout.aboutme_lay, this);
    }

    /**
     * Dismisses and drops the progress dialog only if it is showing; a later request that reuses
     * the field would then get null.
     */
    public void destroyDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Must run before any other method, since it sets context and the view fields that the
     * listeners and handler use.
     */
    @SuppressLint("SetTextI18n")
    public void initview(Context context) {
        this.context = context;
        isShowUpdate = false;
        userinfo = new Userinfo();
        usertv = (TextView) findViewById(R.id.usertv);
        admin_imv = (ImageView) findViewById(R.id.admin_imv);
        toplay = (RelativeLayout) findViewById(R.id.toplay);
        idtv = (TextView) findViewById(R.id.idtv);
        devicesum_tv = (TextView) findViewById(R.id.devicesum_tv);
        plantsum_tv = (TextView) findViewById(R.id.plantsum_tv);
        alarmCount = (TextView) findViewById(R.id.alarm_count_tv);
        linlay1 = (LinearLayout) findViewById(R.id.linlay1);
        linlay2 = (LinearLayout) findViewById(R.id.linlay2);
        linlay3 = (LinearLayout) findViewById(R.id.linlay3);
        linlay4 = (LinearLayout) findViewById(R.id.linlay4);
        linlay5 = (LinearLayout) findViewById(R.id.linlay5);
        linlay6 = (LinearLayout) findViewById(R.id.linlay6);
        updateVersion = (LinearLayout) findViewById(R.id.update_version_lay);
        currentVersionTv = (TextView) findViewById(R.id.about_me_version);
        versionTipsIv = (ImageView) findViewById(R.id.about_me_update_tips);
        userTypeTv = (TextView) findViewById(R.id.user_type);
        versionTipsIv.setVisibility(INVISIBLE);
        currentVersionTv.setText("V " + AppUtil.getVersionName(context));

        tvCache = (TextView) findViewById(R.id.tv_cache);
        clearCacheLayout = (LinearLayout) findViewById(R.id.clear_cache_layout);
        imageRight = (ImageView) findViewById(R.id.right);
        rechargeView = findViewById(R.id.ll_recharge);
        rechargeView.setVisibility(GONE);

        // The "role" preference picks the label: viewer role gets the viewer string, any other
        // value gets the admin string.
        if (SharedPreferencesUtils.getsum(context, "role") == UserUtils.USER_TYPE_VIEWER) {
            userTypeTv.setText(getResources().getString(R.string.user_type_viewer));
        } else {
            userTypeTv.setText(getResources().getString(R.string.admin));
        }
        tuichu = (LinearLayout) findViewById(R.id.tuichu);
        // Created before the requests below, since getueserinfo and the other request methods show
        // it right away.
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.drawable.frame);
        // Shows the count of locally held plant data at once; the queryPlantCount reply overwrites
        // it.
        plantsum_tv.setText(Utils.plantdatas.size() + "");

        initData();
        getueserinfo(false);
        // The cache size read is wrapped in try so a failure there does not stop listener setup
        // and the version check.
        try {
            tvCache.setText(ClearCacheUtils.getTotalCacheSize(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        initListener();
        // Passes false, which checkNewApk only stores in the type field.
        checkNewApk(false);
    }

    /**
     * Sends the three count requests; replies come back in any order, and each is matched in the
     * handler by its own URL hash.
     */
    public void initData() {

        queryPlantCount();
        getWarnningCount();
        Querydevicesize();
    }

    private void initListener() {
        updateVersion.setOnClickListener((View v) ->
        {
            // updateFileUrl is null until checkNewApk finds a newer version, so before that the
            // download screen gets a null extra.
            context.startActivity(new Intent(context, DownloadActivity.class).putExtra(ConstantData.UPDATE_URL, updateFileUrl));
        });
        
        imageRight.setOnClickListener((View v) ->
        {
            // The user ID and name come from the shared Userinfo, so before the account reply
            // arrives they are whatever a fresh Userinfo holds.
            Intent intent1 = new Intent(context, AdmininfoAct.class);
            intent1.putExtra("venderUserInfo", 1);
            intent1.putExtra("userId", userinfo.getId());
            intent1.putExtra("username", userinfo.getName());
            context.startActivity(intent1);

        });
        linlay1.setOnClickListener((View v) ->
        {
            Intent intent1 = new Intent(context, UsersecurityAct.class);
            // Passes the displayed text, which after the account reply carries the "ID:" prefix,
            // not the bare ID.
            intent1.putExtra("userId", idtv.getText().toString());
            intent1.putExtra("username", userName);
            context.startActivity(intent1);
        });
        linlay2.setOnClickListener((View v) ->
        {
            Utils.startActivity(context, SentMessageAct.class);
        });
        linlay3.setOnClickListener((View v) ->
        {
            Utils.startActivity(context, SubadminorAct.class);
        });
        linlay4.setOnClickListener((View v) ->
        {
            Utils.startActivity(context, SkinChangeActivity.class);
        });
        linlay5.setOnClickListener((View v) ->
        {
            Utils.startActivity(context, AboutthisappAct.class);
        });
        linlay6.setOnClickListener((View v) ->
        {
            // Drops taps that Utils.isFastClick reports as too quick, so one tap sends one
            // broadcast.
            if (Utils.isFastClick()) {
                L.e("点击过快，拦截》》》》》》》》》》");
                return;
            }
            // Sends the "HomeActaction" broadcast with quick_login set, the same one
            // openCaptureAct sends.
            Intent intent1 = new Intent("HomeActaction");
            intent1.putExtra("message", "收到广播");
            intent1.putExtra("quick_login", true);
            context.sendBroadcast(intent1);
        });
        tuichu.setOnClickListener((View v) ->
        {
            // The cast needs the context given to initview to be an Activity.
            Activity activity = (Activity) context;
           
            // For a child login it clears the child flag and temp user name, sends an ordered
            // "com.calmeto.childUserClose" broadcast so the child screens close, then finishes the
            // host activity; otherwise LifeCycleUtils handles leaving.
            if (Boolean.valueOf(Utils.isChildLogin))
            {//子帐号登录时，先通知关闭子帐号界面，再结束当前界面
                Intent intent = new Intent("com.calmeto.childUserClose");
                Utils.isChildLogin = false;
                Utils.USER_NAME_TEMP = "";
                activity.sendOrderedBroadcast(intent,null);
                activity.finish();
            }else
            {//直接退出
                LifeCycleUtils.venderPageEndAction((Activity)context);
            }
        });
        rechargeView.setOnClickListener((View v) ->
        {
            Utils.startActivity(context, GPRSRechargeActivity.class);
        });
        clearCacheLayout.setOnClickListener((View v) ->
        {
            // Before Android M storage permission is granted at install, so the cache is cleared
            // at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                clearCache();
            } else {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    clearCache();
                } else {
                    // Without read permission it posts "about_me_request_storage" on EventBus for
                    // a subscriber to handle instead of clearing.
                    EventBus.getDefault().post(new MessageEvent("about_me_request_storage"));
                }
            }
        });
    }

    /**
     * Sends the same quick-login broadcast as the linlay6 row, without the fast-click check.
     */
    public void openCaptureAct()
    {
        Intent intent1 = new Intent("HomeActaction");
        intent1.putExtra("message", "收到广播");
        L.e("数采器扫描》》》》》先：扫描登录aboutmeview");
        intent1.putExtra("quick_login", true);
        context.sendBroadcast(intent1);
    }

    public void clearCache() {
        // "0B" is what getTotalCacheSize returns for an empty cache, so only an exact match skips
        // clearing.
        if (ClearCacheUtils.getTotalCacheSize(context).equals("0B")) {
            CustomToast.shortToast(context, R.string.about_me_clear_cache_no_need);
        } else {
            // The size label is refreshed only on success; when clearAllCache returns false no
            // toast is shown.
            if (ClearCacheUtils.clearAllCache(context)) {
                CustomToast.shortToast(context, R.string.clear_cache_tips_succ);
                tvCache.setText(ClearCacheUtils.getTotalCacheSize(context));
            }

        }
    }

    /**
     * Each request method builds an action string, runs it through Misc.printf2Str and
     * Utils.ownervenderfomaturl, keeps the result in its URL field for the handler, then sends it
     * through NetWorkUtil.
     */
    private void queryPlantCount() {
        String newstrreg = "&action=queryPlantCount";
        String regCode = Misc.printf2Str(newstrreg, "");
        queryPlantCounturl = Utils.ownervenderfomaturl(context, regCode);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantCounturl, false, "数据加载中...");
    }

    /**
     * isShow is handed to NetWorkUtil as its own show flag, apart from the shared dialog shown
     * here.
     */
    public void getueserinfo(boolean isShow) {
        String newstrreg = "&action=queryAccountInfo";
        String regCode = Misc.printf2Str(newstrreg, "");
        getuserurl = Utils.ownervenderfomaturl(context, regCode);
        // showDialogSilently is used so an already showing dialog does not raise an error.
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, getuserurl, isShow, "数据加载中...");
    }

    private void Querydevicesize() {
        String newstrreq = "&action=queryDeviceCount";
        String regCode = Misc.printf2Str(newstrreq, "");
        L.e("dwb", "获取该用过户下所有的设备数");
        Querydevicesizeurl = Utils.ownervenderfomaturl(context, regCode);
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, Querydevicesizeurl, false, "数据加载中...");
    }
    
    /**
     * Asks for the plants' warning count with handle=false; the handler puts the count into
     * alarmCount.
     */
    private void getWarnningCount()
    {
        String warnningCountpat = "&action=queryPlantsWarningCount&handle=false";
        String regCode = Misc.printf2Str(warnningCountpat);
        getWarnningCountUrl = Utils.ownervenderfomaturl(context, regCode);
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler,getWarnningCountUrl, false,
                "数据加载中...");
    }

    /**
     * Shows descStr with only a "later" button that closes the dialog; updateUrl is not used in
     * the dialog.
     */
    private void createNormalDialog(AlertDialog.Builder builder, String updateUrl, String descStr) {
        builder.setMessage(descStr);
        builder.setNeutralButton(context.getString(R.string.updata_later), null);
        builder.show();
    }


    /**
     * Offers patch and normal choices; picking one stores it in updateType and opens the progress
     * dialog before the switch runs.
     */
    private void createPatchDialog(AlertDialog.Builder builder, final String updateUel, final String updatePathUel) {
        builder.setSingleChoiceItems(updateTips, 0, (DialogInterface dialog, int which) ->
        {
            updateType = which;
            showLoadlayout();
            // Only choice 0 starts the download; choice 1 leaves the progress dialog open with
            // nothing running, and the default branch dismisses the list.
            switch (which) {
                case 0:
                    // taskPatch is one AsyncTask instance, and an AsyncTask can run only once, so
                    // a second execute on the same view throws IllegalStateException.
                    taskPatch.execute(updatePathUel);
                    break;
                case 1:
                    break;
                default:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
            }
        });
        // updateType still holds the last choice when the dialog is built, so cancelability
        // follows the earlier pick.
        if (updateType == 0) {
            builder.setCancelable(true);
        }
        builder.show();
    }


    private boolean type = false;

    /**
     * Fetches the update JSON with OkHttp on its own callback, outside the handler; errors are
     * ignored, so a failed check leaves the tip icon as it was.
     */
    public void checkNewApk(boolean type) {
        this.type = type;
        OkHttpUtils.get().url(updateVersionUrl).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // An empty body skips parsing; a body without dat throws on dat.ver below, and the
                // catch keeps the tip hidden.
                if(!TextUtils.isEmpty(response)){            	
                	UpdateVersionBean updateVersionBean = new Gson().fromJson(response,UpdateVersionBean.class);
                	UpdateVersionBean.Dat dat = null;
                	if(updateVersionBean!=null){
                		dat = updateVersionBean.dat;
                	}
                	 String versionName = AppUtil.getVersionName(context);
                	 try {
                         String oldCode[] = versionName.trim().split("\\.");
                         String v[] = dat.ver.trim().split("\\.");
                         // Compares the installed version name with the server's ver; for example
                         // "2.1.0" against "2.2.0" gives ["2","1","0"] and ["2","2","0"], and if
                         // needUpdate says newer, the URL is kept for the update row and the tip
                         // is shown.
                         if (Utils.needUpdate(oldCode, v)) {
                             updateFileUrl = dat.url;
                        	 versionTipsIv.setVisibility(VISIBLE);
        				}
					} catch (Exception e) {
						
						e.printStackTrace();
					}
                }
            }
        });
    }

    /**
     * Builds a non-cancelable progress dialog with the bar and percent text that onProgressUpdate
     * writes into.
     */
    private void showLoadlayout() {
        mbuilder = new AlertDialog.Builder(context);
        mbuilder.setTitle(context.getString(R.string.updataing));
        mbuilder.setIcon(android.R.drawable.ic_dialog_info);
        mbuilder.setCancelable(false);
        LinearLayout loadProgrlay = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_loadapk, null);
        progressBar = (ProgressBar) loadProgrlay.findViewById(R.id.down_pb);
        progressBar.setProgress(0);
        teView = (TextView) loadProgrlay.findViewById(R.id.tv2);
        mbuilder.setView(loadProgrlay);
        // Cancel clears isupdateing so the download loop stops at its next chunk, and cancels the
        // task when the patch type is active.
        mbuilder.setPositiveButton(context.getString(R.string.cancel), (DialogInterface dialog, int which) ->
        {
            isupdateing = false;
            if (updateType == 0) {
                taskPatch.cancel(true);
            }
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        });
        alertDialog = mbuilder.create();
        alertDialog.show();

    }

    private ProgressBar progressBar = null;
    /**
     * One-shot download of the patch: doInBackground streams the file, onProgressUpdate moves the
     * bar, onPostExecute passes the file to PatchUtils.doBsPath.
     */
    @SuppressLint("StaticFieldLeak")
    private AsyncTask<String, Integer, File> taskPatch = new AsyncTask<String, Integer, File>() {

        @Override
        protected File doInBackground(String... params) {
            // Set to true on entry; the cancel button clears it, and both the loop and
            // onPostExecute read it.
            isupdateing = true;
            if (!isCancelled()) {
                publishProgress(0);
            }
            // Prepares an empty target file at the fixed patch path, replacing any earlier patch.
            File UPDATEFILE = setDownLoadFileType(PATCH_APP);
            L.e("Data", "更新包路径" + UPDATEFILE.getAbsolutePath());
            try {
                URL url = new URL(params[0]);
                // Opens one connection for the size and another stream for the data, so the server
                // is hit twice.
                float totalSize = url.openConnection().getContentLength();
                InputStream inputStream = new BufferedInputStream(url.openStream());
                OutputStream outputStream = new FileOutputStream(UPDATEFILE);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // Reads 1 KB chunks until end of stream or until isupdateing turns false.
                while ((count = inputStream.read(data)) != -1) {
                    if (!isupdateing) {
                        break;
                    }
                    total += count;
                    outputStream.write(data, 0, count);
                    // totalSize is a float, so the percentage is a real division; for example 512
                    // bytes of 2048 gives 0.25 times 100, which is 25.
                    publishProgress((int) (total / totalSize * 100));// 更新进度条
                }
                // Returns the file even when the loop stopped early; onPostExecute then uses
                // isupdateing to tell a cancel from a finished download.
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                // Any exception here makes the task return null, so no patch is applied.
                return UPDATEFILE;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(File result) {
            // Closes the progress dialog before checking the result; a task cancelled by the
            // button goes to onCancelled instead, per AsyncTask.
            alertDialog.dismiss();
            // A stopped download leaves the partial file unapplied.
            if (!isupdateing) {
                publishProgress(0);
                return;
            }
            if (result != null) {
                PatchUtils.doBsPath(context, result.getAbsolutePath());
            }
            super.onPostExecute(result);
        }

        // Runs on the main thread with the bar and text from showLoadlayout, so showLoadlayout
        // must run before the task starts.
        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressBar.setProgress(progress[0]);
            teView.setText(progress[0] + "%");
            super.onProgressUpdate(progress);
        }
    };

    /**
     * File type codes for setDownLoadFileType: 0 is the full APK and 1 is the patch.
     */
    private final static int NEW_APP = 0;// 全量更新
    private String updateVersionUrl = "http://app.monitor.example/bin/json/client.json";
    /**
     * Set only by checkNewApk when a newer version is found; the update row passes it to
     * DownloadActivity.
     */
    private String updateFileUrl=null;
    private final static int PATCH_APP = 1;// 补丁更新

    /**
     * Ensures the PatchUtils SD directory exists and returns the target file for the given type; a
     * type other than 0 or 1 leaves the file null.
     */
    private File setDownLoadFileType(int type) {
        String path = PatchUtils.getSdPath();
        File soDir = new File(path);
        if (!soDir.exists()) {
            soDir.mkdirs();
        }
        File UPDATEFILE = null;
        if (type == NEW_APP) {
            UPDATEFILE = new File(soDir, "SmartClient.apk");
        } else if (type == PATCH_APP) {
            UPDATEFILE = new File(soDir, "SmartClient.patch");
        }
        // A missing file is created empty; an existing one is deleted, and the FileOutputStream in
        // the download creates it again, so each download starts from an empty file.
        if (!UPDATEFILE.exists()) {
            try {
                UPDATEFILE.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Deletes the old file and points at the same path again, so the returned File never
            // refers to stale content.
            UPDATEFILE.delete();
            if (type == NEW_APP) {
                UPDATEFILE = new File(soDir, "SmartClient.apk");// 全量升级文件路径
            } else if (type == PATCH_APP) {
                UPDATEFILE = new File(soDir, "SmartClient.patch");// 补丁升级文件路径
            }

        }
        return UPDATEFILE;
    }

}
