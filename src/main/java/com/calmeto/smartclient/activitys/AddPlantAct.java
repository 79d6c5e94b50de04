/*
 * Runs a three-step form that creates a plant record on the server or, in modify mode, only
 * updates an existing plant's address. Step one picks a location on an AMap view or a Google map;
 * onResume chooses between them by locale, and both fill la, lo and an address label. Step two
 * takes capacity, timezone, currency, profit and emission figures, plus either region pickers or a
 * free-text address. Step three takes a name and an optional photo that TakePhoto crops and
 * uploads. Every request goes through NetWorkUtil to the shared handler, which tells replies apart
 * by the hashCode of the stored request URL.
 */
package com.calmeto.smartclient.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.calmeto.smartclient.R;
import com.calmeto.smartclient.adapter.MapSearchResultAdapter;
import com.calmeto.smartclient.bean.AddressBean;
import com.calmeto.smartclient.bean.CityBean;
import com.calmeto.smartclient.bean.MessageEvent;
import com.calmeto.smartclient.custom.ChooseCityInterface;
import com.calmeto.smartclient.custom.CommonDialog;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.custom.SpinerPopWindow;
import com.calmeto.smartclient.eneity.Rsp;
import com.calmeto.smartclient.eneity.UploadImageRsp;
import com.calmeto.smartclient.thirdsdk.broadcastreceiver.LanguageChangeReceiver;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.ChooseCityUtils;
import com.calmeto.smartclient.utils.DateUtils;
import com.calmeto.smartclient.utils.KeyBoardUtils;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.LocationUtils;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.PhotoUtils;
import com.calmeto.smartclient.utils.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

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
import org.json.JSONObject;

public class AddPlantAct extends BaseActivity implements PoiSearch.OnPoiSearchListener, TakePhoto.TakeResultListener, InvokeListener, OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMapClickListener {


    /**
     * Intent extra naming the operation. Only OP_MODIFY turns the page into address editing (see
     * isModify); any other value, or none, means adding a plant. In modify mode EXTRA_PID supplies
     * the plant id that modifyPlantAddress sends.
     */
    public static final String EXTRA_OP_PLANT = "com.calmeto.smartclient.activitys.AddPlantAct.EXTRA_OP_PLANT";
    public static final String EXTRA_PID = "com.calmeto.smartclient.activitys.AddPlantAct.EXTRA_PID";
    public static final String OP_MODIFY = "modify";
    public static final String EXTRA_LA = "com.calmeto.smartclient.activitys.AddPlantAct.EXTRA_LA";
    public static final String EXTRA_LO = "com.calmeto.smartclient.activitys.AddPlantAct.EXTRA_LO";
    public static final String EXTRA_ADDRESS = "com.calmeto.smartclient.activitys.AddPlantAct.EXTRA_ADDRESS";
    public static final String OP_ADD = "add";
    public static final String ADDRESS_FLAG = "address";
    private static final String ACTION_IMAGE_SELECT = "com.calmeto.smartclient.activitys.AddPlantAct.ACTION_IMAGE_SELECT";
    private static final String EXTRA_VALUE_CAPTURE = "com.calmeto.smartclient.activitys.AddPlantAct.EXTRA_VALUE_CAPTURE";
    private static final String EXTRA_VALUE_GALLARY = "com.calmeto.smartclient.activitys.AddPlantAct.EXTRA_VALUE_GALLARY";
    private static final String EXTRA_KEY_MESSAGE = "com.calmeto.smartclient.activitys.AddPlantAct.EXTRA_KEY_MESSAGE";
    protected static final int REQUEST_PHOTO_SAVE = 103;
    /**
     * onActivityResult answers these two codes by handing the result back to TakePhoto as a crop
     * request with cropOptions.
     */
    private static final int REQUST_CODE_CAPTURE = 101;
    private static final int REQUST_CODE_GALLARY = 102;
    /**
     * Height limit in dp, converted to pixels and passed to Utils.setListViewHeightBasedOnChildren
     * when onPoiSearched shows results.
     */
    private static final int HEIGHT_LIST_MAX = 200;
    /**
     * Code used by checkPermissions. onRequestPermissionsResult treats only this code as a
     * location-permission answer and passes every other code to TakePhoto's PermissionManager.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private static int requestCodeGpsPermission = 0x271A;
    private MapView mapview;
    private AMap aMap;
    private TextView address_tv;
    private Button cancelbtn;
    private Button okbtn;
    private Context context;
    private LinearLayout coot1;
    private LinearLayout coot2;
    private LinearLayout coot3;

    private LinearLayout googleMapLayout;//google 地图
    private RelativeLayout back_lay1;
    private RelativeLayout back_lay2;
    private RelativeLayout back_lay3;
    private RelativeLayout google_back_lay1;
    private EditText googlePlantaddress_etv;
    private TextView googleAddressTv;
    private Button googleOkbtn;
    private Button googleCancelbtn;

    private TextView pageTitleTv;
    private TextView addressSureTipTv;
    private EditText plantaddress_etv;
    private TextView tvCity;

    private EditText room_edv;
    private EditText money_edt;
    private EditText jieyue_edt;
    private EditText co2_edt;
    private EditText so2_edt;
    private EditText et_company;
    private TextView datetv;
    /**
     * Progress dialog shown before each network request and dismissed in the finally block of
     * every handler branch, so it closes even when a reply cannot be parsed.
     */
    CustomProgressDialog dialog;
    private ImageView back1;
    private ImageView back2;
    private TextView next1;
    private TextView finish;
    private ImageView back3;
    private EditText plantname_edt;
    private EditText plant_info_edt;
    private ListView mapSearchRusultLv;
    private ImageView plantimv;
    private ImageView selset;

    private TextView moneySelect, powerSelect;

    // 国家
    private TextView addressProvice;
    private TextView addressCity;
    private TextView addressCounty;
    private EditText addressEt;
    private TextView timezoneTv;
    private RelativeLayout addressTownLayout, addressVillageLayout;
    private EditText addressTownEt, addressVillageEt;

    /**
     * Currency popup; onItemClick in popItemClickListener dismisses it and writes the label into
     * moneySelect.
     */
    private SpinerPopWindow<String> mSpinerPopWindow;
    private BaseAdapter mapSearchAdapter;
    /**
     * Backing list of the AMap search-result adapter. onPoiSearched refills it, and picking a
     * result empties it and hides the list.
     */
    private List<PoiItem> mapListData = new ArrayList<>();

    @BindView(R.id.plant_list_webview)
    public WebView webView;
    @BindView(R.id.webview_layout)
    public LinearLayout webviewLayout;

    private WebSettings webSettings;

    private Uri imageUri;

    private LanguageChangeReceiver languageChangeReceiver;

    /**
     * Currency labels from money_array. getMoneySymbol later pulls the symbol out of the label
     * text between parentheses.
     */
    private List<String> listMoneySymbol = new ArrayList<>();

    //国家popwindow
    private SpinerPopWindow provicePopwindow;
    private SpinerPopWindow cityPopwindow;
    private SpinerPopWindow countyPopwindow;
    private SpinerPopWindow timezonePopwindow;
    private SpinerPopWindow<String> powerPopWindow;

    /**
     * Province, city and county tree parsed from city.json. Its order matches proviceData, so a
     * province popup position indexes both lists.
     */
    private List<CityBean.Data> lists;
    /**
     * Cities of the last chosen province. searchCountyData matches city names against this list to
     * find the counties.
     */
    List<CityBean.Data.City> cityLists = new ArrayList<>();

    private List<String> proviceData;
    private List<String> cityData;
    private List<String> countyData;
    private List<String> timezoneData;

    /**
     * Position of the selected entry in timezoneData. createNewPlant sends the short free-text
     * form only when this is not 4.
     */
    private int timeZoneIndex = 0;

    //详细地址
    private String plantAddress = null;

    private File tempFile = new File(Utils.savePath + "plant.jpg");
    private String[] moneyDatas;
    private int moneyIndex = 0;
    private String[] powerUnit = null;
    private List<String> powerUnitList = new ArrayList<>();
    private int powerUnitIndex = 0;//功率单位下标

    private CompressConfig compressConfig;
    private CropOptions cropOptions;
    boolean flagAddress = false;//true为国家省市区 输入，false为地图
    /**
     * URL of the latest image upload. handler routes a reply to the upload branch when msg.what
     * equals this string's hashCode.
     */
    private String uploadImgUrl = "";

    /**
     * 货币单位选择列表点击事件处理
     */
    private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSpinerPopWindow.dismiss();
            moneyIndex = position;
            moneySelect.setText(listMoneySymbol.get(position));
        }
    };

    /**
     * 功率单位选择列表点击事件处理
     */
    private AdapterView.OnItemClickListener powerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            powerPopWindow.dismiss();
            powerUnitIndex = position;
            powerSelect.setText(powerUnitList.get(position));
        }
    };

    /**
     * Toggle for the arrow icon. At 0 the next setTextImage call shows the up arrow and sets it to
     * 1; at 1 it shows the down arrow and resets to 0. Opening a popup and its dismiss each call
     * setTextImage once, so the arrow points up only while a popup is open.
     */
    private int popShowIndex = 0;
    /**
     * Shared by all six popups. It flips the arrow on the label that type points to in popList, so
     * the array order built in initData must match the type codes set by the click listeners.
     */
    private PopupWindow.OnDismissListener popDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            try {
                setTextImage(popList[type]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private int type = 0;//0=功率单位，1=省、2=市、3=区/县、4=货币单位2、5=时区
    private TextView[] popList = null;
    /**
     * Best location so far from the GPS and network listeners; each new reading replaces it only
     * when LocationUtils.isBetterLocation says so.
     */
    Location mLocation;
    /**
     * Filled from an AMap location or a picked search result. createNewPlant does not send these
     * fields; it reads the region labels and declares local variables with the same names.
     */
    private String province = "", city = "", district = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUST_CODE_CAPTURE) {
            imageUri = getImageCropUri();
            takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions);
        } else if (requestCode == REQUST_CODE_GALLARY) {
            imageUri = getImageCropUri();
            takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
        } else if (requestCode == requestSetting) { // 返回权限设置
            initLocation();
        }
    }

    /**
     * Stores the upload URL before sending it, so handler can match the reply. A successful reply
     * fills picBig and picSmall, which createNewPlant sends. Only one upload is tracked: a second
     * upload overwrites uploadImgUrl, and a late reply to the first no longer matches.
     */
    private void uploadImage(String imgPath) {
        Utils.showDialogSilently(this.dialog);
        uploadImgUrl = Utils.ownervenderfomaturlFileUpload(this, "&action=uploadImg&thumbnail=true");
        NetWorkUtil.getInstance().uploadFile(this, uploadImgUrl, handler, imgPath, false, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addplant_main);
        ButterKnife.bind(this);
        context = this;
        if (getIntent() != null) {
            plantOp = getIntent().getStringExtra(EXTRA_OP_PLANT);
            pid = this.getIntent().getStringExtra(EXTRA_PID);
            address = getIntent().getStringExtra(ADDRESS_FLAG);
            L.e("edit address:" + address);
        }
        //Activity被系统回收时被执行
        if (null != savedInstanceState) {
            // Op and pid come back from the bundle written by onSaveInstanceState only when the
            // intent carried no op.
            if (TextUtils.isEmpty(plantOp)) {
                plantOp = savedInstanceState.getString(EXTRA_OP_PLANT);
                pid = savedInstanceState.getString(EXTRA_PID);
            }
        }

        initview();
        // Must follow initview, because inits there fetches aMap and the receiver is built with
        // that map object.
        languageChangeReceiver = new LanguageChangeReceiver(aMap);
        initGoogleMap();
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(languageChangeReceiver, filter);
        mapview.onCreate(savedInstanceState);
        takePhoto = this.getTakePhoto();
        getTakePhoto().onCreate(savedInstanceState);
        // Crops to a 1:1 square of 150 by 150 pixels with TakePhoto's own cropper. The image is
        // then compressed to at most 50 * 1024 = 51200 bytes with an 800 pixel limit.
        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setOutputX(150).setOutputY(150).setWithOwnCrop(true).create();
        compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
        takePhoto.onEnableCompress(compressConfig, true);//是否开启压缩功能
    }

    /**
     * Binds the views of all three steps, then calls initData. initData builds popList from
     * powerSelect, the region labels, moneySelect and timezoneTv, so these must already be bound.
     * After that it prepares the AMap view, starts AMap location through switchMap(false), builds
     * the popups, fills default values and attaches the listeners last.
     */
    private void initview() {
        coot1 = findViewById(R.id.coot1);
        coot2 = findViewById(R.id.coot2);
        coot3 = findViewById(R.id.coot3);

        googleMapLayout = findViewById(R.id.google_map_layout);

        back1 = findViewById(R.id.back1);
        coot1.setVisibility(View.GONE);
        dialog = new CustomProgressDialog(context, getString(R.string.wanming), R.drawable.frame);

        pageTitleTv = findViewById(R.id.tv_page_title);
        addressSureTipTv = findViewById(R.id.tv_address_tip);
        plantaddress_etv = findViewById(R.id.plantaddress_etv);

        plantaddress_etv.setHint(R.string.enteraddress);

        //详细地址提示文案及其输入框提示文案内容，
        if (isModify()) {
            pageTitleTv.setText(R.string.plant_address_edit);
            addressSureTipTv.setText(R.string.plant_address_sure_tip);
            plantaddress_etv.setHint(R.string.plant_address_enter_tip);
        }
        mapview = findViewById(R.id.mapView);

        address_tv = findViewById(R.id.address_tv);
        okbtn = findViewById(R.id.okbtn);

        cancelbtn = findViewById(R.id.cancelbtn);
        okbtn.setFocusable(true);
        okbtn.requestFocus();

        mapSearchRusultLv = findViewById(R.id.lv_search_result);
        // The adapter shares mapListData itself, so onPoiSearched only has to change the list and
        // call notifyDataSetChanged.
        mapSearchAdapter = new MapSearchResultAdapter(this, mapListData);
        mapSearchRusultLv.setAdapter(mapSearchAdapter);

        back_lay1 = findViewById(R.id.back_lay1);
        back_lay2 = findViewById(R.id.back_lay2);
        back_lay3 = findViewById(R.id.back_lay3);
        google_back_lay1 = findViewById(R.id.google_back_lay1);
        googlePlantaddress_etv = findViewById(R.id.google_plantaddress_etv);
        googleAddressTv = findViewById(R.id.google_address_tv);
        googleOkbtn = findViewById(R.id.google_okbtn);
        googleCancelbtn = findViewById(R.id.google_cancelbtn);

        room_edv = findViewById(R.id.room_edv);
        money_edt = findViewById(R.id.money_edt);
        jieyue_edt = findViewById(R.id.jieyue_edt);
        co2_edt = findViewById(R.id.co2_edt);
        so2_edt = findViewById(R.id.so2_edt);
        et_company = findViewById(R.id.et_company);
        datetv = findViewById(R.id.datetv);

        // Install date defaults to today as yyyy-MM-dd; createNewPlant sends this label as the
        // install parameter.
        String date = Utils.DateFormat("yyyy-MM-dd", Calendar.getInstance().getTime());
        datetv.setText(date);
        back2 = findViewById(R.id.back2);
        next1 = findViewById(R.id.next1);
        finish = findViewById(R.id.finish);
        back3 = findViewById(R.id.back3);
        plantname_edt = findViewById(R.id.plantname_edt);
        plant_info_edt = findViewById(R.id.plant_info_edt);
        plantimv = findViewById(R.id.plantimv);
        selset = findViewById(R.id.selset);

        moneySelect = findViewById(R.id.tv_money_select);
        powerSelect = findViewById(R.id.tv_power_select);
        addressProvice = findViewById(R.id.tv_add_provice);
        addressCity = findViewById(R.id.tv_add_city);
        addressCounty = findViewById(R.id.tv_add_county);
        timezoneTv = findViewById(R.id.timezone);
        addressEt = findViewById(R.id.et_address);
        addressTownLayout = findViewById(R.id.address_town_layout);
        addressVillageLayout = findViewById(R.id.address_village_layout);
        addressTownEt = findViewById(R.id.et_address_town);
        addressVillageEt = findViewById(R.id.et_address_village);

        initData();

        coot1.setVisibility(View.VISIBLE);
        L.e("map 初始化");
        // inits must run before the next line, which reads UiSettings from the aMap it creates.
        inits();
        com.amap.api.maps.UiSettings uiSettings = aMap.getUiSettings();
        if (uiSettings != null) {
            uiSettings.setZoomControlsEnabled(false);
        }
        // With false, this hides the web view layout, shows coot1 and starts AMap location through
        // initLocation.
        switchMap(false);//默认true 时是漏油的web 功能
        timezoneData = Arrays.asList(context.getResources().getStringArray(R.array.timezone1));


        // cityData and countyData are still empty here. The province and city listeners fill them
        // and build fresh city and county popups.
        provicePopwindow = new SpinerPopWindow(this, proviceData, provicePopItemClickListener);
        cityPopwindow = new SpinerPopWindow(this, cityData, cityPopItemClickListener);
        countyPopwindow = new SpinerPopWindow(this, countyData, countyPopItemClickListener);
        timezonePopwindow = new SpinerPopWindow(this, timezoneData, timezonePopItemClickListener);
        powerPopWindow = new SpinerPopWindow(this, powerUnitList, this.powerItemClickListener);
        mSpinerPopWindow = new SpinerPopWindow(this, listMoneySymbol, popItemClickListener);
        // Defaults are the first currency label and the second entry of the fixed W/kW/MW/GW list,
        // which is kW.
        moneySelect.setText(listMoneySymbol.get(0));
        powerSelect.setText(powerUnitList.get(1));

        // Needs timezoneData, which is loaded a few lines above.
        setTimeZone();

        money_edt.setText("1.2");
        jieyue_edt.setText("0.400");
        co2_edt.setText("0.997");
        so2_edt.setText("0.030");

        initListener();
    }

    /**
     * Starts on the free-text layout, then looks for the timezoneData entry whose offset text
     * equals the device zone's. The device string is cut between its first "T" and first ":", so
     * "GMT+08:00" gives "+08"; if the cut throws, the full string is compared. The first matching
     * entry is selected and switches to the region pickers, whatever its offset. With no match the
     * free-text layout stays and timeZoneIndex keeps 0.
     */
    private void setTimeZone() {
        changeLayout(false);
        String timeZoneLocation = DateUtils.getCurrentTimeZone();
        try {
            timeZoneLocation = timeZoneLocation.substring(timeZoneLocation.indexOf("T") + 1, timeZoneLocation.indexOf(":"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < timezoneData.size(); i++) {
            String timezoneTemp = timezoneData.get(i);
            String timeZoneStr = dealTimeZone(timezoneTemp);
            if (timeZoneStr.equals(timeZoneLocation)) {
                timeZoneIndex = i;
                timezoneTv.setText(timezoneData.get(i));
                changeLayout(true);
                return;
            }
        }
    }

    /**
     * Sets timezoneFlag, which next1 reads to decide which address inputs to require. true shows
     * the province, city and county pickers and the town row, and hides the free-text field. false
     * does the reverse and overwrites the free-text field with the map address label.
     */
    private void changeLayout(boolean b) {
        timezoneFlag = b;
        if (b) {
            addressEt.setVisibility(View.GONE);
            addressProvice.setVisibility(View.VISIBLE);
            addressCity.setVisibility(View.VISIBLE);
            addressCounty.setVisibility(View.VISIBLE);
            addressTownLayout.setVisibility(View.VISIBLE);
        } else {
            addressEt.setVisibility(View.VISIBLE);
            addressProvice.setVisibility(View.GONE);
            addressCity.setVisibility(View.GONE);
            addressCounty.setVisibility(View.GONE);
            addressTownLayout.setVisibility(View.GONE);
            addressEt.setText(address_tv.getText().toString());
        }
    }

    /**
     * Returns the text between "T " and the first ":", trimmed. A label containing "T +08:00"
     * gives "+08". Returns null for empty input; if the label has no ":", the cut throws and the
     * label comes back unchanged.
     */
    private String dealTimeZone(String timeZone) {
        if (TextUtils.isEmpty(timeZone))
            return null;
        try {
            timeZone = timeZone.substring(timeZone.indexOf("T ") + 1, timeZone.indexOf(":")).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeZone;
    }

    /**
     * Turns a timezone label into an hour offset string. The part between "T " and the last ")" is
     * split at ":". A minute part of exactly "30" adds half an hour; any other minute part is
     * dropped. Example: a label ending "T +05:30)" gives "+05:30", then hour "+05" and 5 + 0.5,
     * returned as "5.5"; a label ending "T -03:30)" gives -3 - 0.5, returned as "-3.5". A label
     * ending "T +08:00)" returns "+08". On a parse error, whatever hour text was found so far is
     * returned, or "" if none.
     */
    private String getTimeZone(String timeZone) {
        if (TextUtils.isEmpty(timeZone))
            return "";
        String result = "";
        try {
            timeZone = timeZone.substring(timeZone.indexOf("T ") + 1, timeZone.lastIndexOf(")")).trim();
            result = timeZone.substring(0, timeZone.indexOf(":"));
            String type = timeZone.substring(timeZone.indexOf(":") + 1);
            int tr = Integer.parseInt(result);
            if (type.equals("30")) {
                double v = tr + (result.startsWith("-") ? -0.5 : 0.5);
                try {
                    return String.valueOf(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Parses city.json with Gson into the region tree. proviceData keeps province names in the
     * same order as lists, so popup positions index both. Currency labels come from money_array,
     * and the four power units are fixed in code.
     */
    private void initData() {
        Gson gson = new Gson();
        //从json文件中解析出数据
        CityBean cityBean = gson.fromJson(Utils.getJson(context, "city.json"), CityBean.class);
        moneyDatas = context.getResources().getStringArray(R.array.money_array);
        powerUnit = new String[]{"W", "kW", "MW", "GW"};

        // popDismissListener indexes this array by type, so the order must stay: power, province,
        // city, county, currency, timezone.
        popList = new TextView[]{powerSelect, addressProvice, addressCity, addressCounty, moneySelect, timezoneTv};

        lists = cityBean.getData();
        proviceData = new ArrayList<>();
        cityData = new ArrayList<>();
        countyData = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            proviceData.add(lists.get(i).getName());
        }

        for (int i = 0; i < moneyDatas.length; i++) {
            listMoneySymbol.add(moneyDatas[i]);
        }

        for (int i = 0; i < powerUnit.length; i++) {
            powerUnitList.add(powerUnit[i]);
        }

    }

    /**
     * 调用封装的带切换省市区对话框
     *
     * @param v 参数
     */
    public void chooseCityDialog(View v) {
        new ChooseCityUtils().createDialog(AddPlantAct.this, new String[]{"北京市", "", ""}, new ChooseCityInterface() {
            @Override
            public void sure(String[] result) {
                tvCity.setText(result[0] + "-" + result[1] + "-" + result[2]);
            }
        });
    }

    /**
     * @param view 给TextView 右边设置图片
     */
    private void setTextImage(TextView view) {
        // A null view returns at once without toggling popShowIndex. The drawable gets its
        // intrinsic size as bounds because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, does not size the drawable itself.
        if (view == null) {
            return;
        }
        int res = R.drawable.icon_up;
        if (popShowIndex == 1) {
            res = R.drawable.icon_down;
            popShowIndex = 0;
        } else {
            popShowIndex = 1;
        }
        Drawable drawable = getResources().getDrawable(res);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * All popups must exist before this runs, because their dismiss listeners are set first.
     */
    private void initListener() {

        powerPopWindow.setOnDismissListener(popDismissListener);
        provicePopwindow.setOnDismissListener(popDismissListener);
        cityPopwindow.setOnDismissListener(popDismissListener);
        countyPopwindow.setOnDismissListener(popDismissListener);
        mSpinerPopWindow.setOnDismissListener(popDismissListener);
        timezonePopwindow.setOnDismissListener(popDismissListener);

        // Each label click records its type before showing its popup, so the shared dismiss
        // listener flips the arrow on the same label. Each popup is made as wide as its label.
        addressProvice.setOnClickListener((v) -> {
            type = 1;
            provicePopwindow.setWidth(addressProvice.getWidth());
            provicePopwindow.showAsDropDown(addressProvice);
            setTextImage(addressProvice);
        });
        addressCity.setOnClickListener((v) -> {
            type = 2;
            cityPopwindow.setWidth(addressCity.getWidth());
            cityPopwindow.showAsDropDown(addressCity);
            setTextImage(addressCity);
        });

        addressCounty.setOnClickListener((v) -> {
            type = 3;
            countyPopwindow.setWidth(addressCounty.getWidth());
            countyPopwindow.showAsDropDown(addressCounty);
            setTextImage(addressCounty);
        });

        moneySelect.setOnClickListener((v) -> {
            type = 4;
            mSpinerPopWindow.setWidth(moneySelect.getWidth());
            mSpinerPopWindow.showAsDropDown(moneySelect);
            setTextImage(moneySelect);
        });
        timezoneTv.setOnClickListener((v) -> {
            type = 5;
            timezonePopwindow.setWidth(timezoneTv.getWidth());
            timezonePopwindow.showAsDropDown(timezoneTv);
            setTextImage(timezoneTv);
        });

        powerSelect.setOnClickListener((v) -> {
            type = 0;
            powerPopWindow.setWidth(powerSelect.getWidth());
            powerPopWindow.showAsDropDown(powerSelect);
            setTextImage(powerSelect);
        });


        // Leaving step one closes the whole page, on either map.
        back_lay1.setOnClickListener((v) -> {
            back1BtnClick();
        });

        google_back_lay1.setOnClickListener((v) -> {
            back1BtnClick();
        });


        back_lay2.setOnClickListener((v) -> {
            back2BtnClick();
        });

        back_lay3.setOnClickListener((v) -> {
            back3BtnClick();
        });
        // 选中搜索结果
        mapSearchRusultLv.setOnItemClickListener((parent, view, position, id) -> {
            try {
                PoiItem item = mapListData.get(position);
                province = item.getProvinceName();
                city = item.getCityName();
                district = item.getAdName();
                address = province + city + district + item.getSnippet();
                address_tv.setText(address);
                if (TextUtils.isEmpty(address)) {
                    plantaddress_etv.setText(plantaddress_etv.getText().toString().trim());
                } else {
                    plantaddress_etv.setText(address);
                }
                mapListData.clear();
                mapSearchAdapter.notifyDataSetChanged();
                mapSearchRusultLv.setVisibility(View.GONE);
                la = item.getLatLonPoint().getLatitude();
                lo = item.getLatLonPoint().getLongitude();
                LatLng llp = new LatLng(la, lo);
                addMarkersToMap(llp);
            } catch (Exception e) {
                L.e("plantlog", "设置地址出现错误");
            }
        });


        // In modify mode this sends the edit request and stays on step one until the reply
        // arrives. Otherwise step two replaces step one; the free-text field's previous content is
        // kept in plantAddress, and the field is refilled from the map address label.
        okbtn.setOnClickListener(v -> {

            if (isModify()) {
                modifyPlantAddress();
            } else {
                KeyBoardUtils.closeKeybord(AddPlantAct.this);//收起键盘
                coot1.setVisibility(View.INVISIBLE);
                coot2.setVisibility(View.VISIBLE);

                plantAddress = addressEt.getText().toString();
                addressEt.setText(address_tv.getText().toString());
            }
        });

        // Google-map counterpart of okbtn. In modify mode modifyPlantAddress sends
        // googleAddressTv's text, because myMapType is 1 here.
        googleOkbtn.setOnClickListener(v -> {

            if (isModify()) {
                modifyPlantAddress();
            } else {
                KeyBoardUtils.closeKeybord(AddPlantAct.this);//收起键盘
                googleMapLayout.setVisibility(View.INVISIBLE);
                coot2.setVisibility(View.VISIBLE);

                plantAddress = addressEt.getText().toString();
                addressEt.setText(address_tv.getText().toString());
            }
        });


        cancelbtn.setOnClickListener(v -> {
            finish();
        });

        googleCancelbtn.setOnClickListener(v -> {
            finish();
        });

        back1.setOnClickListener(v -> {
            back1BtnClick();
        });

        // Validates step two. Capacity must be non-empty and pass Utils.isNumeric; a non-numeric
        // value is cleared with a toast. Which address inputs are required depends on
        // timezoneFlag: the province, city and county labels, or the free-text field. Step three
        // replaces step two only after these checks pass.
        next1.setOnClickListener(v -> {
            String room = room_edv.getText().toString();
            if (TextUtils.isEmpty(room)) {
                Utils.showToast(AddPlantAct.this, R.string.enter_room);
            } else {
                if (Utils.isNumeric(room)) {
                    if (timezoneFlag) {
                        String provice = addressProvice.getText().toString().trim();
                        String city = addressCity.getText().toString().trim();
                        String county = addressCounty.getText().toString().trim();
                        String town = addressTownEt.getText().toString().trim();
                        String village = addressVillageEt.getText().toString().trim();
                        // Set before the emptiness check and cleared by the free-text branch, so
                        // createNewPlant sends the address of the layout that last passed.
                        flagAddress = true;
                        if (TextUtils.isEmpty(provice) || TextUtils.isEmpty(city) || TextUtils.isEmpty(county)) {
                            CustomToast.longToast(context, R.string.add_plant_choose_location);
                            return;
                        }
                    } else {
                        flagAddress = false;
                        if (TextUtils.isEmpty(addressEt.getText().toString().trim())) {
                            CustomToast.longToast(context, R.string.plant_address_empty);
                            return;
                        }
                    }
                    coot2.setVisibility(View.INVISIBLE);
                    coot3.setVisibility(View.VISIBLE);
                }
                else {
                    room_edv.setText("");//如果是字母+数字 那么清空
                    CustomToast.longToast(context, R.string.power_update);
                }
            }
        });

        back2.setOnClickListener(v -> {
            back2BtnClick();
        });


        // Offers gallery, camera or cancel in a dialog with no title. Both picture choices create
        // a new timestamped crop target and hand it to TakePhoto. The result comes back in
        // takeSuccess, takeFail or takeCancel.
        selset.setOnClickListener(v -> {
            final Dialog d = new Dialog(AddPlantAct.this);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setCanceledOnTouchOutside(true);
            View view = View.inflate(AddPlantAct.this, R.layout.butoompop, null);
            TextView selecttv = view.findViewById(R.id.selecttv);
            TextView paizhaotv = view.findViewById(R.id.paizhaotv);
            TextView canceltv = view.findViewById(R.id.canceltv);
            selecttv.setOnClickListener(v12 -> {
                d.dismiss();
                imageUri = getImageCropUri();
                takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
            });
            canceltv.setOnClickListener(v1 -> {
                d.dismiss();
            });
            paizhaotv.setOnClickListener(v1 -> {
                d.dismiss();
                imageUri = getImageCropUri();
                takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions);
            });


            d.setContentView(view);
            d.show();
        });

        // Requires a plant name. createNewPlant then checks the capacity again and sends the
        // request.
        finish.setOnClickListener(v -> {
            if (TextUtils.isEmpty(plantname_edt.getText().toString())) {
                Utils.showToast(AddPlantAct.this, R.string.query_plant);
            } else {
                if (!plantname_edt.getText().toString().equals("")) {
                    createNewPlant();
                }
            }
        });

        back3.setOnClickListener(v -> {
            back3BtnClick();
        });
        // The keyboard action hides the keyboard and searches the trimmed text. Returning true
        // consumes the action, so the default editor behaviour does not run.
        plantaddress_etv.setOnEditorActionListener((v, actionId, event) -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // 强制隐藏键盘
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            searchMapAddress(plantaddress_etv.getText().toString().trim());
            L.e("plantlog", "kaishi");
            return true;
        });

        /*添加edittext输入改变监听*/
        plantaddress_etv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isAddressChoose) {
                    String search_str = plantaddress_etv.getText().toString().trim();
                    searchMapAddress(search_str);
                    L.e("amap", "搜索。。。。");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isAddressChoose) {
                    String search_str = plantaddress_etv.getText().toString().trim();
                    searchMapAddress(search_str);
                }
            }
        });
    }

    /**
     * Step two returns to whichever map step myMapType names: 0 for AMap, 1 for the Google layout.
     */
    private void back2BtnClick() {
        coot2.setVisibility(View.INVISIBLE);
        if (myMapType == 0) {
            coot1.setVisibility(View.VISIBLE);
        } else if (myMapType == 1) {
            googleMapLayout.setVisibility(View.VISIBLE);
        }
    }

    private void back1BtnClick() {
        finish();
    }

    /**
     * Handles the single AMap reading requested by initLocation. It stores the address, region
     * names and la/lo, moves the marker, shows the address, then stops the client. A null result
     * changes nothing.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {

            L.e("定位结果：" + amapLocation);

            if (amapLocation != null) {
                address = amapLocation.getAddress();
                province = amapLocation.getProvince();
                city = amapLocation.getCity();
                district = amapLocation.getDistrict();
                la = amapLocation.getLatitude();
                lo = amapLocation.getLongitude();
                LatLng llp = new LatLng(la, lo);
                addMarkersToMap(llp);
                L.e("plantlog", "经纬度la:" + la + "----lo:" + lo + "---address:" + address);
                address_tv.setText(address);

                stopLocation();

            }

        }
    };

    /**
     * Reuses an existing client, so a second call after returning from the settings page only
     * reapplies the options and listener and starts again.
     */
    private void initLocation() {
        //初始化client
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this.getApplicationContext());
        }
        //设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        // 启动定位
        locationClient.startLocation();
        L.e("plantlog", "开始定位了");
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        if (Utils.checkLanguageZh()) {
            mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.ZH);
        } else {
            mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.EN);
        }
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.setInterval(10000);//可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(true);//可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        // This is a static call on the option class, so the protocol setting is not tied to
        // mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
        return mOption;
    }

    private void stopLocation() {
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }

    /**
     * Sets the client to null after onDestroy, so any later initLocation builds a new client.
     */
    private void destroyLocation() {
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
        }
    }


    /**
     * Fetches aMap only once. The map language follows Utils.checkLanguage(), and the logo bottom
     * margin is set to -50.
     */
    private void inits() {
        if (aMap == null) {
            aMap = mapview.getMap();
            if (Utils.checkLanguage()) {
                aMap.setMapLanguage("zh_cn");//设置地图语言
            } else {
                aMap.setMapLanguage("en");
            }
            com.amap.api.maps.UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setLogoBottomMargin(-50);
            L.e("map 初始化，获取map对象");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Only a default locale containing "zh_CN" uses AMap; every other locale, e.g. en_US or
        // zh_TW, uses Google Maps. This runs on every resume, and myMapType then drives back
        // navigation and which address text modifyPlantAddress sends. While step 2 or 3 is shown,
        // the map stays hidden behind it.
        int step1 = coot2.getVisibility() == View.VISIBLE || coot3.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
        if (!Locale.getDefault().toString().contains("zh_CN")) {
            myMapType = 1;
            coot1.setVisibility(View.GONE);
            googleMapLayout.setVisibility(step1);
        } else {
            myMapType = 0;
            coot1.setVisibility(step1);
            googleMapLayout.setVisibility(View.GONE);
        }

        // Android 6.0 及以上需要动态申请定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            // isNeedCheck is cleared after the user denies a location permission, so the request
            // is not repeated on every resume.
            if (isNeedCheck) {
                checkPermissions(needPermissions);
            }
        }
        if (mapview != null) {
            mapview.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapview != null) {
            mapview.onPause();
        }
        L.e("plantlogq", "onPause");
    }


    /**
     * Saves op and pid only when they are set, for onCreate to restore. The map view and TakePhoto
     * write their own state into the same bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
        getTakePhoto().onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(plantOp)) {
            outState.putString(EXTRA_OP_PLANT, plantOp);
        }
        if (!TextUtils.isEmpty(pid)) {
            outState.putString(EXTRA_PID, pid);
        }
    }

    /**
     * Undoes what onCreate and the location code started: the locale receiver, the map view, the
     * AMap client and both platform location listeners. removeUpdates runs for each listener
     * whether or not it was registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(languageChangeReceiver);
        if (mapview != null) {
            mapview.onDestroy();
        }
        destroyLocation();
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(gpsLocationListener);
            mLocationManager.removeUpdates(networkListener);
        }
        L.e("plantlogq", "onDestroy");

    }

    /**
     * Clears every overlay first, so only one marker is shown at a time. It then zooms to level
     * 11, centres on the point and adds a draggable marker with the plant icon.
     */
    private void addMarkersToMap(LatLng la_lo) {
        aMap.clear();
        aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(la_lo));
        MarkerOptions markerOption = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dianzhan)))
                .position(la_lo)
                .draggable(true);
        aMap.addMarker(markerOption);
    }

    /**
     * 地址解析回调
     */
    private void processMapResult(GeocodeResult geocodeResult, int rCode) {
        L.e("plantlog", "code" + rCode);
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            L.e("plantlog", "mess:" + geocodeResult.toString());
            try {
                la = geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint().getLatitude();
                lo = geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint().getLongitude();
                String address = geocodeResult.getGeocodeAddressList().get(0).getFormatAddress();
                L.e("plantlog", "address:" + address);
                LatLng la_lo = new LatLng(la, lo);
                addMarkersToMap(la_lo);
                if (address != null) {
                    address_tv.setText(address);
                } else {
                    address_tv.setText(plantaddress_etv.getText().toString().trim());
                }
            } catch (Exception e) {
                CustomToast.longToast(this, R.string.xiangxidizhi);
            }

        } else {
            CustomToast.longToast(this, R.string.address_error);
        }

    }

    /**
     * URL of the last address edit. handler routes a reply to the edit branch when msg.what equals
     * its hashCode.
     */
    private String modifyPlantAddressUrl = "";

    /**
     * Sends the active map's address label, URL-encoded as UTF-8, with pid and the current lo and
     * la, as an editPlant request. The URL is stored first so handler can recognise the reply. If
     * encoding throws, nothing is sent and no message is shown.
     */
    private void modifyPlantAddress() {
        String addrTx = "";
        try {
            if (myMapType == 1) {
                addrTx = googleAddressTv.getText().toString();
            } else {
                addrTx = address_tv.getText().toString();
            }
            addrTx = URLEncoder.encode(addrTx, "UTF-8");
        } catch (Exception e) {
            return;
        }
        modifyPlantAddressUrl = Utils.ownervenderfomaturl(this, Misc.printf2Str("&action=editPlant&plantid=%s&address.address=%s&address.lon=%s&address.lat=%s", pid, addrTx, lo, la));
        Utils.showDialogSilently(this.dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(this, handler, modifyPlantAddressUrl, false, "");
    }

    /**
     * URL of the last addPlant request; handler matches replies against its hashCode.
     */
    private String url = "";

    /**
     * 创建电站
     */
    private void createNewPlant() {
        // Capacity is checked here too because this method alone builds the request. A non-numeric
        // value only shows a toast and sends nothing.
        String room = room_edv.getText().toString();
        if (Utils.isNumeric(room)) {
            String company = et_company.getText().toString();
            if (TextUtils.isEmpty(company)) {
                // A fixed default name is sent when the company field is left empty.
                company = "examplecorp";
            }
            String money = getMoneySymbol();
            String nation = "";
            String plantaddress = "";
            String date = "";
            String plantaddressInfo = "";
            String provice = "";
            String city = "";
            String county = "";
            String town = "";
            String village = "";
            String timeZoneStr = timezoneTv.getText().toString();
            // getTimeZone turns the label into hours, such as "+08" or "5.5", and anything
            // unparsable falls back to 8. The offset is sent in seconds: 8 gives 28800, 5.5 gives
            // 19800, and -3.5 gives -12600.
            String timeZone = getTimeZone(timeZoneStr);
            double timeZoneD;
            try {
                timeZoneD = Double.parseDouble(timeZone);
            } catch (Exception e) {
                timeZoneD = 8;
                e.printStackTrace();
            }
            int timeZoneT = (int) (timeZoneD * 3600);
            try {
                // Country is a fixed string, and the plant name goes out as the name parameter.
                // Region parts are encoded only when step two last passed on the region layout;
                // otherwise they stay empty. The free-text address falls back to the map label
                // when the field is empty. If encoding throws, values already encoded are kept and
                // the rest stay empty.
                nation = URLEncoder.encode("中国", "UTF-8");
                plantaddress = URLEncoder.encode(plantname_edt.getText().toString().trim(), "UTF-8");
                date = URLEncoder.encode(datetv.getText().toString().trim(), "UTF-8");
                if (flagAddress) {
                    provice = URLEncoder.encode(addressProvice.getText().toString().trim(), "UTF-8");
                    city = URLEncoder.encode(addressCity.getText().toString().trim(), "UTF-8");
                    county = URLEncoder.encode(addressCounty.getText().toString().trim(), "UTF-8");
                    town = URLEncoder.encode(addressTownEt.getText().toString().trim(), "UTF-8");
                    village = URLEncoder.encode(addressVillageEt.getText().toString().trim(), "UTF-8");
                }
                String address = addressEt.getText().toString().trim();
                String addr = TextUtils.isEmpty(address) ? address_tv.getText().toString().trim() : address;
                plantaddressInfo = URLEncoder.encode(addr, "UTF-8");
                company = URLEncoder.encode(company, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            //功率单位换算
            String powerStr = powerSelect.getText().toString();
            // Utils.dealPowerUnit combines the capacity number with the unit label, such as W or
            // MW, into the nominalPower value.
            String powerVal = Utils.dealPowerUnit(room, powerStr);

            String jishou = money_edt.getText().toString();
            String jieyue = jieyue_edt.getText().toString();
            String co2 = co2_edt.getText().toString();
            String so2 = so2_edt.getText().toString();
            // picBig and picSmall stay empty until an upload succeeds, so a plant created without
            // a photo sends empty picture fields.
            String base = Misc.printf2Str("&action=addPlant&name=%s&address.province=%s&address.city=%s&address.county=%s&address.town=%s&address.village=%s&nominalPower=%s&designCompany=%s&address.country=%s&address.timezone=%s&address.lon=%s&address.lat=%s&profit.unitProfit=%s&profit.currency=%s&profit.coal=%s&profit.co2=%s&profit.so2=%s&install=%s&picBig=%s&picSmall=%s",
                    plantaddress, provice, city, county, town, village, powerVal, company, nation, timeZoneT, lo, la, jishou, money, jieyue, co2, so2, date, picBig, picSmall);
            String regionParams = Utils.checkLanguage()
                    ? Misc.printf2Str("&action=addPlant&name=%s&address.province=%s&address.city=%s&address.county=%s&address.town=%s&address.village=%s&nominalPower=%s&designCompany=%s&address.country=%s&address.address=%s&address.timezone=%s&address.lon=%s&address.lat=%s&profit.unitProfit=%s&profit.currency=%s&profit.coal=%s&profit.co2=%s&profit.so2=%s&install=%s&picBig=%s&picSmall=%s",
                    plantaddress, provice, city, county, town, village, powerVal, company, nation, plantaddressInfo, timeZoneT, lo, la, jishou, money, jieyue, co2, so2, date, picBig, picSmall)
                    : base;
            String params;
            // The short form carries only the free-text address. It is used when step 2 last
            // passed on the free-text layout and the selected timezone is not entry 4 of the list.
            // Otherwise province, city, county, town and village are sent as well, with
            // address.address added only when Utils.checkLanguage() holds.
            if (!flagAddress && timeZoneIndex != 4) {
                // 无省市区，仅详细地址
                params = Misc.printf2Str("&action=addPlant&name=%s&nominalPower=%s&designCompany=%s&address.country=%s&address.address=%s&address.timezone=%s&address.lon=%s&address.lat=%s&profit.unitProfit=%s&profit.currency=%s&profit.coal=%s&profit.co2=%s&profit.so2=%s&install=%s&picBig=%s&picSmall=%s",
                        plantaddress, powerVal, company, nation, plantaddressInfo, timeZoneT, lo, la, jishou, money, jieyue, co2, so2, date, picBig, picSmall);
            } else {
                params = regionParams;
            }
            // Stored in url before sending, so the reply is routed to the create branch in
            // handler.
            url = Utils.ownervenderfomaturl(this, params);
            Utils.showDialogSilently(dialog);
            NetWorkUtil.getInstance().startMultiHttpRequestWithParams(this, handler, url, true, "电站创建中。。。");

        } else {
            CustomToast.longToast(context, R.string.power_update);

        }
    }


    /**
     * Step three returns to step two; the values entered there stay as they were.
     */
    private void back3BtnClick() {
        coot3.setVisibility(View.INVISIBLE);
        coot2.setVisibility(View.VISIBLE);
    }

    /**
     * 自动搜索地址
     */

    private void searchMapAddress(String address) {
        // Starts an asynchronous keyword search of points of interest with no category or city
        // limit, first page of 20 results. The reply arrives in onPoiSearched. In a non-Chinese
        // locale the service language becomes English; ServiceSettings is a shared instance, so
        // the change is not limited to this search.
        if (!Utils.checkLanguageZh()) {
            ServiceSettings.getInstance().setLanguage(ServiceSettings.ENGLISH);
        }
        L.e("amap", "搜索。。。。" + address);
        PoiSearch.Query query = new PoiSearch.Query(address, "", "");
        query.setPageSize(20);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }


    /**
     * Tells replies apart by comparing msg.what with the hashCode of url, then
     * modifyPlantAddressUrl, then uploadImgUrl, and the first match wins. The reply text in
     * msg.obj is parsed as JSON. Each branch dismisses the progress dialog in finally, even when
     * parsing throws.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == url.hashCode()) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    // On ERR_NONE it posts a refresh event on EventBus and closes the page. A
                    // duplicate or format error each get their own message; any other code shows
                    // the text from Utils.getErrMsg. The page stays open on failure so the user
                    // can edit and retry.
                    if (json.optString("desc").equals("ERR_NONE")) {
                        CustomToast.longToast(AddPlantAct.this, R.string.finish_plant);
                        EventBus.getDefault().post(new MessageEvent("com.calmeto.smartclient.activitys.AddPlantAct.REFERSH_PLANT_LIST"));
                        finish();
                    } else if (json.optString("desc").equals("ERR_DUPLICATE_OPER")) {
                        CustomToast.longToast(context, R.string.plant_name_repeat);
                    } else if (json.optString("desc").equals("ERR_FORMAT_ERROR")) {
                        CustomToast.longToast(context, R.string.err_add_plant_address_length);
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, json));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }
            } else if (msg.what == modifyPlantAddressUrl.hashCode()) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    if (json.optString("desc").equals("ERR_NONE")) {
                        CustomToast.longToast(AddPlantAct.this, R.string.plant_address_edit_success);
                        try {
                            // Address edits post a different event name from plant creation, so
                            // listeners can react to each separately.
                            EventBus.getDefault().post(new MessageEvent("plant_address_refersh_action"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    } else {
                        CustomToast.longToast(AddPlantAct.this, Utils.getErrMsg(context, json));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }
            } else if (msg.what == uploadImgUrl.hashCode()) {//上传图片
                try {
                    // The reply is parsed through a Gson TypeToken. Null picture fields become
                    // empty strings, so the addPlant parameters never carry null.
                    Rsp<UploadImageRsp> rsp = Misc.json2type(msg.obj.toString(), new TypeToken<Rsp<UploadImageRsp>>() {
                    }.getType());
                    if ("ERR_NONE".equals(rsp.desc)) {
                        picBig = rsp.dat.picBig;
                        picSmall = rsp.dat.picSmall;
                        if (picBig == null) {
                            picBig = "";
                        }
                        if (picSmall == null) {
                            picSmall = "";
                        }
                        isUploadImgSuccess = -1;
                        CustomToast.longToast(AddPlantAct.this, R.string.upload_image);
                    } else {
                        CustomToast.longToast(AddPlantAct.this, R.string.plant_pic_set_failed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }
            }
        }
    };

    private int isUploadImgSuccess = 0;

    /**
     * Picking a province rebuilds cityData from that province and builds a fresh city popup. It
     * preselects the first city, then fills the counties of that city through
     * searchCountyData(-1). For a province with no cities, cityData.get(0) throws and is caught;
     * searchCountyData then returns at once, and the county label keeps its old text.
     */
    private AdapterView.OnItemClickListener provicePopItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                provicePopwindow.dismiss();
                if (position < proviceData.size()) {
                    addressProvice.setText(proviceData.get(position));
                }
                cityData.clear();
                cityLists.clear();
                cityLists.addAll(lists.get(position).getCity());
                for (int i = 0; i < cityLists.size(); i++) {
                    CityBean.Data.City city = cityLists.get(i);
                    cityData.add(city.getName());
                }
                cityPopwindow = new SpinerPopWindow(AddPlantAct.this, cityData, cityPopItemClickListener);
                addressCity.setText(cityData.get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            searchCountyData(-1);
        }
    };

    /**
     * Fills the counties of the picked city and builds a fresh county popup. It preselects the
     * first county, or shows "-" when the city has none.
     */
    private AdapterView.OnItemClickListener cityPopItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            cityPopwindow.dismiss();
            try {

                addressCity.setText(cityData.get(position));
                searchCountyData(position);
                countyPopwindow = new SpinerPopWindow(AddPlantAct.this, countyData, countyPopItemClickListener);
                L.e("size>>>>" + countyData.size());
                if (countyData.size() > 0) {
                    addressCounty.setText(countyData.get(0));
                } else {
                    addressCounty.setText("-");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The bounds check keeps a position beyond countyData from changing the label.
     */
    private AdapterView.OnItemClickListener countyPopItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            countyPopwindow.dismiss();
            try {
                if (position < countyData.size()) {
                    addressCounty.setText(countyData.get(position));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * true while the region pickers are shown. changeLayout sets it, and next1 reads it to choose
     * what to validate.
     */
    private boolean timezoneFlag = false;

    /**
     * 时区为+08时显示省市区选择，否则显示详细地址输入
     */
    private AdapterView.OnItemClickListener timezonePopItemClickListener = new AdapterView.OnItemClickListener() {
        // Stores timeZoneIndex, which createNewPlant reads. Switching to free text through
        // changeLayout(false) overwrites the free-text field with the map address label.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            timezonePopwindow.dismiss();
            String time = timezoneData.get(position);
            timezoneTv.setText(time);
            String timeZone = dealTimeZone(time);
            timeZoneIndex = position;
            if (Objects.equals(timeZone, "+08")) {
                changeLayout(true);
            } else {
                changeLayout(false);
            }
            L.e("时区index:" + timeZoneIndex);
        }
    };


    /**
     * Request code for the app settings page; onActivityResult restarts AMap location when this
     * code returns with RESULT_OK.
     */
    private int requestSetting = 1020;

    private String pageName = "AddPlant";
    private boolean isWebMap = false;

    private String plantOp;
    private String pid;

    /**
     * When true, edits to the search field start no search.
     */
    private boolean isAddressChoose = false;

    /**
     * true only when the op extra equals OP_MODIFY; a missing op means add.
     */
    private boolean isModify() {
        if (OP_MODIFY.equals(plantOp)) {
            return true;
        }
        return false;
    }

    public int myMapType = 0;//0=高德地图，1=谷歌地图

    //webview方式获取经纬度
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        webView.onResume();
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setFocusable(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.loadUrl("file:///android_asset/" + pageName + ".html");
        webView.addJavascriptInterface(new AndroidToJs(), "Location");
        webView.setWebViewClient(webViewClient);
    }

    private class AndroidToJs {

        //定义JS需要调用的方法
        //被JS调用的方法必须加入@JavascriptInterface注解

        @JavascriptInterface
        public void withJsAlert(String info) {

            CustomToast.longToast(AddPlantAct.this.context, info);
        }

        @JavascriptInterface
        public void withJsCloseActivity() {
            finish();
        }

        @JavascriptInterface
        public void addPlant() {

        }

        @JavascriptInterface
        public void withJsGetLocation(String address, double la_out, double lo_out) {
            isWebMap = true;
            AddPlantAct.this.la = la_out;
            AddPlantAct.this.lo = lo_out;
            CustomToast.longToast(AddPlantAct.this.context, "lat:" + la_out + ",lon:" + lo_out + "address:" + address);
            plantAddress = address;
            coot2.setVisibility(View.VISIBLE);
        }
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return false;
        }
    };


    /**
     * Coarse and fine location. checkPermissions requests whichever of them findDeniedPermissions
     * returns, while getLocationPermission checks only the first entry.
     */
    protected String[] needPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private boolean mLocationPermissionGranted = false;

    /**
     * Starts true and is cleared after a location permission is denied.
     */
    private boolean isNeedCheck = true;


    public GoogleMap googleMap;
    UiSettings mUiSettings;
    com.google.android.gms.maps.model.LatLng latLng;//当前定位的经纬度

    private AddressBean addressBean = null;
    CustomProgressDialog locationDialog = null;
    LocationManager mLocationManager = null;
    /**
     * Shared by every location source: the AMap reading, a search pick, a Google GPS or network
     * reading, and a map tap. Both the add and edit requests send whatever values were set last,
     * and both start at 0.0.
     */
    double la, lo;//选择的经纬度
    private String address = "";
    private AMapLocationClient locationClient = null;

    private String getlong = "";
    private String picBig = "";//显示大图
    private String picSmall = "";//显示小图

    /**
     * Created lazily by getTakePhoto; onCreate makes sure it exists before the photo dialog can
     * use it.
     */
    private TakePhoto takePhoto;
    /**
     * Kept when a TakePhoto call must wait for a permission, so onRequestPermissionsResult can
     * resume that call.
     */
    private InvokeParam invokeParam;
    private Uri tempUri;
    private File mFile;
    private Uri cropImageUri;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ACTION_IMAGE_SELECT)) {
                String get = intent.getStringExtra(EXTRA_KEY_MESSAGE);
                if (get.equals(EXTRA_VALUE_GALLARY)) {
                    PhotoUtils.openPic(AddPlantAct.this, REQUST_CODE_GALLARY);
                } else if (get.equals(EXTRA_VALUE_CAPTURE)) {
                    imageUri = Uri.fromFile(tempFile);
                    PhotoUtils.takePicture(AddPlantAct.this, imageUri, REQUST_CODE_CAPTURE);
                }
            }
        }

    };

    //gps 定位
    LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @SuppressLint("MissingPermission")
        @Override
        public void onLocationChanged(Location location) {
            // A better reading also cancels network updates, so a later network result cannot
            // override it.
            if (LocationUtils.isBetterLocation(location, mLocation)) {
                // 如果定位成功，移除网络定位
                mLocationManager.removeUpdates(networkListener);
                mLocation = location;
            }
            if (null != AddPlantAct.this.mLocation) {
                mLocationManager.removeUpdates(this);
                AddPlantAct.this.la = location.getLatitude();
                AddPlantAct.this.lo = location.getLongitude();
                latLng = new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude());
                String address = getAddress(latLng);
                if (null != latLng && null != address) {
                    addressBean = new AddressBean();
                    addressBean.setAddress(address);
                    googleAddressTv.setText(address);
                }
                createMarker(location.getLatitude(), location.getLongitude());
            } else {
                //网络定位
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, networkListener);
            }
        }

    };

    //网络定位
    LocationListener networkListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            if (LocationUtils.isBetterLocation(location, mLocation)) {
                mLocation = location;
            }
            if (null != mLocation) {
                mLocationManager.removeUpdates(this);
                if (null == latLng) {
                    AddPlantAct.this.la = location.getLatitude();
                    AddPlantAct.this.lo = location.getLongitude();
                    latLng = new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude());
                    String address = getAddress(latLng);
                    if (null != latLng && null != address) {
                        addressBean = new AddressBean();
                        addressBean.setAddress(address);
                        addressBean.setLongitude(location.getLongitude());
                        addressBean.setLatitude(location.getLatitude());
                        googleAddressTv.setText(address);
                    }
                }
                createMarker(location.getLatitude(), location.getLongitude());
            }
        }

    };

    /**
     * Checks only coarse location. When it is already granted the flag is set; otherwise both
     * permissions are requested with code 1, which onRequestPermissionsResult passes to
     * TakePhoto's handler.
     */
    private void getLocationPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), needPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this, needPermissions, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    /**
     * <p>
     * 设置控制UI
     */
    private void initSetting() {
        if (googleMap == null)
            return;
        if (mUiSettings != null) {
            //缩放手势
            mUiSettings.setZoomGesturesEnabled(true);
            // 滚动手势
            mUiSettings.setScrollGesturesEnabled(true);
            // 旋转手势
            mUiSettings.setRotateGesturesEnabled(true);
            // 放大缩小按钮
            mUiSettings.setZoomControlsEnabled(true);
        }
        try {
            if (mLocationPermissionGranted) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                googleMap.setMyLocationEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                getLocationPermission();
            }
        } catch (SecurityException e) {
            L.e("Exception: %s" + e.getMessage());
        }
    }

    /**
     * Requests the fragment's map asynchronously; onMapReady runs once it is available. onCreate
     * calls this whichever map onResume later shows.
     */
    public void initGoogleMap() {
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.google_address_map_fragment);
        fragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (null != this.googleMap) {
            //设置获取googleMap对象
            mUiSettings = googleMap.getUiSettings();
            getLocationPermission();
            initSetting();
            initGoogleLocation();
            googleMap.setOnMyLocationButtonClickListener(this);
            googleMap.setOnMapClickListener(this);
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        initGoogleLocation();
        return true;
    }

    @SuppressLint("MissingPermission")
    private void initGoogleLocation() {
        if (locationDialog == null) {
            locationDialog = new CustomProgressDialog(context, getString(R.string.start_location), R.drawable.frame);
        }
        try {
            KeyBoardUtils.closeKeybord(this);//收起键盘
            Utils.showDialog(locationDialog);
            mLocationManager = (LocationManager) this.context.getSystemService(LOCATION_SERVICE);
            Criteria cri = new Criteria();
            cri.setAccuracy(Criteria.ACCURACY_FINE);//最高的
            cri.setAltitudeRequired(false);

            cri.setCostAllowed(true);//获取需要花费
            String best = mLocationManager.getBestProvider(cri, true);//获取最好的
            mLocationManager.getLastKnownLocation(best);
            int minTime = 0;
            float minDistance = 0;
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, gpsLocationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建maker点，并移动经纬度
     */
    private void createMarker(double la, double lo) {
        Utils.dimissDialog(locationDialog);
        if (null != googleMap) {
            googleMap.clear();
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(la, lo);
            googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(latLng));
            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }

    /**
     * Reverse-geocodes one result. Several address lines are joined with spaces, e.g. "1 Main St"
     * and "Springfield" give "1 Main St Springfield". A single line has its commas removed, so "1
     * Main St, Springfield" gives the same text. No result or an IOException gives an empty
     * string, never null.
     */
    private String getAddress(com.google.android.gms.maps.model.LatLng latLng) {
        Geocoder geocoder = new Geocoder(this);
        StringBuilder stringBuilder = new StringBuilder();
        try {
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);

                if (address.getMaxAddressLineIndex() > 0) {
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        if (i == 0)
                            stringBuilder.append(address.getAddressLine(0));
                        else
                            stringBuilder.append(" ").append(address.getAddressLine(i));

                    }
                } else {
                    stringBuilder.append(address.getAddressLine(0).replace(",", ""));
                }
                L.e(String.format(
                        "address >>> address:%s,  Address object ：%s",
                        stringBuilder,
                        address.toString()
                ));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    @Override
    public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
        if (null != googleMap) {
            googleMap.clear();
            lo = latLng.longitude;
            la = latLng.latitude;
            String address = getAddress(latLng);
            com.google.android.gms.maps.model.Marker marker = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                    .position(latLng)
                    .title(address));
            marker.showInfoWindow();
            googleAddressTv.setText(address);
            addressBean = new AddressBean(latLng.latitude, latLng.longitude, address);

            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 11));
        }
    }

    /**
     * position -1 stands for the first city, used right after a province pick. Every city in
     * cityLists whose name equals the chosen name adds its counties, and the first county becomes
     * the label. With no cities the method returns before countyData is cleared.
     */
    private void searchCountyData(int position) {
        try {
            if (cityData.size() <= 0)
                return;
            countyData.clear();
            for (int i = 0; i < cityLists.size(); i++) {
                CityBean.Data.City city = cityLists.get(i);
                if (position < cityData.size()) {
                    if (cityData.get(position == -1 ? 0 : position).equals(city.getName())) {
                        countyData.addAll(city.getCounty());
                    }
                }
            }
            if (countyData.size() > 0) {
                addressCounty.setText(countyData.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * Clears the old list, then on success drops every result whose snippet is empty and keeps the
     * rest. An error code or an empty result shows a toast. An empty list has its height set to 0.
     * Otherwise the list is shown and sized to its rows with HEIGHT_LIST_MAX dp as the limit.
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        mapListData.clear();
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            ArrayList<PoiItem> pois = poiResult.getPois();
            for (Iterator<PoiItem> iterator = pois.iterator(); iterator.hasNext(); ) {
                PoiItem item = iterator.next();
                if (null != item && TextUtils.isEmpty(item.getSnippet())) {
                    iterator.remove();
                }
            }
            if (pois.size() > 0) {
                mapListData.addAll(pois);
            }
            if (mapListData.size() == 0) {
                CustomToast.longToast(this, R.string.address_error);
            }

        } else {
            CustomToast.longToast(this, R.string.xiangxidizhi);
        }
        mapSearchAdapter.notifyDataSetChanged();
        if (mapListData.size() == 0) {//没数据时高度置0
            ViewGroup.LayoutParams params = mapSearchRusultLv.getLayoutParams();
            params.height = 0;
            mapSearchRusultLv.setLayoutParams(params);
        } else {
            mapSearchRusultLv.setVisibility(View.VISIBLE);
            Utils.setListViewHeightBasedOnChildren(mapSearchRusultLv, Utils.dp2px(HEIGHT_LIST_MAX, this));
        }
    }

    //获取货币单位符号
    private String getMoneySymbol() {
        String symbol = "￥";
        try {
            String symbolStr = moneySelect.getText().toString().trim();
            int start = symbolStr.indexOf("(");
            int end = symbolStr.indexOf(")");
            symbol = symbolStr.substring(start + 1, end);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (symbol.equals("¥")) {
            symbol = "￥";
        }
        try {
            symbol = URLEncoder.encode(symbol, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return symbol;
    }

    /**
     * 裁剪图片的保存路径
     */
    @NonNull
    private Uri getImageCropUri() {
        File file = new File(Environment.getExternalStorageDirectory(), "/SmartClient_ess/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return Uri.fromFile(file);
    }

    //获取TakePhoto实例
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        String path = result.getImage().getOriginalPath();
        if (Utils.checkAccountNoPermission(context)) {
            uploadImage(path);
            Bitmap bm = BitmapFactory.decodeFile(path);
            BitmapDrawable bd_local = new BitmapDrawable(bm);
            plantimv.setBackgroundDrawable(bd_local);
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        CustomToast.shortToast(context, msg);
    }

    @Override
    public void takeCancel() {

    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * 系统权限管理页面的参数
     */
    private static final String PACKAGE_URL_SCHEME = "package:";

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSON_REQUESTCODE) {
            //授权失败
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                isNeedCheck = false;
            }
        } else {
            PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
            PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
        }

    }


    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {

        CommonDialog gpsDialog = new CommonDialog(context, R.style.CommonDialog,
                getString(R.string.notifyMsg),
                (dialog, confirm) -> {
                    Utils.dimissDialogSilently(dialog);
                    if (confirm) {  //设置权限
                        startAppSettings();
                    } else {
                        //取消权限
                        AddPlantAct.this.finish();
                    }
                });

        gpsDialog.setTitle(R.string.tips);
        gpsDialog.show();
    }

    /**
     * 6.0版本才支持运行时权限手动获取，检查权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions(String... permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                List<String> needRequestPermissonList = findDeniedPermissions(permissions);
                if (null != needRequestPermissonList
                        && needRequestPermissonList.size() > 0) {
                    String[] array = needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]);
                    Method method = getClass().getMethod("requestPermissions", new Class[]{String[].class, int.class});

                    method.invoke(this, array, PERMISSON_REQUESTCODE);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查未授权的权限
     *
     * @param permissions
     * @return
     */
    @TargetApi(Build.VERSION_CODES.M)
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            try {
                for (String perm : permissions) {
                    Method checkSelfMethod = getClass().getMethod("checkSelfPermission", String.class);
                    Method shouldShowRequestPermissionRationaleMethod = getClass().getMethod("shouldShowRequestPermissionRationale",
                            String.class);
                    if ((Integer) checkSelfMethod.invoke(this, perm) != PackageManager.PERMISSION_GRANTED
                            || (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(this, perm)) {
                        needRequestPermissonList.add(perm);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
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
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        // Opens the system detail page for this package, and requestSetting brings the result back
        // to onActivityResult.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivityForResult(intent, requestSetting);
    }


    public Dialog gpsDialog;

    public void checkGPS() {
        LocationManager locationManager = ((LocationManager) this.getSystemService(LOCATION_SERVICE));
        if (null != locationManager) {
            boolean gpsIsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsIsOpen) {//未打开
                if (null == gpsDialog || (null != gpsDialog && !gpsDialog.isShowing())) {
                    gpsDialog = new CommonDialog(this, R.style.CommonDialog,
                            getString(R.string.permission_gprs_not_open),
                            (dialog, confirm) -> {
                                if (confirm) {  //设置权限
                                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                            requestCodeGpsPermission);
                                }
                                Utils.dimissDialogSilently(dialog);
                            });
                    gpsDialog.show();
                }
            }
        }
    }

    /**
     * true would show the web view and load the local page; false hides it, shows the AMap step
     * and starts AMap location.
     */
    private void switchMap(boolean b) {
        webviewLayout.setVisibility(b ? View.VISIBLE : View.GONE);
        coot1.setVisibility(b ? View.GONE : View.VISIBLE);
        if (b) {
            initWebView();
        } else {
            initLocation();
        }
    }
}
