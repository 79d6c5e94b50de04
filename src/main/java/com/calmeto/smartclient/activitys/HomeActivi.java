/*
 * Home screen with four tabs in a radio group: overview, plant list, plant map and about-me.
 * switchView hides every tab view and then shows the one picked by index. Plants are fetched 50
 * per page through NetWorkUtil into plantinfohandler and appended to plantdata until page *
 * pagesize reaches the reported total. The plants are then drawn as markers on an AMap or a Google
 * map, chosen in each onResume from the default locale. On the map tab, simplaedatarun steps the
 * field x through plantdata every five seconds, refreshes the info card and asks handler2 to
 * bounce the matching marker; broadcasts, EventBus events and permission results start QR
 * scanning, reload plants or clear cache.
 */
package com.calmeto.smartclient.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.calmeto.smartclient.R;
import com.calmeto.smartclient.Zxing.CaptureActivity;
import com.calmeto.smartclient.bean.MessageEvent;
import com.calmeto.smartclient.bean.Venderplant;
import com.calmeto.smartclient.constant.ConstantAction;
import com.calmeto.smartclient.constant.ConstantPlant;
import com.calmeto.smartclient.custom.CommonDialog;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.broadcastreceiver.LanguageChangeReceiver;
import com.calmeto.smartclient.thirdsdk.broadcastreceiver.SkinChangeReceiver;
import com.calmeto.smartclient.thirdsdk.push.AppManager;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.Aboutmeview;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.ui.Mainfar;
import com.calmeto.smartclient.ui.Plantlistview;
import com.calmeto.smartclient.utils.DeviceUtils;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.LocationUtils;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.PermissionPageUtils;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.SkinManage;
import com.calmeto.smartclient.utils.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLngBounds;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that owns the tab views, both map widgets, the plant list and paging counters, and
 * every handler and runnable that works on them; all of them run on the main thread.
 */
public class HomeActivi extends BaseActivity implements OnMapReadyCallback {
    /**
     * Request code used by onStart's permission check; onRequestPermissionsResult only shows a
     * toast when this request is refused.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    private static final String TAG = "map";
    public static List<String> ids = new ArrayList<String>();
    private TextView plantname, address;
    private ImageView plantiv, status, daohang;
    private View googleMapLayout;
    private RadioGroup radioGroup;
    private LinearLayout mapLayout1;
    private RadioButton radio1, radio2, radio3, radio4;
    private static final String LOCAL_ACTIVITY_NAME = "com.calmeto.smartclient.activitys.HomeActivi";
    private Context context;
    private Mainfar mainfar;
    /**
     * Selected tab, 0 to 3, in radio-button order; switchView and onResume branch on it.
     */
    private int index = 0;
    private int mapindex;
    private boolean isfirst;

    /**
     * Intent action the dynamic receiver listens for; onBackPressed broadcasts the same literal
     * with message "finish", so the two must stay equal.
     */
    private String action = "HomeActaction";
    private Plantlistview plantlistview;
    String addresss = "";
    /**
     * Longitude and latitude of the plant now shown in the info card, written by setsimpledata (0
     * when the stored string is empty) and read by the navigation buttons and marker redraws.
     */
    float lo = 0;
    float la = 0;
    int listsimplepowersize = 0;
    private RelativeLayout sateview;
    /**
     * Plants gathered across every fetched page; markers are added in this order, so an index into
     * markerlist or googleMarker is also an index here, which the marker click listener relies on.
     */
    private List<Venderplant> plantdata = new ArrayList<Venderplant>();
    /**
     * Flag stored by checkNewApk and passed on to the network request.
     */
    private boolean type = false;
    /**
     * Base name of the bundled HTML page that initWebView loads from the asset folder.
     */
    private String pageName = "PlantList";
    private ImageView googleStatusIv, googleDaohang, googlePlantiv;
    /**
     * Set by the plant-address refresh event; the next selection of the map tab consumes it and
     * reloads plants from page 0.
     */
    private boolean isRefreshMap = false;
    private TextView googlePlantname, googleAddress;
    private RelativeLayout mapLayout;
    /**
     * Set when the version check finds a newer build; selecting tab four then reapplies the saved
     * skin and clears it.
     */
    private boolean isCheckUpdateFlag = false;
    private boolean isZh = false;
    /**
     * Each tab array holds one drawable per skin, in the same order as skinName, so a stored skin
     * number 0 to 3 picks the matching icon.
     */
    int[] tab1 = {R.drawable.tab_overview_selector_default, R.drawable.tab_overview_selector_orangered,
            R.drawable.tab_overview_selector_green, R.drawable.tab_overview_selector_tibetanblue};//概览
    int[] tab2 = {R.drawable.tab_details_selector_default, R.drawable.tab_details_selector_orangered,
            R.drawable.tab_details_selector_green, R.drawable.tab_details_selector_tibetanblue}; //详情
    int[] tab3 = {R.drawable.tab_equipment_selector_default, R.drawable.tab_equipment_selector_orangered,
            R.drawable.tab_equipment_selector_green, R.drawable.tab_equipment_selector_tibetanblue};//设备
    int[] tab4 = {R.drawable.tab_log_selector_default, R.drawable.tab_log_selector_orangered,
            R.drawable.tab_log_selector_green, R.drawable.tab_log_selector_tibetanblue};//更多

    private boolean isPermissionRequest = false;
    /**
     * When false, the map-switch button and the web view are both hidden in initview.
     */
    boolean isMapDebug = false;
    private Aboutmeview aboutmeview;

    private boolean isShowUpdate = false;
    /**
     * Map engine in use; onResume recomputes it from the locale, so the starting value only
     * matters before the first resume.
     */
    public int myMapType = MAP_TYPE_FOR_AMAP;
    public static final int MAP_TYPE_FOR_AMAP = 0;//显示高德地图
    public static final int MAP_TYPE_FOR_GOOGLEMAP = 1;//显示谷歌地图

    /**
     * True while the web view page replaces the native map, toggled by switchMap.
     */
    private boolean mapType=false;
    /**
     * Skin names indexed by the number stored under "skinData" or "venderSkinData".
     */
    private String[] skinName = {"default", "orangered", "green", "tibetanblue"};
    @BindView(R.id.switch_map_btn)
    public Button switchMapBtn;
    @BindView(R.id.address_layout)
    public RelativeLayout addressLayout;
    @BindView(R.id.title_layout)
    public LinearLayout titleLayout;
    @BindView(R.id.webView)
    public WebView webView;

    RxPermissions rxPermissions;
    private EditText queryplant_ed;
    private EditText searchPlantEt;

    /**
     * Order matters here: initview obtains aMap and mapview, broadcastRegister hands aMap to the
     * language receiver, and mapview.onCreate can only run once initview has assigned mapview.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("103020", "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_main);
        // Registered here; onResume registers again only if something has removed it, and
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        context = HomeActivi.this;
        ButterKnife.bind(this);
        SkinManager.getInstance().register(this);
        isShowUpdate = false;
        rxPermissions = new RxPermissions(this);

        // Starts the asynchronous Google map load; googleMap stays null until onMapReady, and
        // Google marker code checks that before drawing.
        initGoogleMap();
        initview();
        broadcastRegister();
        isZh = Utils.checkLanguageZh();
        mapview.onCreate(savedInstanceState);
        // For child logins the tab icons follow the vendor skin number; if it fails to parse (for
        // example an empty string), i stays 0 and the default icons are used. The stored value
        // must be 0 to 3 to index the four-entry arrays.
        String deter = SharedPreferencesUtils.get(context, "venderSkinData");
        if (Utils.isChildLogin) {
            int i = 0;
            try {
                i = Integer.parseInt(deter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setTextImage(tab1[i], 0);
            setTextImage(tab2[i], 1);
            setTextImage(tab3[i], 2);
            setTextImage(tab4[i], 3);
        }

        if (isShowUpdate) {
            checkNewApk(type);
        }
    }

    public void initGoogleMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_fragment);
        mapFragment.getMapAsync(this);
    }

    private SkinChangeReceiver skinReceiver;
    private LanguageChangeReceiver languageChangeReceiver;

    /**
     * Registers three receivers, all of which onDestroy unregisters. The language receiver gets
     * the aMap reference that exists at this moment, which is why this call follows initview.
     */
    private void broadcastRegister() {
        IntentFilter dynamic_filter = new IntentFilter();
        dynamic_filter.addAction(action);
        registerReceiver(receiver, dynamic_filter);

        IntentFilter filter = new IntentFilter("com.calmeto.skinChange");
        skinReceiver = new SkinChangeReceiver(this);
        registerReceiver(skinReceiver, filter);

        languageChangeReceiver = new LanguageChangeReceiver(aMap);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(languageChangeReceiver, intentFilter);
    }

    /**
     * Finds every view, wires listeners, prepares the AMap, shows the overview tab and starts
     * loading page 0 of the plants.
     */
    private void initview() {
        dialog = new CustomProgressDialog(this, getString(R.string.wanming), R.drawable.frame);

        // Clears any stored photo path.
        SharedPreferencesUtils.setData(context, "photoPath", null);
        L.e("dwb", "iscanback:" + iscanback);
        mapview = (MapView) findViewById(R.id.mapView);
        mapLayout1 = (LinearLayout) findViewById(R.id.map_layout1);
        googleMapLayout = findViewById(R.id.google_map_layout);
        plantiv = (ImageView) findViewById(R.id.plantiv);
        daohang = (ImageView) findViewById(R.id.daohang);
        status = (ImageView) findViewById(R.id.status_iv);
        plantname = (TextView) findViewById(R.id.plantname);
        address = (TextView) findViewById(R.id.address);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);
        radio3 = (RadioButton) findViewById(R.id.radio3);
        radio4 = (RadioButton) findViewById(R.id.radio4);
        // mapLayout here and sateview below both resolve R.id.coort3, so they are one view:
        // switchView hides it through one field and shows it through the other.
        mapLayout = (RelativeLayout) findViewById(R.id.coort3);
        mapLayout.setVisibility(View.GONE);

        new SkinManage(this);
        // Checking the first button at start matches index 0, so the overview tab is the initial
        // view.
        radio1.setChecked(true);
        mainfar = (Mainfar) findViewById(R.id.coort1);
        queryplant_ed = (EditText) findViewById(R.id.queryplant_ed);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        searchPlantEt = (EditText) findViewById(R.id.map_plant_et);
        addbtn = (ImageButton) findViewById(R.id.addpbtn);
        googleAddpbtn = (ImageButton) findViewById(R.id.google_addpbtn);
        googleStatusIv = (ImageView) findViewById(R.id.google_status_iv);
        googlePlantname = (TextView) findViewById(R.id.google_plantname);
        googleAddress = (TextView) findViewById(R.id.google_address);
        googleDaohang = (ImageView) findViewById(R.id.google_daohang);
        googlePlantiv = (ImageView) findViewById(R.id.google_plantiv);
        // initListener uses addbtn, googleAddpbtn, daohang, googleDaohang, radioGroup and
        // searchPlantEt, so it must run after they are found.
        initListener();
        plantlistview = (Plantlistview) findViewById(R.id.coort2);
        sateview = (RelativeLayout) findViewById(R.id.coort3);
        aboutmeview = (Aboutmeview) findViewById(R.id.coort4);


        // setMap obtains aMap before switchView and the plant load, since both the marker runnable
        // and the language receiver use it.
        setMap();
        mainfar.setVisibility(View.VISIBLE);
        sateview.setVisibility(View.GONE);
        Log.i("103020", "initview: initview");
        switchView();
        // The phone-binding check is only started when Utils.checkLanguage holds.
        if (Utils.checkLanguage()) {
            queryUserBindPhoneStatus();
        }
        // The shared plant list is emptied here because the load below appends all of plantdata to
        // it once the last page arrives.
        Utils.plantdatas.clear();
        // -1 means "use the page field", which is 0 at this point, so the first request asks for
        // page 0.
        Queryplantinfobyindex(-1);
        SharedPreferencesUtils.setData(context, "mainfar", null);
        switchMapBtn.setVisibility(isMapDebug?View.VISIBLE:View.GONE);
        webView.setVisibility(isMapDebug?View.VISIBLE:View.GONE);
    }

    /**
     * Toggles between the bundled web page and the native AMap: showing the web view hides the
     * address and title bars, and switching back re-runs inits (a no-op when aMap already exists)
     * and turns zoom controls off again.
     */
    @OnClick(R.id.switch_map_btn)
    public void switchMap(View v){
        if(!mapType){
            mapType=true;
            webView.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            initWebView();
        }else{
            mapType=false;
            webView.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            inits();
            aMap.getUiSettings().setZoomControlsEnabled(false);
        }
    }
    /**
     * Requests the version file; handler recognises the reply by comparing msg.what with the
     * hashCode of the same URL literal, so both copies must stay identical.
     */
    public void checkNewApk(boolean type) {
        this.type = type;
        String url = "http://app.solar-portal.example/bin/json/client.json";
        NetWorkUtil.getInstance().startMultiHttpRequestNoCheckToken(context, handler, url, type, "");
    }

    /**
     * All listeners run on the main thread and share plantdata, page, x and the two handlers with
     * the rest of the activity.
     */
    private void initListener() {
        addbtn.setOnClickListener(v -> {
            startActivity(new Intent(HomeActivi.this, AddPlantAct.class));
        });

        googleAddpbtn.setOnClickListener(v -> {
            startActivity(new Intent(HomeActivi.this, AddPlantAct.class));
        });

        // Navigation targets la and lo, so it goes to whichever plant the carousel or search last
        // put in the card.
        daohang.setOnClickListener(v -> {
            Utils.startNavigation(context, la, lo);
        });

        googleDaohang.setOnClickListener(v -> {
            Utils.startNavigationToGoogle(context, la, lo);
        });

        // Tabs 0, 1 and 3 cancel the carousel runnable; only the map tab starts it.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radio1) {
                index = 0;
                switchView();
                handler.removeCallbacks(simplaedatarun);
            }
            if (checkedId == R.id.radio2) {
                index = 1;
                switchView();
                handler.removeCallbacks(simplaedatarun);
            }

            if (checkedId == R.id.radio3) {
                // Only the container for the current engine is shown; the other stays GONE.
                if (myMapType == MAP_TYPE_FOR_AMAP) {//中文环境 高德地图
                    mapLayout1.setVisibility(View.VISIBLE);
                    googleMapLayout.setVisibility(View.GONE);
                } else if (myMapType == MAP_TYPE_FOR_GOOGLEMAP) {//英文环境 谷歌地图
                    mapLayout1.setVisibility(View.GONE);
                    googleMapLayout.setVisibility(View.VISIBLE);
                }
                index = 2;
                switchView();

                // After a refresh event the list is rebuilt from scratch: clear plants, reset page
                // and fetch page 0; returning here skips posting the carousel.
                if (isRefreshMap) {
                    isRefreshMap = false;
                    if (plantdata != null) {
                        plantdata.clear();
                    }
                    page = 0;
                    Queryplantinfobyindex(0);
                    return;
                } else {
                    // page is advanced first and then compared with the total. Example: total 120,
                    // size 50. The first load leaves page at 3 (150 >= 120); tapping the tab makes
                    // it 4 (200 >= 120), so markers are rebuilt from the data already held. Had
                    // the first load stopped early, the next page would be requested instead.
                    page++;
                    //总电站信息数量是否大于当前已拿到的数量
                    if (page * pagesize < plantall) {
                        Queryplantinfobyindex(-1);
                        L.e("dwb", "分页查询电站信息");
                    } else {
                        // Puts the first plant in the card, then draws markers; on AMap the
                        // runnable is posted so it runs after this listener returns.
                        setdata();
                        Utils.plantdatas.addAll(plantdata);
                        if (myMapType == MAP_TYPE_FOR_AMAP) {//中文环境 高德地图
                            aMap.moveCamera(CameraUpdateFactory.zoomTo(3));
                            handler.post(runableMarker);
                        } else if (myMapType == MAP_TYPE_FOR_GOOGLEMAP) {//英文环境 谷歌地图
                            // Errors while moving the Google camera or adding markers are caught
                            // and ignored here; when googleMap is still null the call throws and
                            // ends up in this catch.
                            try {
                                googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(3));
                                addGoogleMapMarker();
                            } catch (Exception e) {

                            }
                        }
                    }
                }
                // The carousel starts three seconds after the map tab is chosen, then repeats
                // itself every five seconds.
                handler.postDelayed(simplaedatarun, 3000);
            }

            if (checkedId == R.id.radio4) {
                index = 3;
                // When an update was detected, the saved skin (number 0 to 3, default 0 when
                // empty) is reapplied once before the flag is cleared.
                if (isCheckUpdateFlag) {
                    String deter = SharedPreferencesUtils.get(context, "skinData");
                    int i = 0;
                    if (!TextUtils.isEmpty(deter)) {
                        i = Integer.parseInt(deter);
                    }
                    SkinManager.getInstance().changeSkin(skinName[i]);
                }
                isCheckUpdateFlag = false;
                switchView();
                handler.removeCallbacks(simplaedatarun);
            }
        });

        // Search on the map tab: on the keyboard search action every plant whose name contains the
        // text updates the card, so the last match in plantdata order is what stays shown.
        searchPlantEt.setOnEditorActionListener((v, actionId, event) -> {
            L.e("map 测试》》》》软键盘确定");
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //点击搜索按钮
                String key = searchPlantEt.getText().toString();
                // A non-empty search stops the carousel so the match is not overwritten; clearing
                // the text and searching again restarts it after three seconds.
                if (!TextUtils.isEmpty(key)) {//搜索非空
                    for (int i = 0; i < plantdata.size(); i++) {
                        Venderplant plantdatas = plantdata.get(i);
                        String plantname = plantdatas.getName();
                        if (!TextUtils.isEmpty(plantname) && plantname.contains(key)) {
                            if (!TextUtils.isEmpty(plantdatas.getLat()) && !TextUtils.isEmpty(plantdatas.getLon()))
                                new LatLng(Float.parseFloat(plantdatas.getLat()), Float.parseFloat(plantdatas.getLon()));
                            setsimpledata(i);
                            this.plantname.setText(plantname);
                            address.setText(plantdatas.getAddress());
                            setPlantStatus(status, plantdatas.getStatus());
                        }
                    }
                    handler.removeCallbacks(simplaedatarun);
                } else {
                    handler.postDelayed(simplaedatarun, 3000);
                }
                // Returning true consumes the search action; any other editor action falls through
                // to default handling.
                return true;
            }
            return false;
        });
    }

    /**
     * Hides all four tab views, stops the overview view's callbacks, then reinitialises and shows
     * only the view for index; the overview tab also restarts its refresh.
     */
    private void switchView() {
        mainfar.setVisibility(View.INVISIBLE);
        plantlistview.setVisibility(View.INVISIBLE);
        mapLayout.setVisibility(View.GONE);
        sateview.setVisibility(View.GONE);
        aboutmeview.setVisibility(View.INVISIBLE);
        mainfar.remocallback();
        if (index == 0) {
            mainfar.initview(context);
            mainfar.initData();
            mainfar.setVisibility(View.VISIBLE);
            mainfar.startRefresh();
        } else if (index == 1) {
            plantlistview.initview(context);
            plantlistview.setVisibility(View.VISIBLE);
        } else if (index == 2) {
            mapLayout.setVisibility(View.GONE);
            sateview.setVisibility(View.VISIBLE);
            // The map search bar is kept invisible whenever the map tab opens.
            searchLayout.setVisibility(View.INVISIBLE);
        } else if (index == 3) {
            aboutmeview.initview(context);
            aboutmeview.setVisibility(View.VISIBLE);
        }
    }

    private boolean isMapInitFlag = false;

    private int page = 0;
    private int pagesize = 50;
    private int plantall = 0;

    /**
     * The guard makes setMap do its work only on its first call.
     */
    private void setMap() {
        if (isMapInitFlag) {
            return;
        }
        isMapInitFlag = true;
        inits();
        mapLayout1.setVisibility(View.VISIBLE);
        aMap.getUiSettings().setZoomControlsEnabled(false);
    }

    String Queryplantinfobyindexurl = "";

    /**
     * pageindex -1 uses the current page field, any other value is sent as is. Example: after a
     * refresh page is reset to 0 and Queryplantinfobyindex(0) asks for page 0 with pagesize 50.
     */
    private void Queryplantinfobyindex(int pageindex) {
        int userPageIndex = page;
        if (pageindex == -1) {
            userPageIndex = page;
        } else {
            userPageIndex = pageindex;
        }
        String params = Misc.printf2Str("&action=queryPlants&page=%s&pagesize=%s", userPageIndex, pagesize);

        Queryplantinfobyindexurl = Utils.ownervenderfomaturl(context, params);

        // The reply is delivered to plantinfohandler, which parses it and schedules the next page
        // itself.
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, plantinfohandler, Queryplantinfobyindexurl, false, "电站数据加载中...");
    }


    /**
     * Parses one page of plants and drives the paging loop: while page * pagesize is below total
     * it requests the next page, otherwise it fills the card and draws markers.
     */
    @SuppressLint("HandlerLeak")
    Handler plantinfohandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject json = new JSONObject(msg.obj.toString());
                String desc = json.optString("desc");
                if (desc.equals("ERR_NONE")) {
                    JSONObject dat = json.optJSONObject("dat");
                    // The total from every reply overwrites plantall, so the paging stop condition
                    // follows the latest count from the server.
                    plantall = dat.optInt("total");
                    JSONArray plant = dat.optJSONArray("plant");
                    for (int i = 0; i < plant.length(); i++) {
                        Venderplant plantdatas = new Venderplant();
                        JSONObject plantobj = plant.optJSONObject(i);
                        plantdatas.setPid(plantobj.optInt("pid"));
                        plantdatas.setUid(plantobj.optInt("uid"));
                        plantdatas.setName(plantobj.optString("name"));
                        plantdatas.setStatus(plantobj.optInt("status"));
                        plantdatas.setNominalPower(plantobj.optString("nominalPower"));
                        plantdatas.setDesignCompany(plantobj.optString("designCompany"));
                        plantdatas.setPicBig(plantobj.optString("picBig"));
                        plantdatas.setPicSmall(plantobj.optString("picSmall"));
                        plantdatas.setInstall(plantobj.optString("install"));
                        // Without an address object the plant keeps an empty address and empty
                        // coordinate strings; marker code later treats empty coordinates as 0.
                        JSONObject adressobj = plantobj.optJSONObject("address");
                        String adressdata = "";
                        if (adressobj != null) {
                            if (!TextUtils.isEmpty(adressobj.optString("address"))) {
                                adressdata += adressobj.optString("address");
                            }
                        }

                        plantdatas.setAddress(adressdata);
                        plantdatas.setLon(adressobj != null ? adressobj.optString("lon") : "");
                        plantdatas.setLat(adressobj != null ? adressobj.optString("lat") : "");
                        // A plant without a profit object throws here; the outer catch then drops
                        // the rest of this page and the paging step, and the finally block still
                        // closes the dialog.
                        JSONObject prof = plantobj.optJSONObject("profit");
                        plantdatas.setUnitProfit(prof.optString("unitProfit"));
                        plantdatas.setCo2(prof.optString("co2"));
                        plantdatas.setSo2(prof.optString("so2"));
                        plantdatas.setCoal(prof.optString("coal"));
                        plantdata.add(plantdatas);
                    }
                }

                // page advances even when desc is not ERR_NONE, so a failed page is not fetched
                // again by this loop.
                page++;
                //总电站信息数量是否大于当前已拿到的数量
                if (page * pagesize < plantall) {
                    Queryplantinfobyindex(page);
                    L.e("dwb", "分页查询电站信息");
                } else {
                    setdata();
                    Utils.plantdatas.addAll(plantdata);
                    if (myMapType == MAP_TYPE_FOR_AMAP) {//中文环境 高德地图
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(3));
                        handler.post(runableMarker);
                    } else if (myMapType == MAP_TYPE_FOR_GOOGLEMAP) {//英文环境 谷歌地图
                        // If the Google map has not finished loading, the markers are not drawn
                        // here.
                        if (googleMap == null) {
                            return;
                        }
                        try {
                            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(3));
                            addGoogleMapMarker();
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every reply, success or exception, so the loading dialog shown by the
                // request is closed.
                Utils.dimissDialogSilently(dialog);
            }
        }
    };

    /**
     * Shows the first plant in the info card; does nothing when no plants were loaded.
     */
    private void setdata() {
        setsimpledata(0);
    }

    private AMap aMap;

    private MapView mapview;
    private ImageButton addbtn, googleAddpbtn;
    private LinearLayout searchLayout;
    CustomProgressDialog dialog;

    /**
     * Obtains the AMap once, sets its label language from Utils.checkLanguage, and attaches the
     * marker click listener. If getMap throws, aMap stays null and the method returns without
     * setup, so callers must tolerate a null map.
     */
    private void inits() {
        if (aMap == null) {
            try {
                aMap = mapview.getMap();
                if (Utils.checkLanguage()) {
                    aMap.setMapLanguage("zh_cn");
                } else {
                    aMap.setMapLanguage("en");
                }
            } catch (Exception e) {
                L.e("Data", "getMap()获取失败，so库加载失败");
                e.printStackTrace();
            }
            if (aMap == null) {
                return;
            }
            aMap.getUiSettings().setLogoBottomMargin(-50);
            aMap.setOnMarkerClickListener(markerClickListener);
        }
    }

    /**
     * Chooses the map engine on each resume: a locale string containing "zh_CN" selects AMap,
     * anything else (for example "en_US" or "zh_TW") selects Google. The rest, including
     * mapview.onResume, runs only while this activity is reported as foreground.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        Log.i("103020", "onResume: ");
        if (!Locale.getDefault().toString().contains("zh_CN")) {
            myMapType = MAP_TYPE_FOR_GOOGLEMAP;//英文环境 谷歌地图
        } else {
            myMapType = MAP_TYPE_FOR_AMAP;//中文环境 高德地图
        }

        if (!DeviceUtils.isForeground(context, "com.calmeto.smartclient.activitys.HomeActivi")) {
            return;
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Refreshes only the tab that is visible, so returning from another screen shows current
        // data.
        if (index == 0) {
            mainfar.initData();
        } else if (index == 1) {
            if (plantlistview != null) plantlistview.refershListData();
        } else if (index == 3) {
            aboutmeview.initData();
        }
        if (mapview != null) {
            mapview.onResume();
        }
        if (mainfar != null && index == 1) {
            mainfar.startRefresh();
        }
    }

    /**
     * Asks again on every start for whichever permissions in needPermissions are still missing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        checkPermissions(needPermissions);
    }

    /**
     * 检查权限
     *
     * @param permission
     */
    private void checkPermissions(String... permission) {
        // Requests only the permissions that findDeniedPermissions returns, under request code 0;
        // nothing happens when that list is empty.
        List<String> needRequestPermissonList = findDeniedPermissions(permission);
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        }
    }

    /**
     * 检查权限
     *
     * @param permission
     */
    private void checkPermissions(int request, String... permission) {
        // Same as the method above but with a caller-given request code, so
        // onRequestPermissionsResult can tell camera (123) and storage (124) requests apart.
        List<String> needRequestPermissonList = findDeniedPermissions(permission);
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    request);
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     *
     * @param permissions
     * @return
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        // A permission is listed when it is not granted or when the system says a rationale should
        // be shown.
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
     * 检查授权结果是否全部通过
     */
    private boolean verifyPermissions(int[] grantResults) {
        // Returns false at the first non-granted result; an empty results array counts as all
        // granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Routes results by request code. A granted camera request opens the scanner with the intent
     * saved by the receiver; a granted storage request clears the about-me cache; refusals show a
     * dialog that can open the app's permission page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                CustomToast.longToast(context, R.string.permission_install);
                isPermissionRequest = false;
            }
        } else if (requestCode == PERMISSION_CAMERA_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                new CommonDialog(context, R.style.CommonDialog, getString(R.string.permission_camera_scan_login_msg), (dialog, confirm) -> {
                    Utils.dimissDialogSilently(dialog);
                    if (confirm) {
                        new PermissionPageUtils(context).jumpPermissionPage();
                    } else {
                        CustomToast.longToast(context, R.string.permission_camera_scan_login);
                    }
                }).show();
            } else {
                openCaptureActivity(intentPermission);
            }
        } else if (requestCode == PERMISSION_EXTROLAR_STORAGE_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                new CommonDialog(context, R.style.CommonDialog, context.getString(R.string.permission_external_storage_no_open), (dialog, confirm) -> {
                    Utils.dimissDialogSilently(dialog);
                    if (confirm) {
                        new PermissionPageUtils(context).jumpPermissionPage();
                    } else {
                        CustomToast.longToast(context, R.string.permission_no_read_write);
                    }
                }).show();
            } else {
                if (aboutmeview != null) aboutmeview.clearCache();
            }
        }
    }

    /**
     * Google-map counterpart of addMarkersToMap: if the map is not ready it re-requests it and
     * returns; otherwise it centres on la/lo at zoom 13, adds a marker per plant, fits the camera
     * to them and restarts the carousel after three seconds.
     */
    private void addMarkerToGoogleMap() {
        if (googleMap == null) {
            initGoogleMap();
            return;
        }
        if (googleMap != null) {
            googleMap.clear();
        }
        try {
            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(13));
            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new com.google.android.gms.maps.model.LatLng(la, lo)));
            addGoogleMapMarker();
        } catch (Exception e) {
        }
        if (googleMarker != null) {
            googleMarker.clear();
        }
        for (int i = 0; i < plantdata.size(); i++) {
            // Empty coordinate strings make parseDouble throw here; when this method is reached
            // from handler2 that exception is caught there.
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(Double.parseDouble(plantdata.get(i).getLat()), Double.parseDouble(plantdata.get(i).getLon()));
            BitmapDescriptor bitmapDescriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.normal);
            Venderplant plantdatas = plantdata.get(i);
            // Plants whose status matches none of the four constants keep the default icon.
            if (plantdatas.getStatus() == ConstantPlant.PLANT_STATUS_ONLINE) {
                bitmapDescriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.normal);
            } else if (plantdatas.getStatus() == ConstantPlant.PLANT_STATUS_OFFLINE) {
                bitmapDescriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.offline_plant2);
            } else if (plantdatas.getStatus() == ConstantPlant.PLANT_STATUS_ATTENTION) {
                bitmapDescriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.attention_plant);
            } else if (plantdatas.getStatus() == ConstantPlant.PLANT_STATUS_WARNING) {
                bitmapDescriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.warning_plant);
            }

            com.google.android.gms.maps.model.MarkerOptions markerOption = new com.google.android.gms.maps.model.MarkerOptions()
                    .icon(bitmapDescriptor)
                    .title(plantdatas.getName())
                    .snippet(plantdatas.getAddress())
                    .position(latLng)
                    .draggable(true);
            com.google.android.gms.maps.model.Marker marker = googleMap.addMarker(markerOption);
            marker.setDraggable(false);
            googleMarker.add(marker);
        }
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        for (int i = 0; i < googleMarker.size(); i++) {
            boundsBuilder.include(googleMarker.get(i).getPosition());
        }

        if (googleMap != null) {
            // The camera is animated to the box around every marker, with 280 pixels of padding.
            googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 280));
        }
        handler.postDelayed(simplaedatarun, 3000);
    }

    /**
     * Redraws every AMap marker: creates aMap first if needed (and returns), clears the map,
     * centres on the card plant at zoom 13, adds one marker per plant in plantdata order, fits the
     * camera with 280 px padding and restarts the carousel after three seconds.
     */
    private void addMarkersToMap() {
        if (aMap == null) {
            inits();
            return;
        }
        aMap.clear();
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(la, lo)));

        if (markerlist != null) {
            markerlist.clear();
        }
        for (int i = 0; i < plantdata.size(); i++) {
            LatLng latLng = new LatLng(Double.parseDouble(plantdata.get(i).getLat()), Double.parseDouble(plantdata.get(i).getLon()));
            int a = R.drawable.dianzhan;
            Venderplant plantdatas = plantdata.get(i);
            if (plantdatas.getStatus() == ConstantPlant.PLANT_STATUS_ONLINE) {
                a = R.drawable.dianzhan;
            } else if (plantdatas.getStatus() == ConstantPlant.PLANT_STATUS_OFFLINE) {
                a = R.drawable.offline_plant2;
            } else if (plantdatas.getStatus() == ConstantPlant.PLANT_STATUS_ATTENTION) {
                a = R.drawable.attention_plant;
            } else if (plantdatas.getStatus() == ConstantPlant.PLANT_STATUS_WARNING) {
                a = R.drawable.warning_plant;
            }
            MarkerOptions markerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(BitmapFactory.decodeResource(getResources(), a)))
                    .title(plantdatas.getName())
                    .snippet(plantdatas.getAddress())
                    .position(latLng)
                    .draggable(true);
            // maker ends up holding the marker of the last plant.
            maker = aMap.addMarker(markerOption);
            maker.setDraggable(false);
            markerlist.add(maker);
        }
        com.amap.api.maps.model.LatLngBounds.Builder boundsBuilder = new com.amap.api.maps.model.LatLngBounds.Builder();
        for (int i = 0; i < markerlist.size(); i++) {
            boundsBuilder.include(markerlist.get(i).getPosition());
        }
        if (aMap != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 280));
        }
        handler.postDelayed(simplaedatarun, 3000);
    }

    /**
     * Pauses the AMap view and closes progress dialogs owned by the three tab views while the
     * screen is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("103020", "onPause: ");
        if (mapview != null) {
            mapview.onPause();
        }
        if (mainfar != null) mainfar.destroyDialog();
        if (plantlistview != null) plantlistview.destroyDialog();
        if (aboutmeview != null) aboutmeview.destroyDialog();

        L.e("dwbq", "onPause");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The AMap view keeps its own state, so the bundle is forwarded to it.
        super.onSaveInstanceState(outState);
        if (mapview != null) {
            mapview.onSaveInstanceState(outState);
        }
    }

    /**
     * Undoes onCreate's registrations: EventBus, the three receivers, the pending carousel and
     * marker runnables on handler, the overview callbacks and the AMap view, then drops the
     * progress dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("103020", "onDestroy: ");
        EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
        L.e("dwbq", "onDestroy");
        unregisterReceiver(skinReceiver);
        unregisterReceiver(languageChangeReceiver);

        if (handler != null && simplaedatarun != null) {
            handler.removeCallbacks(simplaedatarun);
        }
        if (handler != null) {
            if (runableMarker != null) handler.removeCallbacks(runableMarker);
        }
        if (mainfar != null) {
            mainfar.remocallback();
        }
        if (mapview != null) {
            mapview.onDestroy();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Bounces the marker at index x on whichever map is active; when x is past the list size, all
     * markers are rebuilt instead, which also reposts the carousel. An empty marker list does
     * nothing.
     */
    @SuppressLint("HandlerLeak")
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (myMapType == MAP_TYPE_FOR_AMAP) {//中文环境 高德地图
                if (markerlist.size() != 0) {
                    try {
                        if (x <= markerlist.size()) {
                            jumpPoint(markerlist.get(x));//跳点
                        } else {
                            addMarkersToMap();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (myMapType == MAP_TYPE_FOR_GOOGLEMAP) {//英文环境 谷歌地图
                if (googleMarker.size() !=0) {
                    try {
                        if (x <= googleMarker.size()) {
                            jumpGooglePoint(googleMarker.get(x));
                        } else {
                            addMarkerToGoogleMap();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Carousel position shared by simplaedatarun, which advances it, and handler2, which animates
     * the marker at that index.
     */
    int x = 0;
    int y = 0;
    Marker maker = null;
    int warringindex = 0;
    int warsize = 0;

    /**
     * 自选视图刷新
     */
    Runnable simplaedatarun = new Runnable() {
        // Carousel step: advance x, wrap to 0 past the end, show that plant and bounce its marker,
        // then run again in five seconds. Example with 3 plants from x = 0: cards show 1, 2, 0, 1
        // and so on. Every postDelayed adds a separate pending run, and removeCallbacks removes
        // all of them.
        @Override
        public void run() {
            Utils.dimissDialogSilently(dialog);
            x++;
            if (x < plantdata.size()) {
                setsimpledata(x);
            } else {
                x = 0;
                setsimpledata(x);
            }

            handler2.sendEmptyMessage(0);
            handler.postDelayed(this, 5000);
            L.e("dwb", "开始刷新单个数据了");
        }
    };

    /**
     * Handles the "HomeActaction" broadcast: message "finish" closes this activity; any other
     * message opens the QR scanner, first requesting the camera permission on Android 6 and later
     * when it is missing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("CheckResult")
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                CustomToast.longToast(context, R.string.Intent_error);
                return;
            }
            String action_string = intent.getAction();
            L.e("收到广播》》》》》》》》》》》》，action:" + action);
            if (action.equals(action_string)) {
                String message = intent.getStringExtra("message");
                if (message.equals("finish")) {
                    finish();
                    return;
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    openCaptureActivity(intent);
                } else {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The broadcast intent is kept so onRequestPermissionsResult can open the
                        // scanner with the same extras once the camera is granted.
                        intentPermission = intent;
                        checkPermissions(PERMISSION_CAMERA_REQUESTCODE, Manifest.permission.CAMERA);
                    } else {
                        openCaptureActivity(intent);
                    }
                }
            }
        }
    };
    /**
     * Intent waiting on the camera permission result; replaced by each broadcast that has to ask.
     */
    Intent intentPermission = null;
    private int PERMISSION_EXTROLAR_STORAGE_REQUESTCODE = 124;
    private int PERMISSION_CAMERA_REQUESTCODE = 123;

    /**
     * AMap markers in plantdata order, rebuilt by runableMarker and addMarkersToMap; googleMarker
     * holds the Google markers the same way.
     */
    private List<Marker> markerlist = new ArrayList<Marker>();
    private List<com.google.android.gms.maps.model.Marker> googleMarker = new ArrayList<com.google.android.gms.maps.model.Marker>();

    Runnable runableMarker = new Runnable() {
        // Clears and redraws all AMap markers on the main thread. The camera first moves to the
        // first plant at zoom 7 if it has coordinates; empty coordinates become 0.
        @Override
        public void run() {
            if (markerlist != null) {
                markerlist.clear();
                aMap.clear();
            }
            for (int i = 0; i < plantdata.size(); i++) {
                if (i == 0 && !TextUtils.isEmpty(plantdata.get(0).getLat()) && !TextUtils.isEmpty(plantdata.get(0).getLon())) {
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(7));
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Float.parseFloat(plantdata.get(0).getLat()), Float.parseFloat(plantdata.get(0).getLon()))));
                }
                Venderplant plantdatas = plantdata.get(i);
                String lat, lon;
                lat = "";
                lon = "";
                float laf, loa;
                laf = 0;
                loa = 0;
                if (!TextUtils.isEmpty(plantdatas.getLat())) {
                    lat = plantdatas.getLat();
                    laf = Float.parseFloat(lat);
                }
                if (!TextUtils.isEmpty(plantdatas.getLon())) {
                    lon = plantdatas.getLon();
                    loa = Float.parseFloat(lon);
                }
                float latfloat = laf;
                float lonfloat = loa;

                // Valid latitudes lie within ±90, so a latitude above 100 that is also larger than
                // the longitude is treated as swapped. Example: lat "113.2", lon "23.1" gives
                // latfloat 23.1 and lonfloat 113.2.
                if (latfloat > 100 && latfloat > lonfloat) {
                    latfloat = loa;
                    lonfloat = laf;
                }
                LatLng latLng = new LatLng(0, 0);
                // If building the position throws, the marker falls back to 0,0.
                try {
                    latLng = new LatLng(latfloat, lonfloat);
                } catch (Exception e) {
                    latLng = new LatLng(0, 0);
                }
                // Online plants use the normal icon here, while addMarkersToMap and setPlantStatus
                // use the dianzhan drawable for the same status.
                int a = R.drawable.dianzhan;
                if (plantdatas.getStatus() == ConstantPlant.PLANT_STATUS_ONLINE) {
                    a = R.drawable.normal;
                } else if (plantdatas.getStatus() == ConstantPlant.PLANT_STATUS_OFFLINE) {
                    a = R.drawable.offline_plant2;
                } else if (plantdatas.getStatus() == ConstantPlant.PLANT_STATUS_ATTENTION) {
                    a = R.drawable.attention_plant;
                } else if (plantdatas.getStatus() == ConstantPlant.PLANT_STATUS_WARNING) {
                    a = R.drawable.warning_plant;
                }
                MarkerOptions markerOption = null;
                try {
                    markerOption = new MarkerOptions()
                            .icon(BitmapDescriptorFactory
                                    .fromBitmap(BitmapFactory.decodeResource(getResources(), a)))
                            .title(plantdatas.getName())
                            .snippet(plantdatas.getAddress())
                            .position(latLng)
                            .draggable(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Marker marker = aMap.addMarker(markerOption);
                marker.setDraggable(false);
                markerlist.add(marker);
            }
            L.e("地图标注数量统计：" + markerlist.size());
        }
    };

    Thread thread = new Thread(runableMarker);

    /**
     * 默认是显示marker的标题和内容
     */
    private boolean isMarkerShow = true;

    /**
     * One isMarkerShow flag serves every marker, so successive clicks alternate between showing
     * and hiding an info window whatever marker is tapped. The plant is found by title; with
     * duplicate names the first match supplies the status, and with no match the status stays
     * online.
     */
    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            if (isMarkerShow) {
                isMarkerShow = false;
                marker.showInfoWindow();
            } else {
                isMarkerShow = true;
                marker.hideInfoWindow();
            }

            int status = ConstantPlant.PLANT_STATUS_ONLINE;
            for (int i = 0; i < markerlist.size(); i++) {
                if (marker.getTitle().equals(markerlist.get(i).getTitle())) {
                    Venderplant plantdatas = plantdata.get(i);
                    status = plantdatas.getStatus();
                    break;
                }
            }

            setPlantStatus(HomeActivi.this.status, status);
            plantname.setText(marker.getTitle());
            address.setText(marker.getSnippet());

            // Returning true consumes the click, so the map's default click handling is skipped.
            return true;
        }

    };

    /**
     * Bounce animation: the start point is 100 pixels above the marker on screen, and each frame
     * places the marker at t * target + (1 - t) * start, where t is BounceInterpolator's value for
     * elapsed / 3000 ms. At t = 0 it sits at the raised point, at t = 1 on its real spot; frames
     * repeat every 16 ms while t is below 1.0.
     */
    public void jumpPoint(final Marker marker) {
        L.e("jump .......................");
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Projection proj = aMap.getProjection();
        final LatLng markerLatlng = marker.getPosition();
        final Point markerPoint = proj.toScreenLocation(markerLatlng);
        markerPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(markerPoint);
        L.e("map loaction>>>>>" + markerLatlng.toString());
        final long duration = 3000;
        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * markerLatlng.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * markerLatlng.latitude + (1 - t)
                        * startLatLng.latitude;
                try {
                    marker.setPosition(new LatLng(lat, lng));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });

    }

    /**
     * Same bounce as jumpPoint, using the Google map's projection and marker types; it needs
     * googleMap to be non-null.
     */
    public void jumpGooglePoint(final com.google.android.gms.maps.model.Marker marker) {
        L.e("jump .......................");
        final android.os.Handler handler = new android.os.Handler();
        final long start = SystemClock.uptimeMillis();
        final com.google.android.gms.maps.Projection proj = googleMap.getProjection();
        final com.google.android.gms.maps.model.LatLng markerLatlng = marker.getPosition();
        final android.graphics.Point markerPoint = proj.toScreenLocation(markerLatlng);
        markerPoint.offset(0, -100);
        final com.google.android.gms.maps.model.LatLng startLatLng = proj.fromScreenLocation(markerPoint);
        L.e("map loaction>>>>>" + markerLatlng.toString());
        final long duration = 3000;
        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * markerLatlng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * markerLatlng.latitude + (1 - t) * startLatLng.latitude;
                try {
                    marker.setPosition(new com.google.android.gms.maps.model.LatLng(lat, lng));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Fills the card on both map layouts with plant number index: name, address, status icon and,
     * when picSmall is set, the picture, loaded by Picasso with a placeholder and an error image.
     * Also stores la and lo for navigation. An empty list returns at once; index must be below the
     * list size.
     */
    private void setsimpledata(int index) {
        if (plantdata.size() == 0) {
            return;
        }
        Venderplant plantdatas = plantdata.get(index);
        String resourcePicSmall = plantdatas.getPicSmall();
        // With no picture URL the image views keep whatever picture they showed before.
        if (!TextUtils.isEmpty(resourcePicSmall)) {
            Picasso.with(context)
                    .load(resourcePicSmall)
                    .placeholder(R.drawable.plant_img1)
                    .error(R.drawable.admin)
                    .fit()
                    .into(plantiv);

            Picasso.with(context)
                    .load(resourcePicSmall)
                    .placeholder(R.drawable.plant_img1)
                    .error(R.drawable.admin)
                    .fit()
                    .into(googlePlantiv);
        }

        googlePlantname.setText(plantdatas.getName());
        googleAddress.setText(plantdatas.getAddress());

        plantname.setText(plantdatas.getName());
        address.setText(plantdatas.getAddress());

        addresss = plantdatas.getAddress();

        lo = TextUtils.isEmpty(plantdatas.getLon()) ? 0 : Float.parseFloat(plantdatas.getLon());
        la = TextUtils.isEmpty(plantdatas.getLat()) ? 0 : Float.parseFloat(plantdatas.getLat());

        setPlantStatus(status, plantdatas.getStatus());
    }


    /**
     * Starts an activity of the given class, adding the bundle as extras when it is not null.
     */
    public void startActivity(Class<?> _class, Bundle bundl) {
        Intent _intent = new Intent(HomeActivi.this, _class);
        if (bundl != null) {
            _intent.putExtras(bundl);
        }
        startActivity(_intent);
    }

    /**
     * Opens the QR scanner for a login scan, passing this class name and login true, plus
     * quick_login when the incoming intent asked for it; the result returns under request code
     * 1003.
     */
    private void openCaptureActivity(Intent intent) {
        Intent intentq = new Intent(HomeActivi.this, CaptureActivity.class);
        Bundle bu = new Bundle();
        bu.putString("class", this.getClass().getName());
        bu.putBoolean("login", true);
        if (intent.getBooleanExtra("quick_login", false)) {
            bu.putBoolean("quick_login", true);
        } else {
            bu.putBoolean("login", true);
        }
        intentq.putExtras(bu);
        startActivityForResult(intentq, 1003);
    }

    /**
     * For a scan result, the key is the text after the last '='; with no '=', lastIndexOf gives -1
     * and the whole code is used. Example: "x=abc" gives "abc", which is rejected because only a
     * 32-character key opens the QR login screen together with the stored "dat".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1003:
                    String code = data.getStringExtra("code");
                    L.e("扫描返回code》》》" + code);
                    int iteminex = code.lastIndexOf("=");
                    String key = code.substring(iteminex + 1, code.length());
                    if (!TextUtils.isEmpty(key) && key.length() == 32) {
                        Bundle bund = new Bundle();
                        bund.putString("key", key);
                        bund.putString("dat", SharedPreferencesUtils.getData(context, "dat"));
                        startActivity(QRcodeLoginMainActivity.class, bund);
                    } else {
                        CustomToast.longToast(context, R.string.login_scan_failed);
                    }
                    break;
            }
        }
    }

    /**
     * Closes every dialog this activity may show and stops the overview view's callbacks whenever
     * the screen stops being visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Utils.dimissDialogSilently(dialog);
        Utils.dimissDialogSilently(pushTipsDialog);
        Utils.dimissDialogSilently(bindPhoneDialog);
        if (mainfar != null) {
            mainfar.remocallback();
        }
    }

    /**
     * Clears the Google map and the googleMarker list, adds one marker per plant with the same
     * swap and icon rules as runableMarker, moves to the first plant at zoom 7 when its
     * coordinates parse, then sends handler2 a message to bounce the marker at x.
     */
    public void addGoogleMapMarker() {
        if (googleMap == null) {
            return;
        }
        if (googleMarker != null) {
            googleMarker.clear();
            googleMap.clear();
        }
        for (int i = 0; i < plantdata.size(); i++) {
            Venderplant plantdatas = plantdata.get(i);

            if (i == 0) {
                try {
                    // Parse failures for the first plant are ignored, so the camera simply stays
                    // where it was.
                    com.google.android.gms.maps.model.LatLng latLng0 = new com.google.android.gms.maps.model.LatLng(Float.parseFloat(plantdata.get(0).getLat()), Float.parseFloat(plantdata.get(0).getLon()));
                    googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng0, 7));
                } catch (Exception e) {

                }
            }
            String lat, lon;
            lat = "";
            lon = "";
            float laf, loa;
            laf = 0;
            loa = 0;
            if (!TextUtils.isEmpty(plantdatas.getLat())) {
                lat = plantdatas.getLat();
                laf = Float.parseFloat(lat);
            }
            if (!TextUtils.isEmpty(plantdatas.getLon())) {
                lon = plantdatas.getLon();
                loa = Float.parseFloat(lon);
            }
            float latfloat = laf;
            float lonfloat = loa;

            if (latfloat > 100 && latfloat > lonfloat) {
                latfloat = loa;
                lonfloat = laf;
            }
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(0, 0);
            BitmapDescriptor bitmapDescriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.normal);
            try {
                latLng = new com.google.android.gms.maps.model.LatLng(latfloat, lonfloat);
            } catch (Exception e) {

            }

            if (plantdatas.getStatus() == ConstantPlant.PLANT_STATUS_ONLINE) {
                bitmapDescriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.normal);
            } else if (plantdatas.getStatus() == ConstantPlant.PLANT_STATUS_OFFLINE) {
                bitmapDescriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.offline_plant2);
            } else if (plantdatas.getStatus() == ConstantPlant.PLANT_STATUS_ATTENTION) {
                bitmapDescriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.attention_plant);
            } else if (plantdatas.getStatus() == ConstantPlant.PLANT_STATUS_WARNING) {
                bitmapDescriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.warning_plant);
            }
            com.google.android.gms.maps.model.MarkerOptions markerOption = null;
            try {
                markerOption = new com.google.android.gms.maps.model.MarkerOptions()
                        .icon(bitmapDescriptor)
                        .title(plantdatas.getName())
                        .snippet(plantdatas.getAddress())
                        .position(latLng)
                        .draggable(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            com.google.android.gms.maps.model.Marker marker = googleMap.addMarker(markerOption);
            marker.setDraggable(false);
            googleMarker.add(marker);
        }
        handler2.sendEmptyMessage(0);
    }

    /**
     * Sets the matching status icon on the given image view and on the Google card's status view;
     * a status that matches none of the four constants leaves both images as they were.
     */
    private void setPlantStatus(ImageView statusIv, int status) {
        if (statusIv != null) {
            if (status == ConstantPlant.PLANT_STATUS_ONLINE) {
                statusIv.setImageResource(R.drawable.dianzhan);
            } else if (status == ConstantPlant.PLANT_STATUS_OFFLINE) {
                statusIv.setImageResource(R.drawable.offline_plant2);
            } else if (status == ConstantPlant.PLANT_STATUS_ATTENTION) {
                statusIv.setImageResource(R.drawable.attention_plant);
            } else if (status == ConstantPlant.PLANT_STATUS_WARNING) {
                statusIv.setImageResource(R.drawable.warning_plant);
            }
        }

        if (googleStatusIv != null) {
            if (status == ConstantPlant.PLANT_STATUS_ONLINE) {
                googleStatusIv.setImageResource(R.drawable.dianzhan);
            } else if (status == ConstantPlant.PLANT_STATUS_OFFLINE) {
                googleStatusIv.setImageResource(R.drawable.offline_plant2);
            } else if (status == ConstantPlant.PLANT_STATUS_ATTENTION) {
                googleStatusIv.setImageResource(R.drawable.attention_plant);
            } else if (status == ConstantPlant.PLANT_STATUS_WARNING) {
                googleStatusIv.setImageResource(R.drawable.warning_plant);
            }
        }
    }

    private long firstTimeClick = 0;

    /**
     * Two presses within two seconds exit. Example: a first press at 10000 ms stores the time and
     * shows a toast; a second at 11500 ms (1500 <= 2000) broadcasts "finish", clears the
     * child-login state, finishes and removes every activity AppManager tracks.
     */
    @Override
    public void onBackPressed() {
        //利用一个变量来接受两个操作的时间间隔
        long currentTime = System.currentTimeMillis();
        //然后判断 如果在两秒钟内连续点击两次 则关闭app
        if (currentTime - firstTimeClick > 2 * 1000) {
            //将第二次点击操作的时间作为第一次点击操作
            firstTimeClick = currentTime;
            CustomToast.longToast(context, R.string.app_login_out_tips);
        } else {

            Intent intent = new Intent("HomeActaction");
            intent.putExtra("message", "finish");
            Utils.isChildLogin = false;
            Utils.USER_NAME_TEMP = "";
            context.sendBroadcast(intent);
            this.finish();
            AppManager.removeAllActivity();
        }

    }

    //推送未开启提示弹窗
    private Dialog pushTipsDialog;

    /**
     * Both stored flags are parsed only when both are non-empty; otherwise push counts as on and
     * the tip is not shown. The dialog appears only when push is off and the account is not a demo
     * plant.
     */
    private void pushOpenDialog(Context context) {
        //当前推送时候开启，如果是未开启的情况，去除演示站点的影响。
        String isPush = SharedPreferencesUtils.getData(context, "isPushOpen");
        String isDemo = SharedPreferencesUtils.get(context, "isDemoPlant");
        boolean isPushBool = true;
        boolean isDemoBool = false;
        if (!TextUtils.isEmpty(isPush) && !TextUtils.isEmpty(isDemo)) {
            isPushBool = Boolean.parseBoolean(isPush);
            isDemoBool = Boolean.parseBoolean(isDemo);
        }
        if (!isPushBool && !isDemoBool) {
            pushTipsDialog = new Dialog(context, R.style.MessageDialog);
            View view = View.inflate(context, R.layout.delete_plant_confirm, null);
            TextView tv1 = (TextView) view.findViewById(R.id.tv1);
            TextView tv2 = (TextView) view.findViewById(R.id.tv2);
            tv2.setText(R.string.push_open_tips);
            tv1.setText(R.string.tips);
            pushTipsDialog.setContentView(view);
            Button cancebtn = (Button) view.findViewById(R.id.cancebtn);
            Button okbtn = (Button) view.findViewById(R.id.okbtn);
            cancebtn.setOnClickListener((v) -> Utils.dimissDialogSilently(pushTipsDialog));
            okbtn.setOnClickListener((v) -> startActivity(new Intent(HomeActivi.this, SentMessageAct.class)));
            pushTipsDialog.show();
        }
    }

    /**
     * Returns without a dialog when a vendor token is stored or the phone is already bound.
     * Otherwise the "isShowPhoneTips" marker limits the prompt to once: the first time it is set
     * to "0" and the dialog appears, later calls find "0" and return.
     */
    private void bindPhoneDialog(Context context) {
        String token = SharedPreferencesUtils.get(context, "venderToken");
        String bindPhoneStatus = SharedPreferencesUtils.get(context, "userBindStatus");
        L.e("Data", "确定是否弹出绑定状态:" + bindPhoneStatus);
        boolean isShowBindPhone = false;
        if (!TextUtils.isEmpty(bindPhoneStatus)) {
            isShowBindPhone = Boolean.parseBoolean(bindPhoneStatus);
        }
        if (!TextUtils.isEmpty(token)) {
            return;
        } else {
            if (isShowBindPhone) {
                return;
            } else {
                String tag = SharedPreferencesUtils.get(context, "isShowPhoneTips");
                if (TextUtils.isEmpty(tag) || !"0".equals(tag)) {
                    SharedPreferencesUtils.setData(context, "isShowPhoneTips", "0");
                } else {
                    return;
                }
            }
        }

        bindPhoneDialog = new Dialog(context, R.style.MessageDialog);
        View view = View.inflate(context, R.layout.bind_phone_dialog, null);
        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        tv2.setText(R.string.bind_phone_message);
        tv1.setText(R.string.bind_phone_title);
        bindPhoneDialog.setContentView(view);
        Button cancel = (Button) view.findViewById(R.id.cancebtn);
        Button qut = (Button) view.findViewById(R.id.okbtn);
        qut.setText(R.string.bind_phone_button);
        cancel.setOnClickListener((v) -> Utils.dimissDialogSilently(bindPhoneDialog));
        qut.setOnClickListener((v) -> startActivity(new Intent(HomeActivi.this, UsersecurityAct.class)));
        bindPhoneDialog.show();
    }

    private Dialog bindPhoneDialog;

    /**
     * 查询当前用户的手机绑定状态
     */
    public void queryUserBindPhoneStatus() {
        String tag = SharedPreferencesUtils.get(context, "isDemoPlant");
        if (!TextUtils.isEmpty(tag)) {
            boolean isDemo = Boolean.parseBoolean(tag);
            if (isDemo) {
                return;
            }
        }

        tag = SharedPreferencesUtils.get(context, "bindTipsTimeInterval");
        if (!TextUtils.isEmpty(tag)) {
            long createTime = Long.parseLong(tag);
            long currentTime = System.currentTimeMillis();
            if (currentTime - createTime < 86400L * 1000L) {//一天不弹出控制
                return;
            }
        }
        SharedPreferencesUtils.setData(context, "bindTipsTimeInterval", System.currentTimeMillis() + "");
        String params = Misc.printf2Str("&action=queryUsrBindMobileStatus");
        bindPhoneStatusUrl = Utils.ownervenderfomaturl(context, params);
        // The reply reaches handler, which identifies it by the hashCode of bindPhoneStatusUrl.
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, bindPhoneStatusUrl, false, "查询中...");
    }

    String bindPhoneStatusUrl = "";
    /**
     * Shared reply handler: msg.what is compared with the hashCode of each request URL to tell the
     * phone-binding reply from the version-check reply; any other message only closes the progress
     * dialog.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        @SuppressLint("ResourceAsColor")
        public void handleMessage(Message msg) {
            if (msg.what == bindPhoneStatusUrl.hashCode()) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    L.e("Data", "手机" + json.toString());
                    if (json.optString("desc").equals("ERR_NONE")) {
                        JSONObject dat = json.optJSONObject("dat");
                        String status = dat.optString("status");
                        String mobile = dat.optString("mobile");
                        L.e("Data", "bindPhone:" + mobile +
                                "------当前绑定状态:" + status);
                        SharedPreferencesUtils.setData(context, "userBindStatus", status);
                        SharedPreferencesUtils.setData(context, "userBindPhone", mobile);

                        // An unbound phone opens the binding prompt, except for accounts whose
                        // stored role is 5.
                        if (!Boolean.parseBoolean(status) && 5 != SharedPreferencesUtils.getsum(context, "role")) {
                            bindPhoneDialog(context);
                        }
                    } else if (!json.optString("desc").equals("ERR_FORBIDDEN")) {
                        CustomToast.longToast(context, Utils.getErrMsg(context, json));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //接收检查更新请求
            else if (msg.what == "http://app.solar-portal.example/bin/json/client.json".hashCode()) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    JSONObject ver = jsonObject.optJSONObject("dat");
                    String versionCode = ver.optString("ver");
                    String desc = ver.optString("desc");// 版本说明
                    String url = ver.optString("url");// 版本下载地址
                    String oldcode = getResources().getString(R.string.version);
                    L.e("dwb", "oldcode" + oldcode + "versionCode:" + versionCode);
                    // Both versions are split on dots, for example "1.2.3" into "1", "2", "3", and
                    // Utils.needUpdate compares the parts; a newer version turns the fourth tab's
                    // text red and arms isCheckUpdateFlag.
                    if (Utils.needUpdate(oldcode.trim().split("\\."), versionCode.trim().split("\\."))) {
                        isCheckUpdateFlag = true;
                        radio4.setTextColor(getResources().getColor(R.color.red));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Utils.dimissDialogSilently(dialog);
        }
    };

    private boolean iscanback;
    private WebSettings webSettings;


    /**
     * Puts the drawable above the text of the tab button at index 0, 1 or 2, and on the fourth for
     * any other index. Bounds are set from the drawable's minimum size because
     * setCompoundDrawables draws with the bounds it is given.
     */
    private void setTextImage(int resourceId, int index) {
        Drawable leftDrawable = getResources().getDrawable(resourceId);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        if (index == 0) {
            radio1.setCompoundDrawables(null, leftDrawable, null, null);
        } else if (index == 1) {
            radio2.setCompoundDrawables(null, leftDrawable, null, null);
        } else if (index == 2) {
            radio3.setCompoundDrawables(null, leftDrawable, null, null);
        } else {
            radio4.setCompoundDrawables(null, leftDrawable, null, null);
        }
    }

    /**
     * Turns on JavaScript, pop-up windows, geolocation and DOM storage, loads the bundled page
     * named by pageName, and exposes an AndroidToJs object to the page under the name "Location".
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        webView.onResume();
        webSettings = webView.getSettings();
        // 设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        // 设置允许JS弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setFocusable(true);

        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        String url = "file:///android_asset/" + pageName +".html";
        webView.loadUrl(url);
        webView.addJavascriptInterface(new AndroidToJs(), "Location");     //加入一个js接口回调到java端
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Returns the current position as "latitude,longitude", or null when LocationUtils has no
     * location.
     */
    @JavascriptInterface
    public String getLocation() {
        Location location = LocationUtils.getInstance(this).showLocation();
        if (location != null) {
            System.out.println("js中调用定位成功，lat:" + location.getLatitude() + ",lon:" + location.getLongitude());
            return location.getLatitude() + "," + location.getLongitude();
        }
        return null;
    }

    public class AndroidToJs {        //供页面js调用的定位与导航接口

        //加注解，API>=17
        @JavascriptInterface
        public String getLocation() {
            // Same result as the activity-level getLocation: "latitude,longitude" or null.
            Location location = LocationUtils.getInstance(HomeActivi.this).showLocation();
            if (location != null) {
                System.out.println("js中调用定位成功，lat:" + location.getLatitude() + ",lon:" + location.getLongitude());
                return location.getLatitude() + "," + location.getLongitude();
            }
            return null;
        }

        //加注解，API>=17
        @JavascriptInterface
        public void openMap(final String addressDetail, final double latitude, final double longitude) {
            // 只有在UI线程才能直接刷新
            HomeActivi.this.webView.post(new Runnable() {
                // JavaScript bridge calls arrive off the UI thread, so the work is posted to the
                // web view. DeviceUtils.startMap returns null when no map app is present; a web
                // map address built from the coordinates is then chosen by language and opened
                // with ACTION_VIEW.
                @Override
                public void run() {
                    // 安装了地图APP时调用相应地图导航，没有安装时打开网页版地图
                    String mapUri = null;
                    //国内高德，国外谷歌，依照上一功能判断
                    mapUri = DeviceUtils.startMap(context, addressDetail, latitude, longitude);
                    if (mapUri == null) {
                        CustomToast.longToast(context,"检测到您未安装地图APP，无法开始导航，即将跳转至网页版地图");
                        if (!DeviceUtils.checkLanguageZh()){
                            mapUri = new StringBuffer("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=").append(latitude).append(",").append(longitude).toString();
                        }else {
                            mapUri = "http://uri.amap.com/marker?position=" + latitude + "," + longitude;
                        }
                    }
                    Intent navOnlineIntent = new Intent();
                    navOnlineIntent.setAction(Intent.ACTION_VIEW);
                    navOnlineIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    navOnlineIntent.setData(Uri.parse(mapUri));
                    HomeActivi.this.context.startActivity(navOnlineIntent);
                }
            });
        }

    }
    WebViewClient webViewClient = new WebViewClient() {
        // Loads every link in this same web view; returning false lets the WebView carry on with
        // the load as well.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String request) {
            view.loadUrl(request);
            return false;
        }
    };

    /**
     * Called when the fragment's Google map is ready; until then googleMap is null and the Google
     * marker code returns early.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    public GoogleMap googleMap;

    /**
     * EventBus actions: a plant-address change marks the map for reload the next time its tab is
     * chosen; a photo update reloads user info; a plant-list refresh reloads the list and
     * refetches plants from page 0; a plant message update only reloads the list.
     */
    @Subscribe
    public void onEventRefersh(MessageEvent messageEvent) {
        String action = messageEvent.getMessage();
        if (action.equals("plant_address_refersh_action")) {
            isRefreshMap = true;
        } else if (action.equals("updatePhotoTag")) {
            if (aboutmeview != null) aboutmeview.getueserinfo(true);
        } else if (action.equals("com.calmeto.smartclient.activitys.AddPlantAct.REFERSH_PLANT_LIST")) {
            if (plantlistview != null) plantlistview.refershListData();
            if (plantdata != null) plantdata.clear();
            page = 0;
            Queryplantinfobyindex(0);
        } else if (action.equals("flagPlantMsgUpdate")) {
            if (plantlistview != null) plantlistview.refershListData();
        }
    }




    /**
     * HOME_ACTION asks for the camera through RxPermissions and, once granted, opens the scanner
     * with the same extras as openCaptureActivity and request code 1003; the storage action asks
     * for read and write under code 124 or, when both are granted, clears the about-me cache at
     * once.
     */
    @Subscribe
    @SuppressLint("CheckResult")
    public void openCamera(MessageEvent messageEvent) {
        if (messageEvent.getMessage().equals(ConstantAction.HOME_ACTION)) {
            L.e("请求扫描》》》》》》》》》》》》");

            new RxPermissions(HomeActivi.this)
                    .request(Manifest.permission.CAMERA)
                    .subscribe(granted -> {
                        if (granted) {
                            L.e("数采器扫描》》》》》：HomeActivity");
                            Intent intent = new Intent(HomeActivi.this, CaptureActivity.class);
                            Bundle bundle = new Bundle();
                            // Inside the lambda, this is the activity, so the class name sent to
                            // the scanner is HomeActivi's.
                            bundle.putString("class", this.getClass().getName());
                            bundle.putBoolean("login", true);
                            if (messageEvent.isaBoolean()) {
                                bundle.putBoolean("quick_login", true);
                            } else {
                                bundle.putBoolean("login", true);
                            }
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1003);
                        } else {
                            CustomToast.longToast(context, R.string.no_camera_permission);
                        }
                    });
        } else if (messageEvent.getMessage().equals("about_me_request_storage")) {
            int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED) {
                checkPermissions(PERMISSION_EXTROLAR_STORAGE_REQUESTCODE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                if (aboutmeview != null)
                    aboutmeview.clearCache();
            }
        }
    }

}
