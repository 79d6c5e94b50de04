/*
 * Agent personal-center screen that shows the signed-in account, cached plant, device and user
 * counts, and the cache size, and opens related screens from its rows. The account name, ID and
 * photo come from the "childUser" extra, or from a network query whose reply reaches the handler
 * field. EventBus is registered in onCreate and unregistered in onDestroy, and a
 * "updatePhotoVenderTag" event repeats that query. Update checking has two paths: the OkHttp calls
 * only toggle the update tip icon, while updateHandler can open a patch or normal update dialog.
 * Choosing the patch option opens a progress dialog and runs the taskPatch download, whose
 * finished file goes to PatchUtils.
 */
package com.calmeto.smartclient.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.Zxing.CaptureActivity;
import com.calmeto.smartclient.bean.Jingxiaoshangbean;
import com.calmeto.smartclient.bean.MessageEvent;
import com.calmeto.smartclient.custom.CommonDialog;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.eneity.UpdateVersionBean;
import com.calmeto.smartclient.patchutils.PatchUtils;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.AppUtil;
import com.calmeto.smartclient.utils.ClearCacheUtils;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.LifeCycleUtils;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.PermissionPageUtils;
import com.calmeto.smartclient.utils.PermissionUtils;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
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
import java.net.URLConnection;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 代理商个人中心页面
 */

public class AboutVenderadmininfoAct extends BaseActivity {
    private RelativeLayout topLay, leftview;
    private LinearLayout linlay2, linlay1, linlay4, tuichu, linlay5, linlay6;
    private LinearLayout updateVersion;
    private ImageView imgRight, userImg, imageRight;
    private TextView title, usertv, idtv, plantsum_tv, devicesum, yonghusums
            , versionTv
            ;
    private LinearLayout updateVersionLay;
    private ImageView updateTipsIv;
    /**
     * UID from the account query, kept as text; the avatar click reads it when no "childUser" bean
     * was passed.
     */
    private String tempUid;
    private int adminsum, devicesums, devicesize = 0;
    private String plantsum;

    /**
     * Builder for the download progress dialog; showLoadlayout creates a new one each time.
     */
    private AlertDialog.Builder mbuilder = null;

    //下载apk
    private boolean isupdateing = false;
    //下载进度框
    private AlertDialog alertDialog = null;
    //进度条
    private ProgressBar progressBar = null;

    /**
     * Set to true by the update-row click and reset to false by updateHandler on first use, so the
     * update dialog or "no update" toast appears only once per click.
     */
    private boolean checkVersionBool = false;
    /**
     * Forced to false in onCreate before initview, so the update row starts hidden and initview
     * does not call checkNewApk.
     */
    private boolean isShowUpdate = false;

    /**
     * Last argument passed to checkNewApk.
     */
    private boolean type = true;

    /**
     * 获取缓存大小
     */
    @BindView(R.id.tv_cache)
    public TextView tvCache;

    /**
     * Parses a JSON reply whose "dat" object carries ver, desc, url, patchUrl, newApkMd5 and
     * isPatchOpen. If "dat" is missing, optJSONObject returns null and the next call throws into
     * the catch below, leaving the tip icon unchanged.
     */
    Handler updateHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                String json1 = msg.obj.toString();
                JSONObject joo1 = new JSONObject(json1);
                JSONObject dto = joo1.optJSONObject("dat");
                String versionCode = dto.optString("ver");
                String description = dto.optString("desc");
                // The current version comes from the R.string.version resource, not from the
                // package manager as in checkNewApk.
                String oldecode = getResources().getString(R.string.version);
                String welcomeDmsUrl = dto.optString("url");
                // The patch address is patchUrl, then "_", then the current version, so "p" with
                // version "1.2" gives "p_1.2".
                String welcomeBsUrl = dto.optString("patchUrl") + "_" + oldecode;
                apkMdg5Temp = dto.optString("newApkMd5");
                int isOpenPatch = dto.optInt("isPatchOpen");
                // Decoded only when present, because an empty or absent field must leave
                // apkMdg5Temp as the empty string.
                if (!TextUtils.isEmpty(apkMdg5Temp)) {
                    apkMdg5Temp = Misc.base64dec(apkMdg5Temp).toString();
                }
                L.e("dwb", "oldcode" + oldecode + "versionCode:" + versionCode);

                // Both versions are split into dot-separated segments; the dot is escaped because
                // split takes a regular expression.
                if (Utils.needUpdate(oldecode.trim().split("\\."), versionCode.trim().split("\\."))) {
                    updateTipsIv.setVisibility(View.VISIBLE);

                    if (checkVersionBool) {
                        checkVersionBool = false;
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.updata_title));
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        builder.setCancelable(false);

                        // The patch dialog needs isPatchOpen equal to 0 and Utils.patchUpdate to
                        // accept the version pair; any other case gets the full-package dialog.
                        if (isOpenPatch == 0 && Utils.patchUpdate(oldecode.trim().split("\\."), versionCode.trim().split("\\."))) {
                            createPatchDialog(builder, welcomeDmsUrl, welcomeBsUrl);
                        } else {
                            createNormalDialog(builder, welcomeDmsUrl, description);
                        }
                    }
                } else {
                    if (checkVersionBool) {
                        checkVersionBool = false;
                        CustomToast.longToast(context, R.string.no_update);
                    }
                    updateTipsIv.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    private String user, photo;
    Context context;
    private CustomProgressDialog dialog;

    /**
     * Holds the URL of the latest account query; queryAccountInfo sets it before sending, and the
     * handler matches replies by its hash code.
     */
    String queryAccountInfourl = "";
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Only a message whose what equals this URL's hash code is handled, so any other
            // message passes through untouched.
            if (queryAccountInfourl.hashCode() == msg.what) {
                JSONObject json;
                try {
                    json = new JSONObject(msg.obj.toString());
                    String desc = json.optString("desc");
                    // Only a desc of "ERR_NONE" updates the name, ID and photo; any other desc
                    // leaves the views as they were.
                    if (desc.equals("ERR_NONE")) { //查询成功
                        JSONObject jo = json.optJSONObject("dat");
                        int uid = jo.optInt("uid");
                        user = jo.optString("usr");
                        usertv.setText(user);
                        idtv.setText("ID:" + uid);
                        tempUid = "" + uid;
                        photo = jo.optString("photo");
                        // The photo path is also saved under "photoPathVender" so the avatar click
                        // and onResume reuse it; an empty path keeps the current image.
                        if (!TextUtils.isEmpty(photo)) {
                            SharedPreferencesUtils.setData(context, "photoPathVender", photo);
                            Picasso.with(context).load(photo).placeholder(R.drawable.admin).error(R.drawable.admin).fit().into(userImg);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The progress dialog is dismissed in finally, so a failed parse still closes
                    // it.
                    Utils.dimissDialogSilently(dialog);
                }
            }

            return false;
        }
    });

    /**
     * apk、patch两种升级方式
     */
    private String[] updateTips = new String[2];
    /**
     * Index 0 of updateTips is the patch option and index 1 is the normal option; initview fills
     * them, and the switch in createPatchDialog relies on this order.
     */
    private String packageUrl = "";
    String UPDATE_SMART_CLIENT_PACKAGE_NAME = "SmartClientUpdate.apk";
    /**
     * Index of the chosen update option; 0 means patch download, the only kind the cancel button
     * cancels.
     */
    private int updateType = 0;
    private static final int NOTIFICATION_ID = 0x457;

    /**
     * MD5 of the new APK from newApkMd5, after decoding with Misc.base64dec.
     */
    private String apkMdg5Temp;

    /**
     * A single AsyncTask held in a field; Android allows an AsyncTask to execute only once, so
     * this instance can start one download per activity instance.
     */
    @SuppressLint("StaticFieldLeak")
    private AsyncTask<String, Integer, File> taskPatch = new AsyncTask<String, Integer, File>() {

        @Override
        protected File doInBackground(String... params) {
            // The cancel button clears this flag, and the read loop checks it before each chunk.
            isupdateing = true;
            // Flag 1 selects SmartClient.patch in the PatchUtils SD directory; any old file there
            // is deleted first.
            File file = setDownLoadFileType(1);
            try {
                URL url = new URL(params[0]);
                // The connection is opened only to read the content length; the data itself is
                // read through a second stream from url.openStream.
                URLConnection con = url.openConnection();

                // The length is a float so the division below keeps its fraction: 512 bytes of
                // 2048 gives 0.25, published as 25.
                float length = con.getContentLength();
                InputStream is = new BufferedInputStream(url.openStream());
                OutputStream os = new FileOutputStream(file);
                long total = 0;
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    // Leaving early keeps the partial file, but onPostExecute checks the same flag
                    // and does not apply it.
                    if (!isupdateing) {
                        break;
                    }
                    total += len;
                    os.write(buffer, 0, len);
                    int prog = (int) ((total / length) * 100);
                    publishProgress(prog);
                }
                os.flush();
                os.close();
                is.close();
                return file;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // The progress dialog closes before the result is checked, so it closes on success,
            // failure and cancel alike.
            alertDialog.dismiss();
            // file is null when the download failed
            if (!isupdateing || file == null) {
                return;
            }
            // Hands the downloaded patch's absolute path to PatchUtils.doBsPath.
            PatchUtils.doBsPath(context, file.getAbsolutePath());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Values are percentages from doInBackground, shown in both the bar and the text
            // label.
            progressBar.setProgress(values[0]);
            teView.setText(values[0] + "%");
            super.onProgressUpdate(values);
        }
    };

    /**
     * Parcelable "childUser" extra; when present, its user name is shown and the account query is
     * skipped.
     */
    private Jingxiaoshangbean bean;
    private TextView teView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutvenderadmininfo_main);
        // Registered here and unregistered in onDestroy; onEventRefresh receives events while the
        // activity exists.
        EventBus.getDefault().register(this);
        // ButterKnife binds tvCache and the clear-cache click; it must run before initview, which
        // writes the cache size into tvCache.
        ButterKnife.bind(this);
        isShowUpdate = false;
        initview();

    }

    @SuppressLint("SetTextI18n")
    private void initview() {
        context = this;
        leftview = findViewById(R.id.leftview);

        context = this;
        // Progress dialog that the account-query handler dismisses when the reply arrives.
        dialog = new CustomProgressDialog(context,
                (getResources().getString(R.string.wanming)),
                R.drawable.frame);

        userImg = findViewById(R.id.admin_imv);
        linlay1 = findViewById(R.id.linlay1); //用户安全
        linlay2 = findViewById(R.id.linlay2); //发送通知
        linlay4 = findViewById(R.id.linlay4); //主题
        linlay5 = findViewById(R.id.linlay5);//关于
        linlay6 = findViewById(R.id.linlay6);//扫码登录
        topLay = findViewById(R.id.toplay);
        imgRight = findViewById(R.id.right);
        tuichu = findViewById(R.id.tuichu);
        usertv = findViewById(R.id.usertv);
        idtv = findViewById(R.id.idtv);
        title = findViewById(R.id.user_name);
        plantsum_tv = findViewById(R.id.plantsum_tv);
        devicesum = findViewById(R.id.devicesum_tv);
        yonghusums = findViewById(R.id.xinxisum_tv);
        updateVersionLay = findViewById(R.id.update_version_lay);
        versionTv = findViewById(R.id.about_me_version);
        updateTipsIv = findViewById(R.id.about_me_update_tips);
        updateVersionLay.setVisibility(isShowUpdate ? View.VISIBLE : View.GONE);

        // Counts cached in SharedPreferences; both branches below read the same keys and differ
        // only in how missing values are shown.
        int childDeviceCount = SharedPreferencesUtils.getsum(context, "venderDeviceCount");
        int deviceCount = SharedPreferencesUtils.getsum(context, "venderDeviceCount");
        String plantCount = SharedPreferencesUtils.getData(context, "plantsums");
        String plantCount2 = SharedPreferencesUtils.getData(context, "plantsums");
        final int userCount = SharedPreferencesUtils.getsum(context, "PlantOwnerCount");
        bean = getIntent().getParcelableExtra("childUser");

        String versionCode = Utils.getAppMsg(context, 1);
        if (!TextUtils.isEmpty(versionCode)) {
            versionTv.setText("V " + versionCode);
        }
        if (!SharedPreferencesUtils.getSplash(context, "isVenderChildLogin")) {
            // Outside child login, a PlantOwnerCount of -1 shows "0" devices even if
            // venderDeviceCount holds a number, and an empty plant count also shows "0".
            devicesum.setText(userCount == -1 ? "0" : childDeviceCount + "");

            plantsum_tv.setText(TextUtils.isEmpty(plantCount) ? "0" : plantCount);
        } else {
            devicesum.setText(deviceCount + "");

            plantsum_tv.setText(plantCount2);
        }
        // A user count of -1 is shown as 0.
        yonghusums.setText((userCount == -1 ? 0 : userCount) + "");

        // The bean supplies only the name; UID and photo stay unset until the avatar click reads
        // them from the bean.
        if (bean != null) {
            user = bean.getUser();
            usertv.setText(bean.getUser());

        } else {
            //联网获取用户名，ID，图片路径
            queryAccountInfo();


        }
        // If reading the cache size throws, tvCache keeps its layout text.
        try {
            String cache = ClearCacheUtils.getTotalCacheSize(context);
            tvCache.setText(cache);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The labels must be filled before createPatchDialog shows them as choices.
        updateTips[0] = context.getResources().getString(R.string.update_tips_selector_patch);
        updateTips[1] = context.getResources().getString(R.string.update_tips_selector_normal);

        initListener();

        if (isShowUpdate) {
            checkNewApk(false);
        }

    }

    /**
     * Fetches the update JSON with OkHttp and parses it with Gson; the tip icon is only ever made
     * visible here, never hidden, and network errors are ignored.
     */
    public void checkNewApk(boolean type) {
        this.type = type;
        OkHttpUtils
                .get()
                .url("http://app.monitor.example/bin/json/client.json")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!TextUtils.isEmpty(response)) {
                            Gson gson = new Gson();
                            UpdateVersionBean updateVersionBean = gson.fromJson(response, UpdateVersionBean.class);
                            UpdateVersionBean.Dat dat = null;
                            if (updateVersionBean != null) {
                                dat = updateVersionBean.dat;
                            }
                            try {
                                // Compares AppUtil.getVersionName with dat.ver; a null dat or ver
                                // throws into the catch and leaves the icon unchanged.
                                if (Utils.needUpdate(AppUtil.getVersionName(context).trim().split("\\."), dat.ver.trim().split("\\."))) {
                                    updateTipsIv.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
    }

    /**
     * 清除缓存
     */
    @OnClick(R.id.rl_clear_cache)
    public void clearCache() {
        // Below Android M, storage permissions are granted at install, so clearing can run at
        // once; from M on, both read and write must be granted at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            clearCacheAction();
        } else {
            int Read_Flag = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            int Write_Flag = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (Read_Flag == PackageManager.PERMISSION_GRANTED && Write_Flag == PackageManager.PERMISSION_GRANTED) {
                clearCacheAction();
            } else {
                // The request runs through PermissionUtils; on denial, a CommonDialog offers the
                // app's permission settings page, and declining shows a toast.
                PermissionUtils.requestPermission(context, new PermissionUtils.IPermissionListener() {
                    @Override
                    public void permissionGranted() {
                        clearCacheAction();
                    }

                    @Override
                    public void permissionDenied() {
                        new CommonDialog(context, R.style.CommonDialog, context.getString(R.string.permission_camera_scan_login_msg), (dialog, confirm) -> {
                            Utils.dimissDialogSilently(dialog);
                            if (confirm) {
                                new PermissionPageUtils(context).jumpPermissionPage();
                            } else {
                                CustomToast.longToast(context, R.string.permission_camera_scan_login);
                            }
                        }).show();
                    }
                }, context.getString(R.string.permission_external_storage_no_open), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * ClearCacheUtils reports an empty cache as "0B", which shows the "no need" toast; after a
     * successful clear the shown size is read again, and a failed clear shows nothing.
     */
    final void clearCacheAction() {
        if (!ClearCacheUtils.getTotalCacheSize(context).equals("0B")) {
            if (ClearCacheUtils.clearAllCache(context)) {
                CustomToast.shortToast(context, R.string.clear_cache_tips_succ);
                tvCache.setText(ClearCacheUtils.getTotalCacheSize(context));
            }
        } else {
            CustomToast.shortToast(context, R.string.about_me_clear_cache_no_need);
        }
    }

    /**
     * 绑定控件动作
     */
    private void initListener() {
        // Sets checkVersionBool before opening DownloadActivity, so the next message updateHandler
        // handles may show a dialog or toast.
        updateVersionLay.setOnClickListener(v -> {
            checkVersionBool = true;
            Intent intent = new Intent(context, DownloadActivity.class);
            context.startActivity(intent);

        });
        leftview.setOnClickListener(v -> finish());

        // Name, UID and photo come from the bean when one was passed, else from the account-query
        // fields; the photo path is saved to "photoPathVender" before AdmininfoAct opens.
        imgRight.setOnClickListener(v -> {
            String tempUser;
            String tempUid;
            String photopath;
            if (bean != null) {
                tempUser = bean.getUser();
                tempUid = bean.getUid() + "";
                photopath = bean.getPhoto();
            } else {
                tempUser = user;
                // Before the query reply arrives the field is null, and string concatenation turns
                // that into the text "null".
                tempUid = "" + AboutVenderadmininfoAct.this.tempUid;
                photopath = photo;
            }
            SharedPreferencesUtils.setData(context, "photoPathVender", photopath);
            Intent intent = new Intent(context, AdmininfoAct.class);
            intent.putExtra("username", tempUser);
            intent.putExtra("userId", tempUid);
            intent.putExtra("venderUserInfo", 0);
            context.startActivity(intent);

        });
        linlay1.setOnClickListener(v -> {
            Intent intent = new Intent(context, UsersecurityAct.class);
            intent.putExtra("username", user);
            // This passes the whole idtv text, "ID:" prefix included, while the avatar click
            // passes the bare UID.
            intent.putExtra("userId", idtv.getText().toString());
            intent.putExtra("venderUserInfo", 0);
            context.startActivity(intent);

        });

        linlay2.setOnClickListener(v -> {
            Intent intent = new Intent(context, SentMessageAct.class);

            context.startActivity(intent);

        });

        linlay4.setOnClickListener(v -> startActivity(new Intent(this, SkinChangeActivity.class)));
        linlay5.setOnClickListener(v -> {
            Intent intent = new Intent(context, AboutthisappAct.class);
            context.startActivity(intent);


        });

        // Scan login: once camera permission is granted, CaptureActivity starts with request code
        // 1003 and login flags in its bundle, and onActivityResult handles the scanned code.
        linlay6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.requestPermission(context, new PermissionUtils.IPermissionListener() {
                    @Override
                    public void permissionGranted() {

                        Intent intent = new Intent(context, CaptureActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("class", getClass().getName());
                        bundle.putBoolean("login", true);
                        bundle.putBoolean("quick_login", true);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1003);
                    }

                    @Override
                    public void permissionDenied() {
                        new CommonDialog(context, R.style.CommonDialog, getString(R.string.permission_camera_add_collorter_msg), (dialog, confirm) -> {
                            Utils.dimissDialogSilently(dialog);
                            if (confirm) {
                                new PermissionPageUtils(context).jumpPermissionPage();
                            } else {
                                CustomToast.longToast(context, R.string.permission_camera_scan_login);
                            }
                        }).show();
                    }
                }, getString(R.string.no_camera_permission), Manifest.permission.CAMERA);
            }
        });


        // Logging out is delegated to LifeCycleUtils.venderPageEndAction.
        tuichu.setOnClickListener(v -> {
            LifeCycleUtils.venderPageEndAction(AboutVenderadmininfoAct.this);
        });

    }

    /**
     * The URL is stored in queryAccountInfourl before the request is sent, because the handler
     * recognizes the reply by this URL's hash code.
     */
    private void queryAccountInfo() {

        String url = Misc.printf2Str("&action=queryAccountInfo", "");
        queryAccountInfourl = Utils.venderfomaturl(context, url);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryAccountInfourl, false, "电站数据加载中...");
    }

    /**
     * Shows the two update options with the first one checked; tapping any option immediately
     * opens the progress dialog, and only option 0 starts taskPatch with the patch URL.
     */
    private void createPatchDialog(AlertDialog.Builder builder, String welcomeDmsUrl, String welcomeBsUrl) {

        builder.setSingleChoiceItems(updateTips, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateType = which;
                showLoadlayout();
                switch (which) {
                    case 0:
                        taskPatch.execute(welcomeBsUrl);
                        break;
                    case 1:
                        break;
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });
        // updateType is still 0 on the first call, so this overrides the setCancelable(false) set
        // by updateHandler.
        if (updateType == 0) {
            builder.setCancelable(true);
        }

        builder.show();
    }

    /**
     * 下载进度对话框
     */
    private void showLoadlayout() {
        // Builds a new progress dialog each time; its single button clears isupdateing, closes the
        // dialog and cancels taskPatch when the patch option was chosen.
        mbuilder = new AlertDialog.Builder(context);
        mbuilder.setTitle(context.getString(R.string.updataing));
        mbuilder.setIcon(android.R.drawable.ic_dialog_info);
        mbuilder.setCancelable(false);

        LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_loadapk, null);
        progressBar = (ProgressBar) ll.findViewById(R.id.down_pb);
        progressBar.setProgress(0);
        teView = ll.findViewById(R.id.tv2);
        mbuilder.setView(ll);
        mbuilder.setPositiveButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                isupdateing = false;
                alertDialog.dismiss();//关闭提示框
                if (updateType == 0) {
                    taskPatch.cancel(true);
                }
            }
        });
        alertDialog = mbuilder.create();
        alertDialog.show();
    }

    /**
     * Returns SmartClient.apk for flag 0 and SmartClient.patch for flag 1, inside the PatchUtils
     * SD directory, which is created if missing. Only 0 and 1 yield a file. An existing file is
     * deleted and a fresh File object returned; FileOutputStream creates it again on write.
     */
    private File setDownLoadFileType(int patchFlag) {
        String sdPath = PatchUtils.getSdPath();
        File dir = new File(sdPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = null;
        if (patchFlag == 0) {
            file = new File(dir, "SmartClient.apk");
        } else if (patchFlag == 1) {
            file = new File(dir, "SmartClient.patch");
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            file.delete();
            if (patchFlag == 0) {
                file = new File(dir, "SmartClient.apk");
            } else if (patchFlag == 1) {
                file = new File(dir, "SmartClient.patch");
            }
        }
        return file;
    }

    /**
     * Shows the release description with "update now" and "later" buttons; as with any AlertDialog
     * button, both close the dialog.
     */
    private void createNormalDialog(AlertDialog.Builder builder, final String url, String description) {

        builder.setMessage(description);
        builder.setPositiveButton(context.getString(R.string.updata_now), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNeutralButton(context.getString(R.string.updata_later), null);
        builder.show();
    }

    /**
     * Only RESULT_OK replies to request 1003 are handled. The key is the text after the last "=",
     * so "a?k=XYZ" gives "XYZ", and text with no "=" is kept whole. Only a 32-character key opens
     * QRcodeLoginMainActivity, together with the saved "dat" preference.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //处理扫描结果（在界面上显示）
            if (requestCode == 1003) {

                String codeAll = data.getStringExtra("code");
                String code = codeAll.substring(codeAll.lastIndexOf("=") + 1, codeAll.length());
                if (!TextUtils.isEmpty(code) && code.length() == 32) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key", code);
                    bundle.putBoolean("isvenser", true);
                    bundle.putString("dat", SharedPreferencesUtils.getData(context, "dat"));
                    startActivity(QRcodeLoginMainActivity.class, bundle);

                } else {
                    CustomToast.longToast(context, R.string.login_scan_failed);
                }
            }

        }
    }

    /**
     * Opens clazz and attaches the bundle's extras when the bundle is not null.
     */
    public void startActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * After an avatar upload, the "updatePhotoVenderTag" preference reads "true". It is reset to
     * "false" first, so the photo reloads only once, from "photoPathVender".
     */
    @Override
    protected void onResume() {

        super.onResume();
        String userVender = SharedPreferencesUtils.getData(context, "username");
        SharedPreferencesUtils.getData(context, "userId");
        String updatePhotoVender = SharedPreferencesUtils.get(context, "updatePhotoVenderTag");
        if (!(TextUtils.isEmpty(updatePhotoVender)) && Boolean.parseBoolean(updatePhotoVender)) {
            L.e("debug", "头像" + updatePhotoVender);
            SharedPreferencesUtils.setData(context, "updatePhotoVenderTag", "false"); //上传头像后退回来刷新头像

            String photoPathVender = SharedPreferencesUtils.getData(context, "photoPathVender");
            if (userImg == null) {
                ((TextView) userImg.findViewById(R.id.usertv)).setText(userVender);
            }
            // View.findViewById checks the view itself first, so this returns userImg, whose id is
            // admin_imv.
            ImageView view = userImg.findViewById(R.id.admin_imv);
            view.setBackgroundDrawable(null);
            if (!TextUtils.isEmpty(photoPathVender)) {
                // The photo path is kept as the view's tag before Picasso loads it with the admin
                // placeholder.
                view.setTag(photoPathVender);
                Picasso.with(context).load(photoPathVender).placeholder(R.drawable.admin).error(R.drawable.admin).fit().into(view);
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * An EventBus message "updatePhotoVenderTag" repeats the account query, so the name, ID and
     * photo refresh from the server.
     */
    @Subscribe
    public void onEventRefresh(MessageEvent event) {
        if (event.getMessage().equals("updatePhotoVenderTag")) {
            //执行刷新操作
            queryAccountInfo();
        }
    }

    /**
     * Same request as checkNewApk, but a newer version also writes dat.ver into versionTv; betaUrl
     * is only logged, and errors are ignored.
     */
    public void checkUpdate() {
        OkHttpUtils
                .get()
                .url("http://app.monitor.example/bin/json/client.json")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        String betaUrl = null;
                        if (!TextUtils.isEmpty(response)) {
                            Gson gson = new Gson();
                            UpdateVersionBean updateVersionBean = gson.fromJson(response, UpdateVersionBean.class);
                            String url = null;
                            UpdateVersionBean.Dat dat = null;
                            if (updateVersionBean != null) {
                                dat = updateVersionBean.dat;
                                url = dat.url;
                                betaUrl = dat.betaUrl;
                            }
                            L.e("betaUrl:" + betaUrl);

                            if (Utils.needUpdate(AppUtil.getVersionName(context).trim().split("\\."), dat.ver.trim().split("\\."))) {
                                versionTv.setText(dat.ver);
                                updateTipsIv.setVisibility(View.VISIBLE);
                            }


                        }
                    }

                });
    }
}
