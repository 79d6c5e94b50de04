/*
 * Shows a vendor's devices as a status pie chart, with counts and percentages, above a paged and
 * searchable XListView of either devices or collectors. The list can be filtered by type, by PN or
 * user text, and by status through drop-down popups. Popup picks, the search button and
 * pull-to-refresh reset page and isClearData, request the status counts, and then load one of two
 * lists. Collectors come through a direct OkHttp call that fills collectorList. Devices come
 * through NetWorkUtil, whose replies reach the handler, which matches msg.what against the
 * hashCode of the URL field each request method stores before sending. Tapping a row asks for
 * browse permission on the owner's uid; on success the returned token and secret are saved and a
 * detail screen chosen by devicetyple is opened.
 */
package com.calmeto.smartclient.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.Zxing.CaptureActivity;
import com.calmeto.smartclient.activitys.CaijiqiinfoAct;
import com.calmeto.smartclient.activitys.DeviceBoxesActivity;
import com.calmeto.smartclient.activitys.DianbiaoAct;
import com.calmeto.smartclient.activitys.EnergyStorageActivity;
import com.calmeto.smartclient.activitys.FanggudaoAct;
import com.calmeto.smartclient.activitys.JianceyiAct;
import com.calmeto.smartclient.activitys.NibainqiinfoAct;
import com.calmeto.smartclient.activitys.VenderEddevice;
import com.calmeto.smartclient.adapter.VenderCollectorAdapter;
import com.calmeto.smartclient.adapter.Venderdeviceadapter;
import com.calmeto.smartclient.bean.CollectorList;
import com.calmeto.smartclient.bean.Popbean;
import com.calmeto.smartclient.bean.VenderdeviceBean;
import com.calmeto.smartclient.bean.WebDeviceBean;
import com.calmeto.smartclient.custom.CommonDialog;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.eneity.Rsp;
import com.calmeto.smartclient.eneity.WebDeviceInfoRsp;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.ui.PieChart;
import com.calmeto.smartclient.ui.SpinnerPopwindow;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.PermissionPageUtils;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing IXListViewListener lets the list's pull-down gesture call onRefresh and its pull-up
 * gesture call onLoadMore, once onCreateView has registered this fragment with
 * setXListViewListener.
 */
public class Venderdevicefag extends Fragment implements XListView.IXListViewListener {
    /**
     * Set in onAttach and used for resources, requests, toasts and starting activities, so every
     * request method depends on the fragment being attached.
     */
    Context context;
    private CustomProgressDialog dialog;
    private View venderDevice;
    private SpinnerPopwindow mSpinerPopWindow;
    private LinearLayout check_typle, device_typle;
    /**
     * Popup entries, filled once by initData: typle for the type popup, devSatatus for device
     * statuses, query for the search field and collectorStatus for collector statuses. The
     * position of a typle entry is what itemClickListener turns into devicetyple.
     */
    private List<Popbean> typle = new ArrayList<Popbean>();
    private List<Popbean> devSatatus = new ArrayList<Popbean>();
    private List<Popbean> query = new ArrayList<Popbean>();
    private List<Popbean> collectorStatus = new ArrayList<Popbean>();
    private TextView query_typle, devicetyple_tv, status, sousuo;
    private EditText edtext;
    /**
     * devicetyple is sent as the devtype parameter and decides between the device and collector
     * paths. querytyple 0 searches by "pn" and any other value by "usr". devicestatus is
     * recomputed from statusIndex before each device query, and the value 8 leaves the status
     * parameter out of the URL.
     */
    private int devicetyple = DEVICE_INVETER, querytyple = 0, devicestatus = 8, deviceindex = 0;
    /**
     * The same list object is handed to Venderdeviceadapter in onCreateView, so the handler
     * changes rows here and then calls notifyDataSetChanged to redraw.
     */
    private List<VenderdeviceBean> devicedata = new ArrayList<VenderdeviceBean>();
    private PieChart piechar;
    /**
     * Type codes sent to the server as devtype and compared in the permission reply to choose the
     * detail activity. DEVICE_COLLECTOR sends requests to the collector endpoint instead of
     * webQueryDeviceInfo.
     */
    private final static int DEVICE_INVETER = 0x200, DEVICE_ENV_MONITOR = 0x300, DEVICE_SMART_METER = 0x400,
            DEVICE_BOX = 0x500, DEVICE_ISLAND = 0xa00, DEVICE_ENERGY_STORAGE = 0x900,
            DEVICE_COLLECTOR = 100, DEVICE_SMALL_INVETER = 0xb00;
    private TextView zcbi, jgbi, gzbi, lxbi, zcsums, jgsums, gzsums, lxsums, standbySums, standbyPersent;
    private RelativeLayout addlay, center_lay, xiugailay;
    /**
     * Totals from the webQueryWarningDeviceCountView reply. They are kept between replies because
     * the failure branch of the handler recomputes alarmsize from the previous values.
     */
    private int alldevicesize, zcsize, alarmsize, errorsize, unlinesize, standbySize;
    private XListView listview;
    private Venderdeviceadapter adapter;
    private VenderCollectorAdapter collectorAdapter;
    /**
     * totalsize is the server's row total used for paging checks. index walks devicedata during
     * the plant and account lookups. popwindowindex records which popup is open: 0 type, 1 query
     * field, 2 status. statusIndex is the picked position in the status popup.
     */
    private int totalsize = 0, index = 0, popwindowindex = 0, statusIndex;
    private List<CollectorList.CollectorListBean> collectorList = new ArrayList<>();
    private ImageView queryIv, xialaIv, statusIv;
    /**
     * Parallel to queryText: initData builds one type popup entry per position from both arrays,
     * so the six positions must stay aligned with the type checks in itemClickListener, where
     * position 5 means collector.
     */
    private int[] queryImage = new int[]{
            R.drawable.nibainqi,
            R.drawable.huanjing_imv,
            R.drawable.dianbiao_imv,
            R.drawable.huiliuxiang_imv,
            R.drawable.fanggudao_imv,
            R.drawable.caijiqi_abc,
    };
    private int[] queryText = new int[]{
            R.string.nibianqi,
            R.string.jianceyi,
            R.string.dianbiao,
            R.string.huiliuxiang,
            R.string.fanggudao,
            R.string.shucaiqi,
    };

    private static final int DEVICE_STATUS_ONLINE = 0X00,
            DEVICE_STATUS_OFFLINE = 0X01,
            DEVICE_STATUS_FAULT = 0X02,
            DEVICE_STATUS_STANDBY = 0X03,
            DEVICE_STATUS_WARNING = 0X04,
            DEVICE_STATUS_ERROR = 0X05,
            DEVICE_STATUS_PROTOCOL_ERROR = 0X06;

    /**
     * Parallel to deviceStatusText; position 0 holds 0 because the "all" entry is given a null
     * drawable in initData and this value is never loaded.
     */
    private int[] deviceStatusImage = new int[]{
            0,
            R.drawable.greenyuandian,
            R.drawable.yellowyuandian,
            R.drawable.redyuandian,
            R.drawable.point_blue,
            R.drawable.huiseyuandian,
    };
    /**
     * Labels for the status popup. Positions 0, 1 and 5 are reused by initData to build the
     * three-entry collector status list.
     */
    private int[] deviceStatusText = new int[]{
            R.string.all_status,
            R.string.zc,
            R.string.jg,
            R.string.gz,
            R.string.status_standy,
            R.string.lx,
    };
    // server status code for each entry of deviceStatusText
    private int[] deviceStatusIndex = new int[]{
            8,
            0,
            4,
            2,
            3,
            1,
    };
    /**
     * Arrow rotation state for setAnimationRote: opening a popup flips it to true and rotates to
     * 180 degrees, and the dismiss listener flips it back and rotates to 0.
     */
    private boolean isChange = false;
    /**
     * Details of the last tapped row, captured before the permission request and read when its
     * reply arrives. A collector tap updates only devicepn, so the other fields keep values from
     * the last device tap.
     */
    String devicesn = "";
    String devicepn = "";
    String devicecode = "";
    String devicename = "";
    String deviceaddr = "";
    /**
     * Rotates the current popup's arrow back when any popup closes, whether or not an item was
     * picked.
     */
    private PopupWindow.OnDismissListener dismissListener = () -> setAnimationRote();
    /**
     * Shared by all three popups; popwindowindex tells which list the clicked position i belongs
     * to.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Every pick restarts from the first page and the first row of the lookup chain, and
            // reloads the pie chart counts before the list is requested.
            index = 0;
            page = 0;
            mSpinerPopWindow.dismiss();
            queryDeviceCount();
            // Type popup. For example, position 2 sets DEVICE_SMART_METER. Position 5 matches none
            // of these branches and is turned into DEVICE_COLLECTOR below.
            if (popwindowindex == 0) {
                devicetyple_tv.setText(typle.get(i).getName());
                isClearData = true;
                if (i == 0) {
                    devicetyple = DEVICE_INVETER;
                } else if (i == 1) {
                    devicetyple = DEVICE_ENV_MONITOR;
                } else if (i == 2) {
                    devicetyple = DEVICE_SMART_METER;
                } else if (i == 3) {
                    devicetyple = DEVICE_BOX;
                } else if (i == 4) {
                    devicetyple = DEVICE_ISLAND;
                }
                // The status lists differ between devices and collectors, so the filter goes back
                // to position 0, which is "all" in both lists and in deviceStatusIndex.
                statusIndex = 0;
                status.setText(R.string.all_status);


                if (i == 5) {
                    devicetyple = DEVICE_COLLECTOR;
                    // The list shows whichever adapter matches the loaded data, so the adapter
                    // must be switched before the request fills collectorList or devicedata.
                    listview.setAdapter(collectorAdapter);
                    getCollectorList();
                } else {
                    listview.setAdapter(adapter);
                    webQueryDeviceInfo();
                }

                // Load-more stays hidden until a reply shows that another page exists; the
                // response code turns it back on.
                listview.setPullLoadEnable(false);
            }
            // Query field popup: position 0 ("PN") searches by pn and position 1 (user) by usr.
            // The pick also becomes the edit box hint.
            if (popwindowindex == 1) {
                query_typle.setText(query.get(i).getName());
                edtext.setHint(query.get(i).getName());
                isClearData = true;
                if (i == 0) {
                    querytyple = 0;
                } else {
                    querytyple = 1;
                }
                if (devicetyple == DEVICE_COLLECTOR) {
                    listview.setAdapter(collectorAdapter);
                    getCollectorList();
                } else {
                    listview.setAdapter(adapter);
                    webQueryDeviceInfo();
                }
            }
            // Status popup: i indexes collectorStatus (three entries) when collectors are shown
            // and devSatatus (six entries) otherwise. An exception while reading the name or
            // starting the request is printed, and the status label keeps its old text.
            if (popwindowindex == 2) {
                mSpinerPopWindow.dismiss();
                isClearData = true;


                try {
                    statusIndex = i;
                    listview.setPullLoadEnable(false);

                    String name;
                    if (devicetyple == DEVICE_COLLECTOR) {
                        name = collectorStatus.get(i).getName();
                        listview.setAdapter(collectorAdapter);
                        getCollectorList();
                    } else {
                        name = devSatatus.get(i).getName();
                        listview.setAdapter(adapter);
                        // Unlike the other popups, this path uses queryDevicesbyquery, which also
                        // shows the progress dialog. Both methods store webQueryDeviceInfoUrl, so
                        // the same handler branch processes the reply.
                        queryDevicesbyquery();
                    }

                    status.setText(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };
    /**
     * page is zero-based. pagesize is sent to the device endpoint, but the paging checks here and
     * the collector URL use a literal 10, so all of these must change together.
     */
    private int page = 0, pagesize = 10;
    /**
     * Each request method stores its full URL in one of these fields just before sending, and the
     * handler compares msg.what with that string's hashCode to tell which reply arrived.
     */
    String queryDevicesurl = "";
    String queryDevicesbyquery = "";
    String queryDeviceCounturl = "";
    String queryPlantInfourl = "";
    String queryAccountInfourl = "";
    String applyBrowsePermissionurl = "";
    RxPermissions rxPermissions;
    /**
     * Receives NetWorkUtil replies as Messages whose obj holds the response text. Each branch
     * treats a "desc" of "ERR_NONE" as success, and the progress dialog is dismissed after
     * whichever branch ran.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Status count reply. The pie order is normal, fault, warning, standby, offline. On
            // failure alarmsize is derived from the earlier totals: with 20 total, 3 fault, 5
            // offline and 10 normal, alarmsize becomes 2. The labels are refilled in both cases.
            if (msg.what == queryDeviceCounturl.hashCode()) {

                try {
                    int[] devices;
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        JSONObject dat = obj.optJSONObject("dat");
                        alldevicesize = dat.optInt("total");
                        zcsize = dat.optInt("normalCount");
                        alarmsize = dat.optInt("warningCount");
                        unlinesize = dat.optInt("offCount");
                        errorsize = dat.optInt("faultCount");
                        standbySize = dat.optInt("standby");
                        devices = new int[]{zcsize, errorsize, alarmsize, standbySize, unlinesize};
                        piechar.initview(devices, true);

                    } else {
                        alarmsize = alldevicesize - errorsize - unlinesize
                                - zcsize;
                        devices = new int[]{zcsize, errorsize, alarmsize, standbySize, unlinesize};
                        piechar.initview(devices, true);
                    }
                    zcbi.setText(myPercent(zcsize, alldevicesize));
                    zcsums.setText(zcsize + "");
                    jgbi.setText(myPercent(alarmsize, alldevicesize));
                    jgsums.setText(alarmsize + "");
                    gzbi.setText(myPercent(errorsize, alldevicesize));
                    gzsums.setText(errorsize + "");
                    lxbi.setText(myPercent(unlinesize, alldevicesize));
                    lxsums.setText(unlinesize + "");
                    standbySums.setText(standbySize + "");
                    standbyPersent.setText(myPercent(standbySize, alldevicesize));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (queryDevicesurl.hashCode() == msg.what) {

                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        JSONObject dat = obj.optJSONObject("dat");
                        JSONArray device = dat.optJSONArray("device");
                        totalsize = dat.optInt("total");

                        if (totalsize > ((page + 1) * 10)) {
                            //是否有下一页
                            //设置松开 刷新
                            listview.setPullRefreshEnable(true);
                            //设置 显示加载更多
                            listview.setPullLoadEnable(true);
                        }
                        for (int t = 0; t < device.length(); t++) {
                            VenderdeviceBean data = new VenderdeviceBean();
                            JSONObject device_item = device.optJSONObject(t);
                            String collector = device_item.optString("pn");
                            String sn = device_item.optString("sn");
                            int uid = device_item.optInt("uid");
                            int pid = device_item.optInt("pid");
                            int status = device_item.optInt("status");
                            String name = device_item.optString("alias");
                            int key = device_item.optInt("devcode");
                            int deviceadr = device_item.optInt("devaddr");
                            data.setName(name);
                            data.setUid(uid);
                            data.setSn(sn);
                            data.setStatus(status);
                            data.setTyple(key);
                            data.setCollector(collector);
                            data.setPid(pid);
                            data.setDeviceadr(deviceadr);
                            devicedata.add(data);
                        }

                    }
                    if (index < devicedata.size()) {
                        queryPlantInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (msg.what == queryPlantInfourl.hashCode()) {
                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        JSONObject dat = obj.optJSONObject("dat");

                        String plant = dat.optString("name");
                        devicedata.get(index).setPlant(plant);
                    }
                    index++;
                    if (index < devicedata.size()) {
                        queryPlantInfo();
                    } else {
                        index = 0;
                        queryAccountInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (msg.what == queryAccountInfourl.hashCode()) {
                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        JSONObject dat = obj.optJSONObject("dat");
                        String yonghu = dat.optString("usr");
                        devicedata.get(index).setYonghu(yonghu);

                    }
                    index++;
                    if (index < devicedata.size()) {
                        queryAccountInfo();
                    } else {
                        listview.stopLoadMore();
                        listview.stopRefresh();
                        if (totalsize > ((page + 1) * 10)) {
                            //设置松开 刷新
                            listview.setPullRefreshEnable(false);
                            //设置 显示加载更多
                            listview.setPullLoadEnable(true);
                        }
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (applyBrowsePermissionurl.hashCode() == msg.what) {
                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        SharedPreferencesUtils.setData(context, "token", obj.optJSONObject("dat").optString("token"));
                        SharedPreferencesUtils.setData(context, "secret", obj.optJSONObject("dat").optString("secret"));
                        SharedPreferencesUtils.setData(context, "dat", obj.optString("dat").toString());

                        Intent i = new Intent();
                        i.putExtra("devicesn", devicesn);
                        i.putExtra("devicepn", devicepn);
                        i.putExtra("devicecode", devicecode);
                        i.putExtra("devicename", devicename);

                        if (devicetyple == DEVICE_INVETER || devicetyple == DEVICE_SMALL_INVETER) {

                            i.putExtra("deviceaddr", deviceaddr);
                            i.setClass(context, NibainqiinfoAct.class);
                        } else if (devicetyple == DEVICE_ENV_MONITOR) {
                            i.putExtra("deviceaddr", deviceaddr);
                            i.setClass(context, JianceyiAct.class);
                        } else if (devicetyple == DEVICE_SMART_METER) {
                            i.putExtra("deviceaddr", deviceaddr);
                            i.setClass(context, DianbiaoAct.class);
                        } else if (devicetyple == DEVICE_BOX) {

                            i.putExtra("deviceaddr", deviceaddr);
                            i.setClass(context, DeviceBoxesActivity.class);
                        } else if (devicetyple == DEVICE_ISLAND) {

                            i.putExtra("deviceaddr", deviceaddr);
                            i.setClass(context, FanggudaoAct.class);
                        } else if (devicetyple == DEVICE_COLLECTOR) {
                            i.setClass(context, CaijiqiinfoAct.class);
                        } else if (devicetyple == DEVICE_ENERGY_STORAGE) {
                            i.setClass(context, EnergyStorageActivity.class);
                        }
                        context.startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == webQueryDeviceInfoUrl.hashCode()) {

                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    if (isClearData) {
                        devicedata.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        Type type = new TypeToken<Rsp<WebDeviceInfoRsp>>() {
                        }.getType();
                        Rsp<WebDeviceInfoRsp> rsp = Misc.json2type(msg.obj.toString(), type);
                        // Load-more is hidden when the rows so far reach the total: on page 1 with
                        // a total of 20, (1+1)*10 >= 20, so there is no next page.
                        listview.stopLoadMore();
                        listview.stopRefresh();
                        if (rsp.dat != null) {
                            WebDeviceInfoRsp dat = rsp.dat;
                            totalsize = dat.total;

                            //设置 显示加载更多
                            listview.setPullLoadEnable(true);
                            if ((page + 1) * 10 >= totalsize) {
                                //没有更多数据
                                listview.setPullLoadEnable(false);
                            }

                            // Each row is named by its alias, or by its sn when the alias is
                            // empty. A null item still adds a bean with no fields set.
                            List<WebDeviceBean> webDeviceBeans = dat.device;
                            for (int t = 0; t < webDeviceBeans.size(); t++) {
                                VenderdeviceBean data = new VenderdeviceBean();
                                WebDeviceBean item = webDeviceBeans.get(t);
                                if (item != null) {
                                    data.setCollector(item.pn);
                                    data.setName(item.sn);
                                    if (!TextUtils.isEmpty(item.alias)) {
                                        data.setName(item.alias);
                                    }
                                    data.setSn(item.sn);
                                    data.setStatus(item.status);
                                    data.setDeviceadr(item.devaddr);
                                    data.setTyple(item.devcode);
                                    data.setYonghu(item.usr);
                                    data.setPlant(item.plant);
                                    data.setPid(item.pid);
                                    data.setUid(item.uid);
                                }

                                devicedata.add(data);

                            }
                        }

                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, obj));
                    }
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            Utils.dimissDialogSilently(dialog);
            return false;
        }
    });
    private String webQueryDeviceInfoUrl = "";
    /**
     * True for a fresh query that replaces the list, and false for load-more, which appends. The
     * handler and the collector request's onBefore both check it.
     */
    private boolean isClearData = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        venderDevice = inflater.inflate(R.layout.venderdevice, container, false);
        initView();
        rxPermissions = new RxPermissions(this);
        adapter = new Venderdeviceadapter(context, devicedata);
        collectorAdapter = new VenderCollectorAdapter(context, collectorList);
        listview.setAdapter(adapter);
        listview.setPullRefreshEnable(true);
        //  设置 加载更多是否可见
        listview.setPullLoadEnable(false);
        //  使 显示 上次刷新时间
        listview.setRefreshTime(Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
        //  设置 XListViewListener
        listview.setXListViewListener(this);
        initData();
        initListener();
        if (SharedPreferencesUtils.getsum(context, "venderrol") != 2) {
            addlay.setVisibility(View.INVISIBLE);
        }
        return venderDevice;
    }

    /**
     * Public entry that loads the counts and first page for the current type. It reads edtext and
     * the list views, so it must run after onCreateView. The progress dialog is created on the
     * first call and reused afterwards.
     */
    public void dataInit() {
        if (dialog == null)
            dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.drawable.frame);

        page = 0;
        queryDeviceCount();
        isClearData = true;
        if (devicetyple == DEVICE_COLLECTOR) {
            getCollectorList();
        } else {
            queryDevicesbyquery();
        }
    }

    /**
     * Looks up every widget in the inflated venderDevice layout; it must run before any listener
     * or request touches them.
     */
    private void initView() {
        sousuo = (TextView) venderDevice.findViewById(R.id.sousuo);
        edtext = (EditText) venderDevice.findViewById(R.id.edtext);
        status = (TextView) venderDevice.findViewById(R.id.status);
        query_typle = (TextView) venderDevice.findViewById(R.id.query_typle);
        xiugailay = (RelativeLayout) venderDevice.findViewById(R.id.xiugailay);
        addlay = (RelativeLayout) venderDevice.findViewById(R.id.addlay);
        devicetyple_tv = (TextView) venderDevice.findViewById(R.id.devicetyple_tv);
        center_lay = (RelativeLayout) venderDevice.findViewById(R.id.center_lay);
        check_typle = (LinearLayout) venderDevice.findViewById(R.id.check_typle);
        piechar = (PieChart) venderDevice.findViewById(R.id.piechar);
        zcbi = (TextView) venderDevice.findViewById(R.id.zcbi);
        zcsums = (TextView) venderDevice.findViewById(R.id.zcsums);
        jgbi = (TextView) venderDevice.findViewById(R.id.jgbi);
        jgsums = (TextView) venderDevice.findViewById(R.id.jgsums);
        gzbi = (TextView) venderDevice.findViewById(R.id.gzbi);
        gzsums = (TextView) venderDevice.findViewById(R.id.gzsums);
        lxbi = (TextView) venderDevice.findViewById(R.id.lxbi);
        lxsums = (TextView) venderDevice.findViewById(R.id.lxsums);
        standbySums = (TextView) venderDevice.findViewById(R.id.standby_nums);
        standbyPersent = (TextView) venderDevice.findViewById(R.id.standby_persent);
        device_typle = (LinearLayout) venderDevice.findViewById(R.id.device_typle);
        listview = (XListView) venderDevice.findViewById(R.id.listview);
        statusIv = (ImageView) venderDevice.findViewById(R.id.status_iv);
        queryIv = (ImageView) venderDevice.findViewById(R.id.query_iv);
        xialaIv = (ImageView) venderDevice.findViewById(R.id.xiala);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Picks the arrow of the current popup (type, query or status by popwindowindex) and toggles
     * it between 180 and 0 degrees over 500 ms. Each open and each dismiss calls this once, so the
     * arrow ends up where it started.
     */
    @SuppressLint("NewApi")
    private void setAnimationRote() {
        ImageView view = xialaIv;
        if (popwindowindex == 1) {
            view = queryIv;
        } else if (popwindowindex == 2) {
            view = statusIv;
        }
        if (isChange) {
            isChange = false;
            view.animate().setDuration(500).rotation(0).start();
        } else {
            isChange = true;

            view.animate().setDuration(500).rotation(180f).start();
        }
    }

    /**
     * Each popup is built fresh on every click with its own list and the shared item and dismiss
     * listeners. popwindowindex is set before any item can be clicked.
     */
    private void initListener() {
        center_lay.setOnClickListener(view -> {
            mSpinerPopWindow = new SpinnerPopwindow(context, typle, itemClickListener);
            mSpinerPopWindow.setOnDismissListener(dismissListener);
            mSpinerPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mSpinerPopWindow.showAsDropDown(center_lay);
            popwindowindex = 0;
            setAnimationRote();
        });

        check_typle.setOnClickListener(view -> {
            mSpinerPopWindow = new SpinnerPopwindow(context, query, itemClickListener);
            mSpinerPopWindow.setOnDismissListener(dismissListener);
            mSpinerPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mSpinerPopWindow.showAsDropDown(check_typle);
            popwindowindex = 1;
            setAnimationRote();
        });
        // The status choices depend on whether collectors are currently shown.
        device_typle.setOnClickListener(view -> {
            if (devicetyple == DEVICE_COLLECTOR) {
                mSpinerPopWindow = new SpinnerPopwindow(context, collectorStatus, itemClickListener);
            } else {
                mSpinerPopWindow = new SpinnerPopwindow(context, devSatatus, itemClickListener);
            }
            mSpinerPopWindow.setOnDismissListener(dismissListener);
            mSpinerPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mSpinerPopWindow.showAsDropDown(device_typle);
            popwindowindex = 2;
            setAnimationRote();
        });
        // Fast clicks are ignored. The camera permission is requested through RxPermissions; when
        // it is granted, the scanner is started through the host activity's startActivityForResult
        // with request code 1003, so the result is delivered to that activity. When it is refused,
        // a dialog offers to open the permission settings, and cancelling shows a toast.
        addlay.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                if (Utils.isFastClick()) {
                    L.e("fastclick>》》》》》》》");
                    return;
                }

                rxPermissions
                        .request(Manifest.permission.CAMERA)
                        .subscribe(granted -> {
                            if (granted) {
                                //开启成功
                                Bundle b = new Bundle();
                                b.putString("class", getClass().getName());
                                b.putString("id", "qid");
                                b.putString("dislist", "dislist");
                                Intent i = new Intent(context, CaptureActivity.class);
                                i.putExtras(b);
                                ((Activity) context).startActivityForResult(i, 1003);
                            } else {
                                //开启失败
                                new CommonDialog(context, R.style.CommonDialog, getString(R.string.permission_camera_scan_login_msg), (dialog, isConfirm) -> {
                                    Utils.dimissDialogSilently(dialog);
                                    if (isConfirm) {
                                        new PermissionPageUtils(context).jumpPermissionPage();
                                    } else {
                                        //取消
                                        CustomToast.longToast(context, R.string.permission_camera_add_collorter);
                                    }
                                }).show();
                            }
                        });
            }
        });
        xiugailay.setOnClickListener(view -> {
            startActivity(new Intent(context, VenderEddevice.class));
        });
        // The device rows are cleared at once; collector rows are cleared in the request's
        // onBefore because isClearData is set.
        sousuo.setOnClickListener(view -> {
            devicedata.clear();
            listview.setPullLoadEnable(false);
            page = 0;
            isClearData = true;
            queryDeviceCount();
            if (devicetyple == DEVICE_COLLECTOR) {
                listview.setAdapter(collectorAdapter);
                getCollectorList();
            } else {
                listview.setAdapter(adapter);
                queryDevicesbyquery();
            }
        });
        listview.setOnItemClickListener((adapterView, view, i, l) -> {
            // position 0 is the list header
            if (i != 0) {
                // Header at position 0 shifts rows by one, so tapping position 3 reads item 2.
                // Collectors supply only uid and pn.
                int uid;
                if (devicetyple == DEVICE_COLLECTOR) {
                    CollectorList.CollectorListBean collectorListBean = collectorList.get(i - 1);
                    uid = collectorListBean.getUid();
                    devicepn = collectorListBean.getPn();
                } else {
                    uid = devicedata.get(i - 1).getUid();
                    devicesn = devicedata.get(i - 1).getSn();
                    devicepn = devicedata.get(i - 1).getCollector();
                    devicecode = devicedata.get(i - 1).getTyple() + "";
                    devicename = devicedata.get(i - 1).getName();
                    deviceaddr = devicedata.get(i - 1).getDeviceadr() + "";
                }



                QueryapplyBrowsePermission(uid);
            }
        });
    }

    /**
     * Each list is filled only while it is empty. These lists are fields, so a recreated view on
     * the same fragment does not duplicate entries.
     */
    private void initData() {
        if (typle.size() == 0) {
            for (int item = 0; item < queryImage.length; item++) {
                Popbean popbean = new Popbean();
                popbean.setDrawable(getResources().getDrawable(queryImage[item]));
                popbean.setName(context.getResources().getString(queryText[item]));
                typle.add(popbean);
            }
        }
        if (devSatatus.size() == 0) {
            for (int i = 0; i < deviceStatusText.length; i++) {
                Popbean popbean = new Popbean();
                popbean.setName(getResources().getString(deviceStatusText[i]));

                if (i == 0) {
                    popbean.setDrawable(null);
                } else {
                    popbean.setDrawable(getResources().getDrawable(deviceStatusImage[i]));
                }
                devSatatus.add(popbean);
            }
        }
        // Position 0 ("PN") matches querytyple 0 and position 1 (user) matches querytyple 1.
        if (query.size() == 0) {

            Popbean popbean = new Popbean();
            popbean.setName("PN");
            popbean.setDrawable(null);
            query.add(popbean);
            Popbean popbean2 = new Popbean();
            popbean2.setName(getResources().getString(R.string.user));
            popbean2.setDrawable(null);
            query.add(popbean2);
        }
        if (collectorStatus.size() == 0) {
            // collectors only have the "all", online and offline states
            for (int i = 0; i < deviceStatusText.length; i++) {
                if (i == 0 || i == 1 || i == 5) {
                    Popbean popbean = new Popbean();
                    popbean.setName(getResources().getString(deviceStatusText[i]));
                    if (i != 0) {
                        popbean.setDrawable(getResources().getDrawable(deviceStatusImage[i]));
                    }
                    collectorStatus.add(popbean);
                }
            }
        }
    }

    /**
     * Collector query sent with OkHttp directly, without the handler. statusIndex maps 0 to no
     * status parameter, 1 (online) to status=0 and 2 (offline) to status=1. Search text is
     * URL-encoded and added only when it is not empty. The request is tagged with this fragment.
     */
    private void getCollectorList() {
        String queryName = querytyple == 0 ? "pn" : "usr";
        String queryPara = edtext.getText().toString().trim();
        int deviceStatus = 1;
        if (statusIndex == 0) {
            deviceStatus = 8;
        } else if (statusIndex == 1) {
            deviceStatus = 0;
        }
        String collectorUrl = Misc.printf2Str("&action=webQueryCollectors&page=%s&pagesize=10", page);
        if (!TextUtils.isEmpty(queryPara)) {
            try {
                collectorUrl = collectorUrl + "&" + queryName + "=" + URLEncoder.encode(queryPara, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (deviceStatus != 8) {
            collectorUrl = collectorUrl + "&status=" + deviceStatus;
        }

        String collectorUrls = Utils.venderfomaturl(context, collectorUrl);
        L.e(collectorUrls);
        OkHttpUtils
                .get()
                .url(collectorUrls)
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    // Clearing here, before the reply, empties the list as soon as a fresh query
                    // starts.
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        Utils.showDialogSilently(dialog);
                        listview.setPullLoadEnable(false);
                        if (isClearData) {
                            collectorList.clear();
                            collectorAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        Utils.dimissDialogSilently(dialog);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();

                    }


                    @Override
                    public void onResponse(String response, int id) {
                        // This local name hides the field, which is why the rows are appended
                        // through Venderdevicefag.this.collectorList.
                        CollectorList collectorList = new Gson().fromJson(response, CollectorList.class);
                        CollectorList.DatBean rsp = collectorList.getDat();
                        if (collectorList.getErr() == 0) {
                            totalsize = rsp.getTotal();
                            // page is taken from the server's reply, so the next load-more
                            // increments from the page the server reports.
                            page = rsp.getPage();
                            listview.stopRefresh();
                            listview.stopLoadMore();
                            if (totalsize > ((page + 1) * 10)) {
                                //是否有下一页
                                //设置松开 刷新
                                listview.setPullRefreshEnable(true);
                                //设置 显示加载更多
                                listview.setPullLoadEnable(true);
                            }
                            Venderdevicefag.this.collectorList.addAll(rsp.getCollector());
                            collectorAdapter.notifyDataSetChanged();
                        } else {
                            CustomToast.shortToast(context, Utils.getErrMsg(context, collectorList.getErr(), collectorList.getDesc()));
                        }
                    }

                });
    }

    /**
     * Requests one page of devices of the current type and status. Its reply goes to the handler
     * branch that then looks up plant and account names for each row.
     */
    private void queryDevices() {


        String url = Misc.printf2Str("&action=queryDevices&page=%s&pagesize=%s&devtype=%s&status=%s", page, pagesize, devicetyple, devicestatus);
        queryDevicesurl = Utils.venderfomaturl(context, url);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, queryDevicesurl, false,
                "电站数据加载中...");


    }

    /**
     * Builds the webQueryDeviceInfo URL from the encoded search text, the query field and the
     * status. For example, statusIndex 3 sends status=2, and an out-of-range index is caught,
     * leaving devicestatus unchanged. The progress dialog is shown before sending.
     */
    private void queryDevicesbyquery() {
        String queryPara = edtext.getText().toString().trim();
        try {
            queryPara = URLEncoder.encode(queryPara == null ? "" : queryPara, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String queryName = querytyple == 0 ? "pn" : "usr";
        String paraUrl = TextUtils.isEmpty(queryPara) ? "" : "&" + queryName + "=" + queryPara;
        String url;
        try {
            devicestatus = deviceStatusIndex[statusIndex];
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (devicestatus == 8) {
            url = Misc.printf2Str("&action=webQueryDeviceInfo&page=%s&devtype=%s&pagesize=%s%s", page, devicetyple, pagesize, paraUrl);
        } else {
            url = Misc.printf2Str("&action=webQueryDeviceInfo&page=%s&devtype=%s&pagesize=%s&status=%s%s", page, devicetyple, pagesize, devicestatus, paraUrl);
        }

        Utils.showDialogSilently(dialog);

        webQueryDeviceInfoUrl = Utils.venderfomaturl(context, url);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, webQueryDeviceInfoUrl, false,
                "电站数据加载中...");
    }

    /**
     * Asks for the status counts that feed the pie chart; only the action name is sent.
     */
    private void queryDeviceCount() {
        Utils.showDialogSilently(dialog);
        String url = Misc.printf2Str("&action=webQueryWarningDeviceCountView");
        queryDeviceCounturl = Utils.venderfomaturl(context, url);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, queryDeviceCounturl, false,
                "电站数据加载中...");

    }

    /**
     * Requests the plant name for the row at index. An exception such as a missing row is printed
     * and no request is sent, which ends the chain.
     */
    private void queryPlantInfo() {
        try {
            String url = Misc.printf2Str("&action=queryPlantInfo&plantid=%s", devicedata.get(index).getPid());
            queryPlantInfourl = Utils.venderfomaturl(context, url);
            NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, queryPlantInfourl, false,
                    "电站数据加载中...");

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Requests the account name for the row at index in the same way, ending the chain on any
     * exception.
     */
    private void queryAccountInfo() {
        try {
            String url = Misc.printf2Str("&action=queryAccountInfo&uid=%s", devicedata.get(index).getUid());
            queryAccountInfourl = Utils.venderfomaturl(context, url);
            NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, queryAccountInfourl, false,
                    "电站数据加载中...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The reply is handled by the handler's browse permission branch, which opens the detail
     * screen.
     */
    private void QueryapplyBrowsePermission(int uid) {

        String url = Misc.printf2Str("&action=applyBrowsePermission&uid=%s", uid);
        applyBrowsePermissionurl = Utils.venderfomaturl(context, url);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, applyBrowsePermissionurl, false,
                "电站数据加载中...");
    }

    /**
     * Same URL as queryDevicesbyquery, but it shows no dialog and does not catch an out-of-range
     * statusIndex, so that exception reaches the caller.
     */
    private void webQueryDeviceInfo() {
        String queryPara = edtext.getText().toString().trim();
        try {
            queryPara = URLEncoder.encode(queryPara, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String queryName = querytyple == 0 ? "pn" : "usr";
        String paraUrl = TextUtils.isEmpty(queryPara) ? "" : "&" + queryName + "=" + queryPara;
        String url;
        devicestatus = deviceStatusIndex[statusIndex];
        if (devicestatus == 8) {
            url = Misc.printf2Str("&action=webQueryDeviceInfo&page=%s&pagesize=%s&devtype=%s%s", page, pagesize, devicetyple, paraUrl);
        } else {
            url = Misc.printf2Str("&action=webQueryDeviceInfo&page=%s&pagesize=%s&devtype=%s&status=%s%s", page, pagesize, devicetyple, devicestatus, paraUrl);
        }
        webQueryDeviceInfoUrl = Utils.venderfomaturl(context, url);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, webQueryDeviceInfoUrl, false,
                "电站数据加载中...");
    }

    /**
     * Returns "0.0%" when the total is zero so there is no division by zero. Otherwise y/z*100 is
     * computed as a double, so 3 of 8 gives 37.5, which is passed through Utils.decimalDeal before
     * "%" is added.
     */
    public static String myPercent(int y, int z) {

        if (z == 0) {
            return "0.0%";
        }

        String baifenbi = "" + (y * 1.0) / (z * 1.0) * 100;// 获取商后转化成string
        baifenbi = Utils.decimalDeal(baifenbi);
        return baifenbi + "%";
    }

    @Override
    public void onRefresh() {
        queryDeviceCount();

        index = 0;
        page = 0;
        isClearData = true;
        listview.stopLoadMore();
        listview.setPullLoadEnable(false);
        if (devicetyple == DEVICE_COLLECTOR) {
            getCollectorList();
        } else {
            queryDevicesbyquery();
        }

    }

    @Override
    public void onLoadMore() {
        isClearData = false;

        handler.postDelayed(() -> {

            page++;
            if (totalsize >= (page * 10)) {
                //分页加载
                if (devicetyple == DEVICE_COLLECTOR) {
                    getCollectorList();
                } else {
                    queryDevicesbyquery();
                }
                L.e("Data", "加载更多----");
            } else {
                //没有更多
                Utils.dimissDialogSilently(dialog);
            }

        }, 200);

    }
}
