/*
 * Shows one plant's details in five tabs chosen from a radio group (info, map, data, devices,
 * alarms) and keeps a status-coloured marker at its location on an AMap view or a Google map,
 * picked from the default locale in onResume. Detail and browse-permission requests go through
 * NetWorkUtil and come back to one shared Handler, which tells replies apart by request-URL hash
 * code and fills the name, address, coordinates and status that tabs and markers read. Broadcasts,
 * EventBus messages and activity results drive back navigation, QR scanning, photo crop and
 * upload, and location edits; onDestroy undoes the registrations.
 */
package com.calmeto.smartclient.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.Marker;
import com.calmeto.smartclient.R;
import com.calmeto.smartclient.Zxing.CaptureActivity;
import com.calmeto.smartclient.bean.MessageEvent;
import com.calmeto.smartclient.constant.ConstantPlant;
import com.calmeto.smartclient.custom.CommonDialog;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.broadcastreceiver.LanguageChangeReceiver;
import com.calmeto.smartclient.thirdsdk.broadcastreceiver.SkinChangeReceiver;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.ui.Plantalarmview;
import com.calmeto.smartclient.ui.Plantdataview;
import com.calmeto.smartclient.ui.Plantdeviceview;
import com.calmeto.smartclient.ui.Plantinfoview;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.PermissionPageUtils;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.SkinManage;
import com.calmeto.smartclient.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

@SuppressWarnings(value = {"unchecked", "deprecation"})
public class PlantInformationAct extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener, OnMapReadyCallback {
    // Request code for the AddPlantAct edit screen; onActivityResult reads the new coordinates and
    // address back under this code.
    private static final int REQUEST_CODE_EDIT = 2;
    private Context context;
    private Activity activity;
    private RelativeLayout back_lay, xiugai_lay, daohang_lay;
    private RadioGroup radiogroup;
    private RadioButton radio1, radio2, radio3, radio4, radio5;
    private Plantinfoview Plantinfoview;
    private Plantdataview Plantdataview;
    private ImageView back, statusIv;
    private MapView mapview;
    private AMap aMap;
    private TextView plantnametv, plantaddresstv;
    private ImageView xiugai;
    private Button daohangbtn;
    // Plant status compared against the ConstantPlant values to pick marker icons; seeded from the
    // SharedPreferences key "status" in initview.
    private int status = 0;
    String addresss = "";
    // Nominal power text handed to the data tab; replaced by "nominal_power" from a successful
    // plant-info reply.
    String room = "0.0";
    // Plant longitude and latitude in degrees; both stay 0.0 until a plant-info reply or an edit
    // result supplies them, so a marker drawn earlier sits at 0,0.
    double lo = 0.0, la = 0.0;
    // Action string the broadcast receiver is registered for; senders must use this action and put
    // a "message" extra.
    private String ACTION = "ACTION";
    private String qid = "";
    private int uid = 0;
    String name = "", money = "";
    // Selected tab: 0 info, 1 map, 2 data, 3 devices, 4 alarms. Starts at 2 to match radio3 being
    // checked in initview.
    private int index = 2;
    // isPush is set when the launching intent carried a non-empty "pushMsg"; isWebMap makes both
    // marker methods return early while the web page map is in use.
    private boolean isPush = false, isWebMap = false;
    private ImageView googleStatusIv, googleXiugai;
    private RelativeLayout googleBackLay;
    private TextView googlePlantnametv;
    private EditText googleMapaddresstv;
    private Button googleDaohangbtn;
    public GoogleMap googleMap;
    private LinearLayout planGoogleMap;
    private LanguageChangeReceiver languageChangeReceiver;
    private SkinChangeReceiver skinReceiver;
    private String plantName;
    private Plantdeviceview Plantdeviceview;
    private Plantalarmview Plantalarmview;
    private LinearLayout Plantmapview;
    // Counts retries of the browse-permission query; the handler retries at most three times.
    private int getPremissionNum = 0;
    // 0 selects AMap and 1 Google Maps; it is assigned only in onResume, so during the first
    // onCreate it still holds 0.
    public int myMapType = 0;
    // Set the first time the data or device tab is shown, so later visits refresh that tab instead
    // of running its initview again.
    private boolean isShowDataView = false;
    private boolean isShowDeviceView = false;
    Marker maker = null;
    // Filled by ButterKnife.bind in onCreate; null before that call.
    @BindView(R.id.plant_info_webview)
    public LinearLayout webviewLayout;
    @BindView(R.id.plant_list_webview)
    public WebView webView;
    private CustomProgressDialog dialog;

    // Dispatches ACTION broadcasts on the "message" extra: "message" finishes the activity,
    // "saomiao" opens the scanner after a camera permission check, "xunze" picks from the gallery
    // and "paizhao" captures from the camera, both cropped with cropOptions into the file from
    // getImageCropUri.
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION)) {
                String message = intent.getStringExtra("message");
                if (message.equals("message")) {
                    backClick();
                } else if (message.equals("saomiao")) {
                    // Runtime permissions exist only from Android 6.0 (API 23), so older devices
                    // open the scanner directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        openCaptureActivity();
                    } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // A denied camera permission is requested under PERMISSION_CAMERA_CODE;
                        // onRequestPermissionsResult opens the scanner once it is granted.
                        checkPermissions(PERMISSION_CAMERA_CODE, new String[]{Manifest.permission.CAMERA});
                    } else {
                        openCaptureActivity();
                    }
                } else if (message.equals("xunze")) {
                    // Each pick gets a fresh timestamped file, so an earlier crop is not
                    // overwritten.
                    imageUri = getImageCropUri();
                    takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
                } else if (message.equals("paizhao")) {
                    imageUri = getImageCropUri();
                    takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions);
                }
            }
        }
    };

    // Order matters: initview binds views and registers receivers, then the Google fragment is
    // asked for its map, mapview.onCreate runs before AMap is used, TakePhoto restores its state,
    // and switchMap(false) finally shows and marks the native map.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plantmain);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // A non-empty "pushMsg" extra marks this launch; the first successful plant-info reply
        // then jumps to the data tab.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("pushMsg")))
            isPush = true;
        // The QQ and WeChat handles are static, so they are created once and reused by later
        // instances of this activity.
        if (mTencent == null)
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        if (api == null)
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        initview();
        initGoogleMap();
        // AMap's MapView must receive the lifecycle calls; onResume, onPause, onSaveInstanceState
        // and onDestroy forward the rest.
        mapview.onCreate(savedInstanceState);
        // Both lines go through getTakePhoto, so the same proxied instance is stored and restored
        // from savedInstanceState.
        takePhoto = getTakePhoto();
        getTakePhoto().onCreate(savedInstanceState);
        // Square crop: aspect 1:1, output 150 by 150 pixels, done with TakePhoto's own cropper.
        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setOutputX(150).setOutputY(150).setWithOwnCrop(true).create();
        // Compression limits: 50 * 1024 = 51200 bytes as the maximum size and 800 as the maximum
        // pixel dimension.
        compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
        takePhoto.onEnableCompress(compressConfig, true);//设置压缩参数并且启用压缩
        switchMap(false);
    }

    // With true it shows the web layout, hides the native container for the current myMapType and
    // loads the page; with false it hides the web layout, shows the native container and draws the
    // marker. Example: myMapType 1 with false shows planGoogleMap and calls addMarkerToGoogleMap.
    private void switchMap(boolean isStartWebMap) {
        webviewLayout.setVisibility(isStartWebMap ? View.VISIBLE : View.GONE);
        if (myMapType == 0) {
            Plantmapview.setVisibility(isStartWebMap ? View.GONE : View.VISIBLE);
        } else {
            planGoogleMap.setVisibility(isStartWebMap ? View.GONE : View.VISIBLE);
        }
        if (isStartWebMap) {
            initWebView();
        } else {
            if (myMapType == 0) {
                initMap();
                addMarkersToMap();
            } else {
                addMarkerToGoogleMap();
            }
        }
    }

    // Static, so one QQ and one WeChat handle are shared across instances; onCreate creates each
    // only while it is null.
    public static IWXAPI api;
    public static Tencent mTencent;


    // Current Google marker; before each redraw it is removed and the map cleared, so only one
    // marker remains.
    public com.google.android.gms.maps.model.Marker gMarker = null;

    // Draws the plant's marker on the Google map at (la, lo) and centres there at zoom 14. An
    // unmatched status keeps the "normal" drawable, whereas the AMap path falls back to
    // "shanliang".
    public void addMarkerToGoogleMap() {
        // Native drawing is skipped while the web map is active.
        if (isWebMap) return;
        if (gMarker != null) {
            gMarker.remove();
            googleMap.clear();
        }
        LatLng mapLat = new LatLng(la, lo);
        MarkerOptions markerOptions = null;
        try {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.normal);
            if (status == ConstantPlant.PLANT_STATUS_ONLINE) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.shanliang);
            } else if (status == ConstantPlant.PLANT_STATUS_ATTENTION) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.attention_plant);
            } else if (status == ConstantPlant.PLANT_STATUS_WARNING) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.warning_plant);
            } else if (status == ConstantPlant.PLANT_STATUS_OFFLINE) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.offline_plant2);
            }
            markerOptions = new MarkerOptions().icon(icon).position(mapLat).draggable(true);
        } catch (Exception e) {

        }
        // googleMap stays null until onMapReady; a call before that throws inside this try and is
        // swallowed, leaving no marker.
        try {
            gMarker = googleMap.addMarker(markerOptions);
            // Zoom is applied before the move, so the camera ends centred on the plant at zoom 14.
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(14));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(mapLat));
        } catch (Exception e) {

        }
    }


    // Registers receiver for ACTION and a LanguageChangeReceiver for locale changes; onDestroy
    // unregisters both.
    private void initBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter(ACTION);
        registerReceiver(receiver, intentFilter);

        languageChangeReceiver = new LanguageChangeReceiver(aMap);
        IntentFilter intentFilter2 = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(languageChangeReceiver, intentFilter2);
    }

    // Reads the plant id, name and uid extras, binds views, registers receivers and listeners,
    // then either loads the tabs directly or first asks the server for browse permission on that
    // uid, whose reply then calls switchView.
    private void initview() {
        context = this;
        activity = this;
        qid = getIntent().getStringExtra("qid");
        plantName = getIntent().getStringExtra("plantName");
        uid = getIntent().getIntExtra("uid", 0);

        status = SharedPreferencesUtils.getsum(context, "status");
        radio3 = (RadioButton) findViewById(R.id.radio3);
        xiugai = (ImageView) findViewById(R.id.xiugai);
        back_lay = (RelativeLayout) findViewById(R.id.back_lay);
        xiugai_lay = (RelativeLayout) findViewById(R.id.xiugai_lay);
        daohang_lay = (RelativeLayout) findViewById(R.id.daohang_lay);
        new SkinManage(activity, true);
        Plantinfoview = (com.calmeto.smartclient.ui.Plantinfoview) findViewById(R.id.Plantinfoview);
        Plantdataview = (com.calmeto.smartclient.ui.Plantdataview) findViewById(R.id.Plantdataview);
        Plantdataview.initpar(context, activity);
        statusIv = (ImageView) findViewById(R.id.status_iv);
        Plantmapview = (LinearLayout) findViewById(R.id.Plantmapview);
        Plantdeviceview = (com.calmeto.smartclient.ui.Plantdeviceview) findViewById(R.id.Plantdeviceview);
        Plantalarmview = (Plantalarmview) findViewById(R.id.Plantalarmview);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        back = (ImageView) findViewById(R.id.back);
        planGoogleMap = (LinearLayout) findViewById(R.id.plan_google_map);
        googleBackLay = (RelativeLayout) findViewById(R.id.google_back_lay);

        googleXiugai = (ImageView) findViewById(R.id.google_xiugai);
        googleStatusIv = (ImageView) findViewById(R.id.google_status_iv);
        googlePlantnametv = (TextView) findViewById(R.id.google_plantnametv);
        googleMapaddresstv = (EditText) findViewById(R.id.google_mapaddresstv);
        googleDaohangbtn = (Button) findViewById(R.id.google_daohangbtn);

        mapview = (MapView) findViewById(R.id.mapView);
        plantnametv = (TextView) findViewById(R.id.plantnametv);
        plantaddresstv = (TextView) findViewById(R.id.mapaddresstv);
        daohangbtn = (Button) findViewById(R.id.daohangbtn);
        Plantmapview.setVisibility(View.GONE);
        dialog = new CustomProgressDialog(this, getResources().getString(R.string.wanming), R.drawable.frame);
        // radio3 is checked before initListener attaches the change listener, so this does not
        // trigger switchView; index already defaults to 2.
        radio3.setChecked(true);
        initBroadcastReceiver();
        initListener();
        // Zero is the getIntExtra default, so a missing "uid" extra also takes this branch.
        if (uid == 0) {
            switchView();
        } else {
            QueryapplyBrowsePermission(uid);
        }
    }

    /**
     * 查询是否拥有该用户的电站浏览权限
     */
    private void QueryapplyBrowsePermission(int uid) {
        // The progress dialog shown here is dismissed in the handler's finally block.
        Utils.showDialogSilently(dialog);
        // The request URL is kept in applyBrowsePermissionurl so the handler can match the reply
        // by its hash code.
        String applyBrowsePermissionparams = Misc.printf2Str("&action=applyBrowsePermission&uid=%s", uid);// 检测是否有电站权限
        applyBrowsePermissionurl = Utils.venderfomaturl(context, applyBrowsePermissionparams);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, applyBrowsePermissionurl, false, "电站数据加载中...");
    }

    // Switches to the native AMap view: clears isWebMap, shows its container, hides Google's, and
    // creates aMap on first use.
    private void initMap() {
        isWebMap = false;
        L.e("Data", "开启高德地图。。。。。。。。。");
        Plantmapview.setVisibility(View.VISIBLE);
        planGoogleMap.setVisibility(View.GONE);
        inits();
        aMap.getUiSettings().setZoomControlsEnabled(false); //隐藏地图上的局部放大缩小按钮
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the data tab's periodic refresh while the activity is not visible; onResume
        // restarts it when index is 2.
        if (Plantdataview != null) Plantdataview.removeCallBack();
    }

    // Both maps' navigation buttons use the shared la and lo, every edit icon goes to xiugaiClick
    // and every back control to backClick.
    private void initListener() {
        daohangbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startNavigation(context, la, lo);
            }
        });
        googleDaohangbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startNavigationToGoogle(context, la, lo);
            }
        });
        xiugai_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xiugaiClick();
            }
        });
        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        });
        googleBackLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        });

        xiugai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xiugaiClick();
            }
        });
        googleXiugai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xiugaiClick();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        });
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The AMap container is hidden first so it is gone for non-map tabs; switchView
                // shows it again for the map tab.
                Plantmapview.setVisibility(View.GONE);
                if (i == R.id.radio1) {
                    index = 0;
                    switchView();
                } else if (i == R.id.radio2) {
                    index = 1;
                    switchView();
                } else if (i == R.id.radio3) {
                    index = 2;
                    switchView();
                } else if (i == R.id.radio4) {
                    index = 3;
                    switchView();
                } else {
                    index = 4;
                    switchView();
                }
            }
        });
    }

    // Hides all five tab views, stops data refresh, requests fresh plant info, then shows and
    // fills the tab for index. The data and device tabs run their full initview once and
    // afterwards only refresh; the alarm tab is reinitialised on every visit.
    private void switchView() {
        Utils.showDialogSilently(dialog);
        Plantinfoview.setVisibility(View.INVISIBLE);
        Plantmapview.setVisibility(View.GONE);
        Plantdataview.setVisibility(View.INVISIBLE);
        Plantdeviceview.setVisibility(View.INVISIBLE);
        Plantalarmview.setVisibility(View.INVISIBLE);
        Plantdataview.removeCallBack();
        // The request is asynchronous, so the tab built below uses the name, room and money
        // current at this moment; on the first call they are still "", "0.0" and "".
        getPlantInfo();
        if (index == 0) {
            Plantinfoview.setVisibility(View.VISIBLE);
            Plantinfoview.initview(qid, context);
        } else if (index == 1) {
            if (myMapType == 0) {
                initMap();
                addMarkersToMap();
                Plantmapview.setVisibility(View.VISIBLE);
                planGoogleMap.setVisibility(View.GONE);
            } else {
                addMarkerToGoogleMap();
                planGoogleMap.setVisibility(View.VISIBLE);
                Plantmapview.setVisibility(View.GONE);
            }

        } else if (index == 2) {
            Plantdataview.setVisibility(View.VISIBLE);
            if (!isShowDataView) {
                isShowDataView = true;
                Plantdataview.initview(qid, room, money, name, context);
            } else {
                Plantdataview.dataInit();
                Plantdataview.startRefresh();
            }
        } else if (index == 3) {
            Plantdeviceview.setVisibility(View.VISIBLE);
            if (!isShowDeviceView) {
                isShowDeviceView = true;
                Plantdeviceview.initView(qid, name, context);
            } else {
                Plantdeviceview.dataInit();
            }

        } else if (index == 4) {
            Plantalarmview.initView(this, qid);
            Plantalarmview.setVisibility(View.VISIBLE);
        }
        // The dialog is dismissed once the tabs are set up, without waiting for the network reply.
        Utils.dimissDialogSilently(dialog);
    }

    // The fragment must be present in the plantmain layout; its map arrives asynchronously in
    // onMapReady, which stores it in googleMap.
    public void initGoogleMap() {
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.plant_map_fragment);
        mapFragment.getMapAsync(this);
        planGoogleMap.setVisibility(View.VISIBLE);
        Plantmapview.setVisibility(View.GONE);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        //获取到GoogleMap对象
        googleMap = map;
    }

    // aMap is taken from mapview only once, with language "zh_cn" when Utils.checkLanguage returns
    // true and "en" otherwise, and the logo bottom margin set to -50; the progress dialog is
    // dismissed on every call.
    private void inits() {
        if (aMap == null) {
            aMap = mapview.getMap();
            if (Utils.checkLanguage()) {
                aMap.setMapLanguage("zh_cn");
            } else {
                aMap.setMapLanguage("en");
            }
            aMap.getUiSettings().setLogoBottomMargin(-50);
        }
        Utils.dimissDialogSilently(dialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Locale.toString gives forms such as "zh_CN" or "en_US"; any string containing "zh_CN"
        // selects AMap (0), everything else Google (1). Example: "en_US" gives 1.
        if (!Locale.getDefault().toString().contains("zh_CN")) {
            myMapType = 1;
        } else {
            myMapType = 0;
        }
        // The isRegistered guard avoids EventBus throwing on a second registration when onResume
        // runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Location permissions are requested on every resume until a denial clears isNeedCheck.
        if (isNeedCheck) {
            checkPermissions(needPermissions);
        }

        if (mapview != null) mapview.onResume();
        if (Plantdeviceview != null) Plantdeviceview.refershListData();
        // When the "flagPlantMsgUpdate" preference is set, the info tab reloads its data.
        if (SharedPreferencesUtils.getSplash(context, "flagPlantMsgUpdate"))
            Plantinfoview.refereshData();
        // On the map tab the plant info is fetched again so the coordinates and address shown are
        // current.
        if (index == 1) {
            getPlantInfo();
        }
        if (Plantdataview != null && index == 2) Plantdataview.startRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapview != null) mapview.onPause();
        L.e("dwbq", "onPause");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both AMap and TakePhoto write into the same Bundle that onCreate later hands back to
        // them.
        mapview.onSaveInstanceState(outState);
        getTakePhoto().onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapview != null) mapview.onDestroy();
        // Pairs with initBroadcastReceiver; the EventBus unregister below pairs with onResume.
        unregisterReceiver(receiver);
        L.e("dwbq", "onDestroy");
        unregisterReceiver(languageChangeReceiver);
        EventBus.getDefault().unregister(this);
        if (Plantdataview != null) Plantdataview.removeCallBack();
    }

    // Draws the AMap marker at (la, lo) and centres there at zoom 14; online and unmatched
    // statuses keep "shanliang". A previous marker is removed and the map cleared first. aMap must
    // already exist, which initMap ensures.
    private void addMarkersToMap() {// 往地图上添加marker
        if (isWebMap) return;
        if (maker != null) {
            maker.remove();
            aMap.clear();
        }
        com.amap.api.maps.model.LatLng mapLat = new com.amap.api.maps.model.LatLng(la, lo);
        com.amap.api.maps.model.MarkerOptions markerOptions = null;
        int drawableId = R.drawable.shanliang;
        if (status != ConstantPlant.PLANT_STATUS_ONLINE) { //在线
            if (status == ConstantPlant.PLANT_STATUS_ATTENTION) {
                drawableId = R.drawable.attention_plant;
            } else if (status == ConstantPlant.PLANT_STATUS_WARNING) {
                drawableId = R.drawable.warning_plant;
            } else if (status == ConstantPlant.PLANT_STATUS_OFFLINE) {
                drawableId = R.drawable.offline_plant2;
            }
        }
        try {
            // The drawable is decoded to a bitmap for AMap; a failure prints its stack trace and
            // leaves markerOptions null.
            markerOptions = new com.amap.api.maps.model.MarkerOptions().icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), drawableId))).position(mapLat).draggable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        maker = aMap.addMarker(markerOptions);
        // Zoom first, then the centre change, ending centred on the plant at zoom 14.
        aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.zoomTo(14));
        aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.changeLatLng(mapLat));
    }

    // Requests only the permissions findDeniedPermissions returns, under code so
    // onRequestPermissionsResult can tell camera requests apart; nothing is requested when that
    // list is empty.
    private void checkPermissions(int code, String... permission) {
        List<String> deniedPermissions = findDeniedPermissions(permission);
        if (null != deniedPermissions && deniedPermissions.size() > 0)
            ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), code);
    }

    // Passes this class name and the plant id to the scanner; its result returns under 1003 in
    // onActivityResult.
    private void openCaptureActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("class", this.getClass().getName());
        bundle.putString("id", qid);
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1003);
    }

    // Builds a path under external storage named by the current time in milliseconds, e.g.
    // /SmartClient/<millis>.jpg, creating the folder if missing; the file itself is not created
    // here.
    private Uri getImageCropUri() {
        File file = new File(Environment.getExternalStorageDirectory(), "/SmartClient/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        return Uri.fromFile(file);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto sees every result first so its pick and crop flows complete; an exception
        // there is logged so the remaining handling still runs.
        try {
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // QQ share result
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; cancelled edits or scans change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT: {
                    // Missing coordinate extras fall back to the current la and lo, so they stay
                    // as they were; the address is replaced even when its extra is absent.
                    la = data.getDoubleExtra("com.calmeto.smartclient.activitys.AddPlantAct.EXTRA_LA", la);
                    lo = data.getDoubleExtra("com.calmeto.smartclient.activitys.AddPlantAct.EXTRA_LO", lo);
                    addresss = data.getStringExtra("com.calmeto.smartclient.activitys.AddPlantAct.EXTRA_ADDRESS");
                    // Redraws the marker on the active map type and bounces it into place.
                    if (myMapType == 0) { //高德
                        plantaddresstv.setText(addresss);
                        addMarkersToMap();
                        jumpPoint(maker);
                    } else {//google
                        googleMapaddresstv.setText(addresss);
                        addMarkerToGoogleMap();
                        googleMapJumpPoint(gMarker);
                    }
                    break;
                }
                case 1003://二维码扫描返回
                    // The scanned code is trimmed when non-empty and passed with the plant id to
                    // AddcollectAct.
                    String barcode = data.getStringExtra("code");
                    if (!TextUtils.isEmpty(barcode)) {
                        barcode = barcode.trim();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("code", barcode);
                    bundle.putString("id", qid);
                    startActivity(AddcollectAct.class, bundle);
                    break;
            }
        }
    }

    // Launches cls with the optional extras; a null bundle launches without extras.
    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    // Drops the AMap marker onto its position: it starts 100 screen pixels above, and every 16 ms
    // its position is blended toward the real one along a BounceInterpolator curve over 3000 ms.
    // Example: at 0 ms t is 0, so it sits at the raised point; once t reaches 1.0 it sits on the
    // target and no further frame is posted. A null marker returns at once.
    public void jumpPoint(final Marker marker) {
        if (marker == null) return;
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();
        final com.amap.api.maps.model.LatLng markerLatlng = marker.getPosition();
        Point startPoint = proj.toScreenLocation(markerLatlng);
        startPoint.offset(0, -100);
        final com.amap.api.maps.model.LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 3000;
        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // t of 1 gives the marker's real position and t of 0 the raised start; the dips of
                // the bounce curve below 1 lift the marker again before it settles.
                double lng = t * markerLatlng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * markerLatlng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new com.amap.api.maps.model.LatLng(lat, lng));
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
        Utils.dimissDialogSilently(dialog);
    }

    // Same drop animation for the Google marker, using googleMap's projection, so googleMap must
    // already be set.
    public void googleMapJumpPoint(final com.google.android.gms.maps.model.Marker marker) {
        if (marker == null) return;
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        com.google.android.gms.maps.Projection proj = googleMap.getProjection();
        final LatLng markerLatlng = marker.getPosition();
        Point startPoint = proj.toScreenLocation(markerLatlng);
        startPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 3000;
        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * markerLatlng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * markerLatlng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
        Utils.dimissDialogSilently(dialog);
    }

    // All three callbacks are empty, so QQ share results passed in by onActivityResult change
    // nothing.
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onError(UiError e) {
        }
    };

    @Override
    protected void onRestart() {
        // When the info tab is showing it reloads its plant info before super.onRestart.
        if (index == 0)
            Plantinfoview.getinplantinfo(context);
        super.onRestart();
    }

    // The URL is saved in getPlantInfoUrl so the handler can match the reply by its hash code.
    private void getPlantInfo() {
        String params = Misc.printf2Str("&action=queryPlantInfo&plantid=%s", qid);// 获取电站详细信息
        getPlantInfoUrl = Utils.ownervenderfomaturl(context, params);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, getPlantInfoUrl, false, "数据加载中...");
    }

    String getPlantInfoUrl = "";
    // Retry counter for plant-info replies that fail to process; at most four retries.
    private int loadingIndex = 0;

    // Main-thread handler for NetWorkUtil replies; msg.what is compared with each stored request
    // URL's hashCode and msg.obj holds the response text.
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        @SuppressLint("ResourceType")
        public void handleMessage(Message msg) {
            // Browse-permission reply: on "ERR_NONE" the token, secret and whole "dat" object are
            // saved to SharedPreferences before the tabs load; another desc or a parse exception
            // retries while getPremissionNum is below 3, and after three retries a desc failure
            // shows the server's error text.
            if (msg.what == applyBrowsePermissionurl.hashCode()) {
                try {
                    JSONObject object = new JSONObject(msg.obj.toString());
                    if (object.optString("desc").equals("ERR_NONE")) {
                        {// 保存登录信息
                            SharedPreferencesUtils.setData(context, "token", object.optJSONObject("dat").optString("token"));
                            SharedPreferencesUtils.setData(context, "secret", object.optJSONObject("dat").optString("secret"));
                            SharedPreferencesUtils.setData(context, "dat", object.optString("dat").toString());
                        }
                        switchView();
                    } else {
                        if (getPremissionNum < 3) {
                            getPremissionNum++;
                            QueryapplyBrowsePermission(uid);
                        } else {
                            CustomToast.longToast(context, Utils.getErrMsg(context, object));
                        }
                    }

                } catch (Exception e) {
                    if (getPremissionNum < 3) {
                        getPremissionNum++;
                        QueryapplyBrowsePermission(uid);
                    }
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }
                // switchView runs after every permission reply, whatever its outcome.
                switchView();
            } else if (msg.what == getPlantInfoUrl.hashCode()) {
                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        JSONObject data = obj.optJSONObject("dat");
                        JSONObject profitobj = data.optJSONObject("profit");
                        JSONObject addressobj = data.optJSONObject("address");
                        room = data.optString("nominal_power");
                        // An empty "lon" or "lat" keeps the previous value; non-empty ones are
                        // parsed as float and stored in the double fields.
                        if (!TextUtils.isEmpty(addressobj.optString("lon")))
                            lo = Float.parseFloat(addressobj.optString("lon"));
                        if (!TextUtils.isEmpty(addressobj.optString("lat")))
                            la = Float.parseFloat(addressobj.optString("lat"));
                        if (myMapType == 0) {
                            setPlantStatus(statusIv, data.optInt("status", 0));
                        } else {
                            setPlantStatus(googleStatusIv, data.optInt("status", 0));
                        }
                        addresss = addressobj.optString("address");
                        money = profitobj.optString("currency");
                        SharedPreferencesUtils.setData(context, "CURRENCY", money);
                        name = data.optString("name");
                        if (myMapType == 0) {
                            plantnametv.setText(name);
                            plantaddresstv.setText(addresss);
                        } else {
                            googlePlantnametv.setText(name);
                            googleMapaddresstv.setText(addresss);
                        }
                        // Only the first successful reply after a push launch forces the data tab;
                        // clearing isPush stops later replies from doing it again.
                        if (isPush) {////只有推送过来，默认跳到数据页面
                            isPush = false;
                            radiogroup.check(R.id.radio3);
                            Plantdataview.initview(qid, room, money, name, context);
                            Plantinfoview.setVisibility(View.INVISIBLE);
                            Plantmapview.setVisibility(View.INVISIBLE);
                            planGoogleMap.setVisibility(View.INVISIBLE);
                            Plantdataview.setVisibility(View.VISIBLE);
                            Plantdeviceview.setVisibility(View.INVISIBLE);
                            Plantalarmview.setVisibility(View.INVISIBLE);
                        }
                        // Set by the "plant_address_refersh_action" event; once set, each later
                        // successful reply redraws the marker on the active map.
                        if (isPlantAddressChangeFlag) { //地址修改了
                            if (myMapType == 0) {
                                addMarkersToMap();
                            } else {
                                addMarkerToGoogleMap();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadingIndex < 4) {
                        loadingIndex++;
                        getPlantInfo();
                    }
                }

            }
        }
    };

    // Opens AddPlantAct in "modify" mode with the plant id and current address; its result arrives
    // under REQUEST_CODE_EDIT.
    private void xiugaiClick() {
        Intent intent = new Intent(this, AddPlantAct.class);
        intent.putExtra("com.calmeto.smartclient.activitys.AddPlantAct.EXTRA_PID", qid);
        intent.putExtra("com.calmeto.smartclient.activitys.AddPlantAct.EXTRA_OP_PLANT", "modify");
        intent.putExtra("address", addresss);
        startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    private void backClick() {
        finish();
    }

    // A null view or a status matching none of the four constants leaves the image unchanged.
    private void setPlantStatus(ImageView statusIv, int status) {
        if (statusIv == null) return;
        if (status == ConstantPlant.PLANT_STATUS_ONLINE)
            statusIv.setImageResource(R.drawable.shanliang);
        else if (status == ConstantPlant.PLANT_STATUS_OFFLINE)
            statusIv.setImageResource(R.drawable.offline_plant2);
        else if (status == ConstantPlant.PLANT_STATUS_ATTENTION)
            statusIv.setImageResource(R.drawable.attention_plant);
        else if (status == ConstantPlant.PLANT_STATUS_WARNING)
            statusIv.setImageResource(R.drawable.warning_plant);
    }

    // Separate codes let onRequestPermissionsResult tell the camera request (1214) from the
    // location request (0).
    private int PERMISSION_CAMERA_CODE = 1214;
    private static final int PERMISSON_REQUESTCODE = 0;
    // URL of the latest browse-permission request, matched against msg.what in the handler.
    String applyBrowsePermissionurl = "";
    private CompressConfig compressConfig;
    private CropOptions cropOptions;
    private Uri imageUri;
    private File tempFile = null;
    //动态获取权限
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    // Cleared after a location permission denial so onResume stops asking.
    private boolean isNeedCheck = true;

    // Location variant: denied permissions are requested under PERMISSON_REQUESTCODE.
    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     *
     * @param permissions
     * @return
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        // A permission is listed when it is not granted or when Android says a rationale should be
        // shown; an empty input gives an empty list.
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     *
     * @param grantResults
     * @return
     */
    private boolean verifyPermissions(int[] grantResults) {
        // Returns false at the first non-granted entry; an empty array returns true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // A location denial shows a toast and stops further checks; a camera denial offers a dialog
    // that opens the system permission page on confirm or shows a toast otherwise, while a grant
    // opens the scanner. Every result then goes to TakePhoto's PermissionManager so a pick waiting
    // in invokeParam can continue.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                CustomToast.longToast(context, R.string.permission_install);
                isNeedCheck = false;
            }
        } else if (requestCode == PERMISSION_CAMERA_CODE) {//拍摄的权限
            if (!verifyPermissions(grantResults)) {
                CommonDialog dialog = new CommonDialog(context, R.style.CommonDialog, getString(R.string.permission_camera_add_collorter_msg), (dialogInterface, confirm) -> {
                    Utils.dimissDialogSilently(dialogInterface);
                    if (confirm) {
                        new PermissionPageUtils(context).jumpPermissionPage();
                    } else {
                        CustomToast.longToast(context, R.string.permission_camera_add_collorter);
                    }
                });
                dialog.show();
            } else {
                openCaptureActivity();
            }
        }
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    // EventBus subscriber dispatching on the message text; "plant_address_refersh_action" only
    // sets a flag, which the next plant-info reply acts on, and "add_pic_close_dialog" dismisses
    // the progress dialog.
    @Subscribe
    public void onEventRefreshDevice(MessageEvent event) {
        if (event.getMessage().equals("coll_refersh")) {//添加采集器刷新列表
            if (Plantdeviceview != null) Plantdeviceview.refershCollList();
        } else if (event.getMessage().equals("flagPlantMsgUpdate")) {//刷新电站用电量\收益\时长 此方法在dataview里面使用
            if (Plantdataview != null) Plantdataview.setPlantMsg(event.getData());
        } else if (event.getMessage().equals("ratePower")) {//功率转化了，需要重新刷新用电量/收益
            if (Plantdataview != null) {
                Plantdataview.getPlantInfo();
                Plantdataview.gettodaypower();
            }
        } else if (event.getMessage().equals("plant_address_refersh_action")) {
            isPlantAddressChangeFlag = true;
        } else if (event.getMessage().equals("add_pic_close_dialog")) {
            Utils.dimissDialogSilently(dialog);
        }
    }


    private boolean isPlantAddressChangeFlag = false;
    private String pageName = "PlantInfo";
    private TakePhoto takePhoto;
    private WebSettings webSettings;
    private InvokeParam invokeParam;

    // Lazily wraps a TakePhotoImpl in the proxy from TakePhotoInvocationHandler, so each TakePhoto
    // operation first passes through invoke for a permission check; later calls return the same
    // instance.
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    // Takes the result's original path and, when Utils.checkAccountNoPermission returns true,
    // shows the progress dialog and hands the file to the info tab's uploadImg.
    @Override
    public void takeSuccess(TResult result) {
        String compressPath = result.getImage().getOriginalPath();
        L.e("takephoto》》》》" + compressPath);
        tempFile = new File(compressPath);
        if (Utils.checkAccountNoPermission(context)) {
            Utils.showDialogSilently(dialog);
            Plantinfoview.uploadImg(tempFile.getAbsolutePath());
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        CustomToast.shortToast(context, msg);
    }

    // Called by the proxy before a TakePhoto operation; a WAIT result means a permission request
    // is pending, so invokeParam is kept for onRequestPermissionsResult to resume.
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void takeCancel() {

    }

    // Turns on JavaScript, DOM storage, geolocation, wide viewport and overview mode, loads the
    // bundled page and exposes an AndroidToJs object to the page under the name "Location".
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @SuppressWarnings("deprecation")
    private void initWebView() {
        webView.onResume();
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setFocusable(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);//滑动
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webView.loadUrl("file:///android_asset/" + pageName + ".html");
        webView.addJavascriptInterface(new AndroidToJs(), "Location");
        webView.setWebViewClient(webViewClient);
    }

    // Every navigated URL is loaded into this same WebView.
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }
    };

    // Bridge object the page's script reaches as "Location".
    private class AndroidToJs {
        //定义js需要调用的方法
        //被js调用的方法必须加入@JavascriptInterface注解
        @JavascriptInterface
        public void openAddPlantActivity() {
            // Opens the edit screen like xiugaiClick, but with startActivity, so no
            // REQUEST_CODE_EDIT result comes back.
            Intent intent = new Intent(context, AddPlantAct.class);
            intent.putExtra("com.calmeto.smartclient.activitys.AddPlantAct.EXTRA_PID", qid);
            intent.putExtra("com.calmeto.smartclient.activitys.AddPlantAct.EXTRA_OP_PLANT", "modify");
            intent.putExtra("address", addresss);
            context.startActivity(intent);
        }

        /**
         * Starts navigation to the given coordinates through Utils.startNavigation.
         */
        public void openMap(double lat, double lon) {
            Utils.startNavigation(context, lat, lon);
        }
    }
}
