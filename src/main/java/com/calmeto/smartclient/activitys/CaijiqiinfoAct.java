/*
 * Shows one data collector, named by the pn, code, address and sn in the launching Intent, across
 * three switchable tabs: its parameters, the devices connected to it, and, for small-inverter
 * collectors, a grid of components with a time seekbar and a line chart. NetWorkUtil requests
 * report to handler or handler2, which choose a branch by comparing msg.what with the hashCode of
 * the URL last stored in each url field. Component lists, single-component readings and chart data
 * go through OkHttpUtils callbacks instead. The device tab fills datalist, then fetches each
 * device's values one after another, using index as a shared cursor. Time-based queries join the
 * date text with componentProgress, the seconds since local midnight.
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.bean.DateType;
import com.calmeto.smartclient.R;
import com.calmeto.smartclient.adapter.ComponentAdapter;
import com.calmeto.smartclient.adapter.ComponentItemDecoration;
import com.calmeto.smartclient.adapter.NibianqiAdapter;
import com.calmeto.smartclient.adapter.RecyclerViewClickListener;
import com.calmeto.smartclient.bean.CollectorBean;
import com.calmeto.smartclient.bean.MessageEvent;
import com.calmeto.smartclient.bean.NibainqiBean;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.custom.SpinerPopWindow;
import com.calmeto.smartclient.eneity.ComponentBean;
import com.calmeto.smartclient.eneity.DataDetail;
import com.calmeto.smartclient.eneity.Rsp;
import com.calmeto.smartclient.eneity.SingleComponentBean;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.ui.MLineChart;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.utils.response.ComponentJsonCallback;
import com.calmeto.smartclient.utils.response.DataDetailJsonCallback;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.DefaultYAxisValueFormatter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import zyyoona7.popup.EasyPopup;

public class CaijiqiinfoAct extends BaseActivity {

    /**
     * Log tag for the component, chart and seekbar requests; the handler branches log without it.
     */
    private static String tag = "component";
    private EasyPopup mCirclePop;
    private ImageView iv;
    private TextView caijiqiname;
    private TextView caijiqipn;
    private TextView caijiqiname_tv;
    private TextView caijiqipn_tv;
    private TextView caijiqistyple_tv;
    private TextView caijiqishujupl_tv;
    private TextView caijiqixintiao_tv;
    private TextView caijiqigujian_tv;
    private TextView caijiqicctime_tv;
    private TextView caijiqishebeisum_tv;
    private TextView caijiqionlineshebei_tv;
    private TextView caijiqijihuotime_tv;
    private TextView caijiqistatus_tv;
    private TextView outtime_tv;
    private TextView shiyonglv_tv;
    private TextView GPRS_status_tv;
    /**
     * Cursor into datalist for the chained per-device fetch. Each handler branch that answers such
     * a fetch writes into datalist.get(index), then advances it and calls getgaikuang for the next
     * entry. It must be reset to 0 before a new pass starts.
     */
    private int index = 0;
    private String caijiqistatus = "";
    private String typle = "";
    private String pingai = "";
    private String jihuotime = "";
    private String shixiaotime = "";
    private String shiyonglv = "";
    private String zhuangt = "";
    /**
     * Backs the connected-device ListView through adapter. It is filled by the
     * collectorDeviceMapurl branch and only appended to, so it is fetched again only while it is
     * empty.
     */
    private List<NibainqiBean> datalist = new ArrayList<NibainqiBean>();
    private TextView plant, shebeipp, xinghao;
    private ScrollView scrollView;
    private TextView canshu;
    private RelativeLayout back_lay;
    private ImageView back;

    private View view1, view2;
    private TextView lianjieshbei;
    private Context context;
    private ListView lv;
    private TextView tips;
    private View showView;
    private String devicepn = "";
    private String devCode = "";
    private String devAddr = "";
    private String devSn = "";
    private String plantId;
    private TextView nodata;
    private NibianqiAdapter adapter;
    private RelativeLayout set_lay;
    private ImageView setting_iv;
    private TextView sure_tv;
    private EditText name_edt;
    private TextView last_tv;
    /**
     * Selected tab: 0 is the component grid, 1 the collector parameters and 2 the connected-device
     * list. isShowComponent turns this into view visibility.
     */
    private int showType = 1;
    private static final int REQUEST_CODE_EDIT_ALIAS = 2;

    @BindView(R.id.lineChart)
    public MLineChart lineChart;
    @BindView(R.id.local_time_tv)
    public TextView localTimeTv;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    @BindView(R.id.small_collector_layout)
    public LinearLayout componentLayout;
    @BindView(R.id.small_seekbar)
    public SeekBar comSeekBar;
    @BindView(R.id.data_type_tv)
    public TextView dataTypeTv;
    @BindView(R.id.left_iv)
    public ImageView leftIv;
    @BindView(R.id.left_text_tv)
    public TextView leftTextTv;
    @BindView(R.id.right_iv)
    public ImageView rightIv;
    @BindView(R.id.right_text_tv)
    public TextView rightTextTv;
    @BindView(R.id.component)
    public TextView comSwitchTv;
    @BindView(R.id.sc_date_tv)
    public TextView dateSelectTv;
    @BindView(R.id.view3)
    public View view3;

    private List<String> xlist = new ArrayList<>();
    private List<Float> ylist = new ArrayList<>();
    private List<String> dataTypeList = new ArrayList<>();
    private List<String> dataTypeListDesc = new ArrayList<>();
    private List<String> dataTypeListUnit = new ArrayList<>();
    DatePickDialog timeDialog;
    CustomProgressDialog dialog;

    /**
     * When true, getComponentList adds the singleDevCode, singleDevAddr and singleDevSn filters.
     * It is reset to false after every request, so a filter applies to one request only.
     */
    private boolean isQuerySingle = false;
    private int singleDevCode = 0;
    private int singleDevAddr = 0;
    private String singleDevSn = null;
    private int singleId = 0;
    private List<ComponentBean> componentBeanList;
    private ComponentAdapter componentAdapter;
    /**
     * Position of the selected grid cell. It survives list reloads while it is still smaller than
     * the new list size. The arrow buttons and the popup read the matching bean through it.
     */
    private int componentIndex = 0;
    private boolean isSmallInterver = false;
    /**
     * Step of the left and right arrow buttons, in seconds of seekbar progress: 600, which is ten
     * minutes.
     */
    private static final int seekbarIntervalTime = 10 * 60;
    private int seekbarMin = 0;
    private int seekbarMax = 0;
    /**
     * Seconds since local midnight of the selected time, kept in step with comSeekBar. For
     * example, 14:30:00 gives 52200.
     */
    private int componentProgress = 0;
    /**
     * Local midnight of the current day in epoch seconds. Adding componentProgress gives an
     * absolute time, and multiplying by 1000 gives the millisecond value that timeMillis2Date
     * expects.
     */
    private long conponentTimeIntervel = 0;

    private SpinerPopWindow<String> mSpinerPopWindow;
    private int deviceId = 0;
    /**
     * Index shared by the three parallel lists dataTypeList, dataTypeListDesc and
     * dataTypeListUnit. It selects the label shown, the field name sent to the chart request and
     * the y-axis unit.
     */
    private int dataTypeIndex = 0;
    /**
     * Tracks whether the data-type drop-down arrow currently points up. setTextImage flips it on
     * each call.
     */
    private boolean isDataTypeShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife has to bind before initview runs, because initview already touches bound
        // views such as componentLayout and comSwitchTv. initTimeDialog comes last because it
        // reads context, which initview sets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caijiqiact_main);
        ButterKnife.bind(this);
        timeDialog = new DatePickDialog(this);
        initview();
        initTimeDialog();
    }

    @SuppressLint("NewApi")
    private void initview() {
        // context must be set first. The adapter, the component setup and every URL builder called
        // further down depend on it.
        context = this;
        iv = (ImageView) findViewById(R.id.iv);
        Intent intent = getIntent();
        // Each identifying value comes from the launching Intent's extras. Without an Intent, the
        // strings keep their initial values and plantId stays null.
        if (intent != null) {
            devicepn = intent.getStringExtra("devicepn");
            devCode = intent.getStringExtra("devicecode");
            devAddr = intent.getStringExtra("deviceaddr");
            devSn = intent.getStringExtra("devicesn");
            plantId = intent.getStringExtra("plantId");
        }
        caijiqiname = (TextView) findViewById(R.id.caijiqinametv);
        iv = (ImageView) findViewById(R.id.iv);
        iv.setBackgroundResource(Utils.pn2CollectorPic(devicepn, true));
        caijiqipn = (TextView) findViewById(R.id.pn);
        caijiqipn.setText(devicepn);

        set_lay = (RelativeLayout) findViewById(R.id.set_lay);
        name_edt = (EditText) findViewById(R.id.name_edt);
        last_tv = (TextView) findViewById(R.id.last_tv);
        setting_iv = (ImageView) findViewById(R.id.setting_iv);
        sure_tv = (TextView) findViewById(R.id.sure_tv);

        findViewById(R.id.out_time_lay).setVisibility(View.GONE);
        lv = (ListView) findViewById(R.id.lv);
        nodata = (TextView) findViewById(R.id.nodata);
        adapter = new NibianqiAdapter(datalist, context);
        lv.setAdapter(adapter);

        back_lay = (RelativeLayout) findViewById(R.id.back_lay);
        back = (ImageView) findViewById(R.id.back);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        canshu = (TextView) findViewById(R.id.canshu);
        lianjieshbei = (TextView) findViewById(R.id.lianjieshbei);
        plant = (TextView) findViewById(R.id.plant_name);
        shebeipp = (TextView) findViewById(R.id.pinpai_tv);
        xinghao = (TextView) findViewById(R.id.xinghaotv);

        caijiqistatus_tv = (TextView) findViewById(R.id.caijiqistatus_tv);
        caijiqistyple_tv = (TextView) findViewById(R.id.caijiqistyple_tv);
        caijiqipn_tv = (TextView) findViewById(R.id.caijiqipn_tv);
        caijiqipn_tv.setText(devicepn);
        caijiqiname_tv = (TextView) findViewById(R.id.caijiqiname_tv);
        caijiqishujupl_tv = (TextView) findViewById(R.id.caijiqishujupl_tv);
        caijiqixintiao_tv = (TextView) findViewById(R.id.caijiqixintiao_tv);
        caijiqigujian_tv = (TextView) findViewById(R.id.caijiqigujian_tv);
        caijiqicctime_tv = (TextView) findViewById(R.id.caijiqicctime_tv);
        caijiqishebeisum_tv = (TextView) findViewById(R.id.caijiqishebeisum_tv);
        caijiqionlineshebei_tv = (TextView) findViewById(R.id.caijiqionlineshebei_tv);
        caijiqijihuotime_tv = (TextView) findViewById(R.id.caijiqijihuotime_tv);

        outtime_tv = (TextView) findViewById(R.id.outtime_tv);
        shiyonglv_tv = (TextView) findViewById(R.id.shiyonglv_tv);
        GPRS_status_tv = (TextView) findViewById(R.id.GPRS_status_tv);

        tips = (TextView) findViewById(R.id.nodata);

        // A devCode that is not a number is logged and leaves deviceCode at 0, which then goes
        // through Utils.isSmallInverter. A null or empty devCode skips both branches, so the views
        // keep their layout visibility and initComponent never runs.
        int deviceCode = 0;
        if (devCode != null && (!devCode.isEmpty())) {
            try {
                deviceCode = Integer.parseInt(devCode);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Small-inverter collectors open on the component tab (view3 as indicator). They also
            // build the grid, chart and seekbar through initComponent. Other collectors open on
            // the parameter tab marked by view1.
            if (Utils.isSmallInverter(deviceCode)) {
                isSmallInterver = true;
                componentLayout.setVisibility(View.VISIBLE);
                comSwitchTv.setVisibility(View.VISIBLE);
                view3.setVisibility(View.VISIBLE);
                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.INVISIBLE);

                try {
                    // An exception here only stops the component setup. The listeners and the
                    // collector and device requests below still start.
                    initComponent();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                isSmallInterver = false;
                componentLayout.setVisibility(View.GONE);
                comSwitchTv.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.INVISIBLE);
            }
        }

        // Listeners are attached before the requests start, and the progress dialog is created
        // before getCollectorData and getDeviceList call Utils.showDialogSilently on it. Both
        // requests run at the same time, and their responses come back through handler.
        initListener();
        dialog = new CustomProgressDialog(this, getResources().getString(R.string.wanming), R.drawable.frame);
        getCollectorData();
        getDeviceList();

    }

    private void initTimeDialog() {
        // Sets up the year/month/day picker behind dateSelectTv. The title depends on Utils.isZh,
        // and no listener is attached for intermediate changes.
        timeDialog.setYearLimt(100);
        if (Utils.isZh(context)) {
            timeDialog.setTitle("选择时间");
        } else {
            timeDialog.setTitle("Select Date");
        }
        timeDialog.setType(DateType.TYPE_YMD);
        timeDialog.setMessageFormat("yyyy-MM-dd");
        timeDialog.setOnChangeLisener(null);
        // On confirm, the chosen day replaces dateSelectTv's text. The component list is then
        // requested for that day at the time of day the seekbar already shows. For example, with
        // componentProgress at 52200 the request date ends in " 14:30:00".
        timeDialog.setOnSureLisener(date -> {
            String format = Utils.DateFormat("yyyy-MM-dd", date);
            CaijiqiinfoAct.this.dateSelectTv.setText(format);

            String timeStr = timeMillis2Date((CaijiqiinfoAct.this.componentProgress + CaijiqiinfoAct.this.conponentTimeIntervel) * 1000, 1);

            CaijiqiinfoAct.this.getComponentList(format + " " + timeStr);
        });

    }

    private void initComponent() throws Exception {
        // The three string arrays are read as parallel lists indexed by i. The desc and unit
        // arrays must have at least as many items as collector_component_type, or the loop throws
        // and initview logs the error.
        componentBeanList = new ArrayList<>();
        String[] strings = getResources().getStringArray(R.array.collector_component_type);
        String[] descs = getResources().getStringArray(R.array.collector_component_type_desc);
        String[] unit = getResources().getStringArray(R.array.collector_component_type_unit);
        for (int i = 0; i < strings.length; i++) {
            dataTypeList.add(strings[i]);
            dataTypeListDesc.add(descs[i]);
            dataTypeListUnit.add(unit[i]);
        }

        componentAdapter = new ComponentAdapter(context, componentBeanList);
        // The component grid has 8 cells per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 8);
        recyclerView.addItemDecoration(new ComponentItemDecoration(context));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(componentAdapter);
        dateSelectTv.setText(Utils.DateFormat("yyyy-MM-dd", new Date()));

        recyclerView.addOnItemTouchListener(new RecyclerViewClickListener(context, recyclerView, new RecyclerViewClickListener.OnItem2ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Selecting a cell copies the component's identifiers into the single* fields and
                // keeps the tapped view as the popup anchor. It then starts two requests: the
                // detail popup through querySingleComponentData and the day chart through
                // getLineChartData.
                componentIndex = position;
                try {
                    ComponentBean component = componentBeanList.get(componentIndex);
                    singleDevSn = component.getSn();
                    singleDevAddr = component.getDevaddr();
                    singleDevCode = component.getDevcode();
                    singleId = component.getId();
                    showView = null;
                    showView = view;

                    // Only the cell that was highlighted and the cell just tapped are re-bound.
                    // Their flags change in the same pass, and notifyItemChanged re-binds later,
                    // so both cells bind with the new flags.
                    for (int i = 0; i < componentBeanList.size(); i++) {
                        if (componentBeanList.get(i).isChangeBg() || i == position) {
                            componentAdapter.notifyItemChanged(i);
                        }

                        componentBeanList.get(i).setChangeBg(i == position);
                    }

                    // The dialog shown here is closed in querySingleComponentData's onAfter.
                    Utils.showDialogSilently(dialog);
                    String dataStr = component.getDate();
                    querySingleComponentData(dataStr);
                    // devSn, devAddr and deviceId are switched to the tapped component before
                    // getLineChartData builds its URL, so the chart shows this component.
                    devSn = singleDevSn;
                    devAddr = singleDevAddr + "";
                    deviceId = component.getId();

                    getLineChartData(dataTypeListDesc.get(dataTypeIndex));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

        }));

        mSpinerPopWindow = new SpinerPopWindow<>(this, dataTypeList, popItemClickListener);
        // The first data type is shown, and an empty chart is drawn with its unit until data
        // arrives.
        dataTypeTv.setText(dataTypeList.get(0));
        mSpinerPopWindow.setOnDismissListener(popDismissListener);
        setLineChartData(xlist, ylist, "", dataTypeListUnit.get(dataTypeIndex));

        long currentTime = System.currentTimeMillis();
        // localTimeTv starts at the current time as HH:mm.
        String tmp = timeMillis2Date(currentTime, 0);
        localTimeTv.setText(tmp);

        // Seekbar range, worked through: conponentTimeIntervel is today's local midnight in
        // seconds. seekbarMax is the span from 00:00:00 to 23:59:59, which is 86399 on an ordinary
        // day. Opened at 14:30:00, the bar starts at 52200.
        conponentTimeIntervel = getTimeMillis(0) / 1000;
        seekbarMin = 0;
        seekbarMax = (int) ((getTimeMillis(1) - getTimeMillis(0)) / 1000);
        L.e(tag, "start time:" + seekbarMin + "    ,end time:" + seekbarMax);
        comSeekBar.setMax(seekbarMax);
        componentProgress = (int) (currentTime / 1000 - conponentTimeIntervel);
        comSeekBar.setProgress(componentProgress);

        // A null date leaves out the date parameter, so the first grid load has no date or time in
        // its URL.
        getComponentList(null);
    }


    @OnClick(R.id.data_type_tv)
    public void showDataTypeWindow(View view) {
        // The drop-down is as wide as its label, and the arrow flips to up when the drop-down
        // opens.
        mSpinerPopWindow.setWidth(dataTypeTv.getWidth());
        mSpinerPopWindow.showAsDropDown(dataTypeTv);
        setTextImage(dataTypeTv);

    }

    @OnClick(R.id.data_type_tv)
    public void showDataTypeList(View view) {

    }

    @OnClick(R.id.left_iv)
    public void seekBarReduce() {
        // With seekbarMin at 0, the guard stops at progress 0 or below.
        int minProgress = comSeekBar.getProgress();
        if (minProgress + seekbarMin <= seekbarMin) {
            return;
        }

        long currTimeStamp = 0;

        // A step back of 600 seconds, worked through: progress 52200 (14:30) becomes 51600. The
        // label then shows "14:20", and the request sends the selected date plus "14:20:00".
        if (componentProgress > seekbarMin) {//大于seekbarMin的情况
            componentProgress -= seekbarIntervalTime;
            currTimeStamp = (componentProgress + conponentTimeIntervel) * 1000;
            L.e(tag, "前十分钟：" + currTimeStamp);
            localTimeTv.setText(timeMillis2Date(currTimeStamp, 0));
            comSeekBar.setProgress(componentProgress);
        } else {
            comSeekBar.setProgress(0);
        }

        try {
            // The identifiers of the currently selected cell are copied again before the request.
            // A componentIndex outside the list throws here, which is logged, and no request is
            // sent.
            ComponentBean component = componentBeanList.get(componentIndex);
            singleDevSn = component.getSn();
            singleDevAddr = component.getDevaddr();
            singleDevCode = component.getDevcode();
            singleId = component.getId();

            getComponentList(dateSelectTv.getText().toString() + " " + timeMillis2Date(currTimeStamp, 1));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.right_iv)
    public void seekBarAdd() {
        // The step stops once progress reaches seekbarMax (86399 on an ordinary day).
        int minProgress = comSeekBar.getProgress();
        if (minProgress >= seekbarMax) {
            return;
        }

        long currTimeStamp = 0;
        // The forward step mirrors seekBarReduce. For example, 51600 (14:20) becomes 52200
        // (14:30), and the grid is requested for "14:30:00" on the selected date.
        if (componentProgress < seekbarMax) {//小于seekbarMax的情况
            componentProgress += seekbarIntervalTime;
            currTimeStamp = (componentProgress + conponentTimeIntervel) * 1000;
            L.e(tag, "后十分钟：" + currTimeStamp);
            localTimeTv.setText(timeMillis2Date(currTimeStamp, 0));
            comSeekBar.setProgress(componentProgress);

        } else {
            comSeekBar.setProgress(seekbarMax);
        }

        try {
            ComponentBean component = componentBeanList.get(componentIndex);
            singleDevSn = component.getSn();
            singleDevAddr = component.getDevaddr();
            singleDevCode = component.getDevcode();
            singleId = component.getId();

            getComponentList(dateSelectTv.getText().toString() + " " + timeMillis2Date(currTimeStamp, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The refresh button asks for the online device count again, the date text opens the picker, and
     * the component switch shows tab 0.
     */
    @OnClick({R.id.component, R.id.refresh_device_count, R.id.sc_date_tv})
    public void switchCompontent(View view) {
        switch (view.getId()) {
            case R.id.refresh_device_count:
                sendQueryDeviceCount();
                break;
            case R.id.sc_date_tv:
                timeDialog.show();
                break;
            case R.id.component:
                showType = 0;
                isShowComponent();
                break;
        }
    }

    private void sendQueryDeviceCount() {
        getDeviceList();
    }

    private void getDeviceList() {
        // Asks for the status of every device on the collector. The first handler branch turns the
        // answer into the online-device count.
        Utils.showDialogSilently(dialog);
        String urlPattern = "&action=queryCollectorDevicesStatus&pn=%s";
        String tmp = Misc.printf2Str(urlPattern, devicepn);
        getDeviceListUrl = Utils.ownervenderfomaturl(context, tmp);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, getDeviceListUrl, false, "数据加载中...");
    }

    private void getLineChartData(String dataType) {
        // The chart always covers the whole day in dateSelectTv, from 00:00:00 to 23:59:59,
        // whatever time the seekbar shows.
        String startTime = dateSelectTv.getText().toString() + " 00:00:00";
        String endTime = dateSelectTv.getText().toString() + " 23:59:59";

        try {
            startTime = URLEncoder.encode(startTime, "UTF-8");
            endTime = URLEncoder.encode(endTime, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // URLEncoder writes spaces as '+', and these are swapped for %20 in the query. For
        // example, "yyyy-MM-dd 00:00:00" becomes "yyyy-MM-dd%2000%3A00%3A00".
        startTime = startTime.replace("+", "%20");
        endTime = endTime.replace("+", "%20");

        String originStr = "&action=queryDeviceChartFieldDetailData&pn=%s&devcode=%s&sn=%s&devaddr=%s&field=%s&id=%s&precision=5&sdate=%s&edate=%s";
        // dataType is the desc entry of the chosen data type and goes in as the field parameter.
        // devCode, devSn, devAddr and deviceId are whatever the last grid load or cell tap set.
        String httpStr = Misc.printf2Str(originStr, devicepn, devCode, devSn, devAddr, dataType, deviceId, startTime, endTime);

        String httpUrl = Utils.ownervenderfomaturl(context, httpStr);
        //ownervenderfomaturl  请求的url
        L.e(tag, httpUrl);
        OkHttpUtils.get().url(httpUrl).build().execute(new DataDetailJsonCallback() {
            @Override
            public void onServerRspSuccess(List<DataDetail.DataDetailBean> dataDetail, int id) {
                xlist.clear();
                ylist.clear();

                if (dataDetail.size() > 0) {
                    DataDetail.DataDetailBean dataDetailBean = null;
                    for (int i = 0; i < dataDetail.size(); i++) {
                        dataDetailBean = dataDetail.get(i);
                        String key = dataDetailBean.getKey();
                        String val = dataDetailBean.getVal();
                        // The x label is the hour, cut from between the first space and the first
                        // colon of the key. A key such as "yyyy-MM-dd 08:15:00" gives "08", which
                        // Integer.parseInt shortens to "8". Text that is not a number is kept as
                        // it is.
                        String xStr = key.substring(key.indexOf(" ") + 1, key.indexOf(":"));

                        try {
                            xlist.add(Integer.parseInt(xStr) + "");
                        } catch (Exception e) {
                            xlist.add(xStr);
                            e.printStackTrace();
                        }

                        // Each value goes through Utils.decimalDeal before Float.parseFloat, and
                        // every point is added in response order.
                        ylist.add(Float.parseFloat(Utils.decimalDeal(val)));
                    }

                    setLineChartData(xlist, ylist, "", dataTypeListUnit.get(dataTypeIndex));
                }
            }

            @Override
            public void onServerRspException(Rsp ret, int what) {
                L.e(Misc.printf2Str("onServerRspException,err=%s,desc=%s", ret.err, ret.desc));
                xlist.clear();
                ylist.clear();
                setLineChartData(xlist, ylist, "", dataTypeListUnit.get(dataTypeIndex));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }
        });

    }

    private void setLineChartData(List<String> xList, List<Float> yList, String unit, String dwstr) {
        // MLineChart.initview draws the points. unit is passed as an empty string by every caller
        // here, and dwstr carries the data type's unit. The left axis shows about four labels with
        // one decimal place.
        lineChart.initview(xList, yList, unit, dwstr);
        lineChart.setDrawFilled(false);


        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getAxisLeft().setDrawGridLines(true);

        lineChart.setDrawGridBackground(true);
        lineChart.setDrawBorders(false);

        YAxis axisLeft = lineChart.getAxisLeft();
        axisLeft.setLabelCount(4, false);

        axisLeft.setValueFormatter(new DefaultYAxisValueFormatter(1));

    }

    private void getComponentList(String date) {
        // The query always names the collector. A non-null date, such as "yyyy-MM-dd HH:mm:00", is
        // URL-encoded and added as date.
        String urlPattern = "&action=queryCollectorMicroInverse&pn=" + devicepn;

        String httpStr = "";

        if (date != null) {
            String encodedDate = "";
            try {
                encodedDate = URLEncoder.encode(date, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            urlPattern += "&date=" + encodedDate;
        }

        if (isQuerySingle) {
            httpStr = urlPattern + "&devcode=" + singleDevCode + "&devaddr=" + singleDevAddr + "&sn=" + singleDevSn;
        } else {
            httpStr = urlPattern;
        }

        String httpUrl = Utils.ownervenderfomaturl(context, httpStr);
        L.e(tag, httpUrl);
        OkHttpUtils.get().url(httpUrl).build().execute(new ComponentJsonCallback() {

            @Override
            public void onServerRspSuccess(List<ComponentBean> dataDetail, int id) {

                // The grid is emptied before the new items are added, so a response with no items
                // leaves an empty grid.
                componentBeanList.clear();
                componentAdapter.notifyDataSetChanged();

                try {
                    if (dataDetail.size() > 0) {
                        componentBeanList.addAll(dataDetail);

                        // The highlight stays on componentIndex when the new list still has that
                        // position, and otherwise falls back to the first item. The highlighted
                        // bean also becomes the device whose chart is requested next.
                        ComponentBean bean = dataDetail.get(componentIndex < dataDetail.size() ? componentIndex : 0);
                        bean.setChangeBg(true);
                        componentAdapter.notifyDataSetChanged();

                        devSn = bean.getSn();
                        devAddr = bean.getDevaddr() + "";
                        devCode = bean.getDevcode() + "";
                        deviceId = bean.getId();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The chart is requested after every successful list load, even an empty one, with
                // the previous device identifiers in that case.
                getLineChartData(dataTypeListDesc.get(dataTypeIndex));
            }

            @Override
            public void onServerRspException(Rsp ret, int what) {
                L.e(String.format("err:%s,desc=%s", ret.err, ret.desc));
                componentBeanList.clear();
                componentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                Utils.dimissDialogSilently(dialog);
            }
        });

        // This runs as soon as the request is queued, not when it completes.
        isQuerySingle = false;

    }

    private static long getTimeMillis(int flag) {
        // Builds today's date in the device's default time zone, adds 00:00:00 for flag 0 or
        // 23:59:59 for any other flag, and parses the result back to epoch milliseconds. A parse
        // failure returns 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Date date = new java.util.Date();
        String dateStr = sdf.format(date);
        if (flag == 0) {
            dateStr += " 00:00:00";
        } else {
            dateStr += " 23:59:59";
        }

        System.out.println(dateStr);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date d = null;

        long timeMillis = 0;
        try {
            d = sdf2.parse(dateStr);
            timeMillis = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeMillis;
    }

    private static String timeMillis2Date(long timeMillis, int returnType) {
        // returnType 0 gives "HH:mm", 1 gives "HH:mm:00", and any other value gives unpadded
        // "y-M-d H:m:s" from the Calendar fields. For example, 14:05 gives "14:05" and "14:05:00",
        // and the third form shows the minute as "5".
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);     //小时
        int minute = calendar.get(Calendar.MINUTE);         //分
        int second = calendar.get(Calendar.SECOND);         //秒


        Date date = new Date(timeMillis);
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.CHINA);
        String time = df.format(date);

        if (returnType == 0) {
            return time;
        } else if (returnType == 1) {

            return time + ":00";
        } else {
            return year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
        }
    }

    private void querySingleComponentData(String date) {
        // Requests one component's live readings using the single* fields set by the cell tap. The
        // date argument is the bean's own date string, URL-encoded.
        String format = "utf-8";
        try {
            date = URLEncoder.encode(date, format);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String ulrPattern = "&action=queryCollectorDeviceMicro&pn=%s&devcode=%s&sn=%s&devaddr=%s&id=%s&date=%s";
        String httUrl = Misc.printf2Str(ulrPattern, devicepn, singleDevCode, singleDevSn, singleDevAddr, singleId, date);
        String httpUrl = Utils.ownervenderfomaturl(context, httUrl);
        L.e(tag, httpUrl);

        OkHttpUtils.get().url(httpUrl).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();

                // On a transport error, the popup still opens with the power value from the list
                // bean and voltage and current shown as zero. This happens only while
                // componentIndex is inside the list.
                if (componentIndex < componentBeanList.size()) {
                    ComponentBean componentBean = componentBeanList.get(componentIndex);
                    String val = Utils.decimalDeal(componentBean.getVal()) + " W";
                    String v = "0.0 V";
                    String a = "0.0 A";
                    showComponentPopupWindow(showView, componentBean.getName(), val, v, a);
                }
            }

            @Override
            public void onResponse(String response, int id) {

                try {
                    Gson gson = new Gson();
                    SingleComponentBean singleComponentBean = gson.fromJson(response, SingleComponentBean.class);

                    // err 0 means success. Otherwise the same list-based fallback as in onError is
                    // used.
                    if (singleComponentBean.getErr() == 0) {
                        SingleComponentBean.SingleComponent singleBean = singleComponentBean.getDat();
                        String snid = singleBean.getSnid();

                        List<SingleComponentBean.Component> componentList = singleBean.getPar();
                        String pv_output_power_txt = "0.0 W";
                        String pv_voltage_txt = "0.0 V";
                        String pv_current_txt = "0.0 A";

                        if (componentList.size() > 0) {
                            for (int i = 0; i < componentList.size(); i++) {
                                SingleComponentBean.Component component = componentList.get(i);
                                String unit = component.getUnit();
                                // Each reading is sorted by substring of its par name: names
                                // containing pv_output_power go to power, pv_voltage to voltage,
                                // and everything else to current. A later entry overwrites an
                                // earlier one of the same kind, and an empty unit is replaced by
                                // W, V or A.
                                if (component.getPar().contains("pv_output_power")) {
                                    pv_output_power_txt = Utils.decimalDeal(component.getVal()) + " " + (unit.isEmpty() ? "W" : unit);
                                } else if (component.getPar().contains("pv_voltage")) {
                                    pv_voltage_txt = Utils.decimalDeal(component.getVal()) + " " + (unit.isEmpty() ? "V" : unit);
                                } else {
                                    pv_current_txt = Utils.decimalDeal(component.getVal()) + " " + (unit.isEmpty() ? "A" : unit);
                                }
                            }
                        }
                        showComponentPopupWindow(showView, snid, pv_output_power_txt, pv_voltage_txt, pv_current_txt);
                    } else {
                        if (componentIndex < componentBeanList.size()) {
                            ComponentBean componentBean = componentBeanList.get(componentIndex);
                            String val = Utils.decimalDeal(componentBean.getVal()) + " W";
                            String v = "0.0 V";
                            String a = "0.0 A";
                            showComponentPopupWindow(showView, componentBean.getName(), val, v, a);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                Utils.dimissDialogSilently(dialog);
            }
        });
    }

    private void setTextImage(TextView textView) {

        // Opening and dismissing the drop-down both call this method. Because isDataTypeShow flips
        // on each call, the arrow points up while the list is open and down after it closes.
        if (textView == null) return;

        int resId = 0;
        if (isDataTypeShow) {//该弹出窗口第二次点击关闭，则图片变为向下箭头
            resId = R.drawable.icon_down;
            isDataTypeShow = false;
        } else {
            resId = R.drawable.icon_up;
            isDataTypeShow = true;
        }

        try {
            Drawable drawable = getResources().getDrawable(resId);
            // setCompoundDrawables needs explicit bounds, so the drawable is sized to its minimum
            // width and height before it is placed at the right.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, null, drawable, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 菜单项弹出窗口
     */
    private PopupWindow.OnDismissListener popDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setTextImage(dataTypeTv);
        }
    };

    private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dismissing first also fires popDismissListener, which turns the arrow back down. The
            // chart is then reloaded for the chosen data type.
            mSpinerPopWindow.dismiss();
            dataTypeIndex = position;
            dataTypeTv.setText(dataTypeList.get(position));
            getLineChartData(dataTypeListDesc.get(dataTypeIndex));
        }
    };

    private void isShowComponent() {
        // All indicators are reset first, then set from showType. view3 can only become visible
        // for small-inverter collectors, while the component layout follows showType even for
        // other collectors.
        View circleView = view1;
        circleView.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.GONE);

        if (isSmallInterver) {
            view3.setVisibility(showType == 0 ? View.VISIBLE : View.INVISIBLE);
        }

        view1.setVisibility(showType == 1 ? View.VISIBLE : View.INVISIBLE);
        view2.setVisibility(showType == 2 ? View.VISIBLE : View.INVISIBLE);
        // Exactly one content area is shown: the component layout for 0, the device ListView for
        // 2, or the parameter ScrollView for 1.
        componentLayout.setVisibility(showType == 0 ? View.VISIBLE : View.GONE);
        lv.setVisibility(showType == 2 ? View.VISIBLE : View.GONE);
        scrollView.setVisibility(showType == 1 ? View.VISIBLE : View.GONE);
    }

    private String getDeviceListUrl = "";
    private String getCollUrl = "";
    String dianBiaoUrl = "";
    String getjianceyi = "";
    String getCollectorDataUrl = "";
    String collectorDeviceMapurl = "";
    String queryplantnameurl = "";
    String radepowerurl = "";

    private void initListener() {
        comSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Dragging picks any second of the day. The grid is then reloaded for the released
                // position, not on every progress change. For example, a release at 30600 shows
                // "08:30" and requests "08:30:00".
                componentProgress = seekBar.getProgress();
                comSeekBar.setProgress(componentProgress);
                long currTimeStamp = (componentProgress + conponentTimeIntervel) * 1000;
                localTimeTv.setText(timeMillis2Date(currTimeStamp, 0));

                getComponentList(dateSelectTv.getText().toString() + " " + timeMillis2Date(currTimeStamp, 1));

            }
        });

        final CaijiqiinfoAct act = this;
        lv.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            // A tapped device opens its detail screen with the same extras this activity reads
            // itself: devicesn, devicepn, devicecode as text, devicename and deviceaddr.
            NibainqiBean device = datalist.get(position);

            if (device == null) {
                CustomToast.longToast(act.context, R.string.data_error);
                return;
            }

            int devcode = device.getDecvicecode();
            intent.putExtra("devicesn", device.getSn());
            intent.putExtra("devicepn", device.getPn());
            intent.putExtra("devicecode", devcode + "");
            intent.putExtra("devicename", device.getName());
            intent.putExtra("deviceaddr", device.getDeviceaddar() + "");
            Class cls = null;
            // The first matching Utils type check picks the target screen, and water-pump codes
            // share the inverter screen. An unknown code shows a toast and opens nothing.
            if (Utils.isInverter(devcode) || Utils.isSmallInverter(devcode)) {//逆变器详情
                cls = NibainqiinfoAct.class;
            } else if (Utils.isCombinerBox(devcode)) {//汇流箱详情
                cls = DeviceBoxesActivity.class;
            } else if (Utils.isEnvMonitor(devcode)) {//环境监测仪
                cls = JianceyiAct.class;
            } else if (Utils.isSupplyMeter(devcode)) {
                cls = DianbiaoAct.class;
            } else if (Utils.isfanggudao(devcode)) {
                cls = FanggudaoAct.class;
            } else if (Utils.isEnergyStorage(devcode)) {
                cls = EnergyStorageActivity.class;
            } else if (Utils.isCharger(devcode)) {
                cls = ChargerActivity.class;
            } else if (Utils.isshuibeng(devcode)) {
                cls = NibainqiinfoAct.class;
            } else {
                CustomToast.longToast(act.context, R.string.device_type_error);
                return;
            }

            intent.setClass(act.context, cls);
            act.context.startActivity(intent);
            // This screen closes after handing over to the device screen.
            act.finish();
        });

        back_lay.setOnClickListener(
                v -> {
                    finish();

                });

        canshu.setOnClickListener(
                v -> {
                    showType = 1;
                    isShowComponent();
                });

        lianjieshbei.setOnClickListener(
                v -> {
                    // Opening the device tab loads datalist on the first visit. Later visits keep
                    // the list and restart the per-device value fetch from index 0.
                    showType = 2;
                    isShowComponent();
                    index = 0;
                    // A new progress dialog replaces the old reference before the requests that
                    // show and dismiss it.
                    dialog = new CustomProgressDialog(act.context, act.getResources().getString(R.string.wanming), R.drawable.frame);
                    if (datalist.size() == 0) {
                        act.collectorDeviceMap();
                    } else {
                        index = 0;
                        act.getgaikuang(index);
                    }

                });

        set_lay.setOnClickListener(
                v -> {
                    act.showPopupWindow(v);
                });

        sure_tv.setOnClickListener(
                v -> {
                });

    }

    private void getCollectorData() {
        // Fetches the collector's own details. The matching handler branch fills the parameter tab
        // and then asks for the plant name.
        String urlPattern = "&action=webQueryCollectorInfo&pn=%s";
        String urlStr = Misc.printf2Str(urlPattern, devicepn);
        //集合信息 --集合名字等信息
        getCollectorDataUrl = Utils.ownervenderfomaturl(context, urlStr);
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, getCollectorDataUrl, false, "电站数据加载中...");
    }

    private void collectorDeviceMap() {
        // Uses the same queryCollectorDevicesStatus action as getDeviceList. The answer is
        // expected in the collectorDeviceMapurl branch, which builds datalist.
        Utils.showDialogSilently(dialog);//显示加载框
        String urlPattern = "&action=queryCollectorDevicesStatus&pn=%s";
        String urlStr = Misc.printf2Str(urlPattern, devicepn);
        collectorDeviceMapurl = Utils.ownervenderfomaturl(context, urlStr);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, collectorDeviceMapurl, false, "数据加载中...");
    }

    private void queryplantname(int id) {
        // The plant id comes from the collector details. The answer fills the plant name text.
        String urlPattern = "&action=queryPlantInfo&plantid=%s";
        String urlstr = Misc.printf2Str(urlPattern, id);
        queryplantnameurl = Utils.ownervenderfomaturl(context, urlstr);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryplantnameurl, false, "数据加载中...");
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == getDeviceListUrl.hashCode()) {
                // Counts the devices whose status is not 1 and shows that number in the
                // online-device field. A desc other than ERR_NONE shows 0.
                Utils.dimissDialogSilently(dialog);
                try {
                    JSONObject jsonObj = null;
                    JSONArray jsonArray = null;

                    jsonObj = new JSONObject(msg.obj.toString());
                    if (jsonObj.optString("desc").equals("ERR_NONE")) {
                        jsonObj = jsonObj.optJSONObject("dat");
                        jsonArray = jsonObj.optJSONArray("dev");
                        int num = 0;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObj = jsonArray.optJSONObject(i);
                            int status = jsonObj.optInt("status");
                            if (status != 1) num++;
                        }

                        caijiqionlineshebei_tv.setText(num + "");
                    } else {
                        caijiqionlineshebei_tv.setText("0");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (msg.what == getCollectorDataUrl.hashCode()) {
                try {
                    Rsp<Collector> rsp = Misc.json2type(msg.obj.toString(), new TypeToken<Rsp<Collector>>() {
                    }.getType());

                    // Only the first entry of dat.collector is shown. An empty list throws, and
                    // the error is logged.
                    if ("ERR_NONE".equals(rsp.desc)) {

                        CollectorBean collector = rsp.dat.getCollector().get(0);

                        if (collector != null) {

                            int status = collector.getStatus();
                            // status is used directly as a position in collectorStatusList, so
                            // values 0 to 4 select the five status labels in order.
                            caijiqistatus_tv.setText(collectorStatusList[status]);
                            caijiqishebeisum_tv.setText(collector.getLoad() + "");

                            String name = collector.getAlias();
                            // When the alias is null or empty, the pn is used as the name, in both
                            // the header and the parameter list.
                            if (name == null || TextUtils.isEmpty(name)) {
                                caijiqiname.setText(collector.getPn());
                                caijiqiname_tv.setText(collector.getPn());
                            } else {
                                caijiqiname.setText(name);
                                caijiqiname_tv.setText(name);
                            }

                            //数据频率
                            caijiqishujupl_tv.setText(collector.getDatFetch() + "s");
                            //心跳包
                            caijiqixintiao_tv.setText(collector.getHeartBeat() + "s");
                            //版本型号
                            caijiqigujian_tv.setText(collector.getFireware());

                            caijiqijihuotime_tv.setText(collector.getGprsAdate());

                            //通信类型
                            caijiqistyple_tv.setText(collector.getDescx());
                            // Asks for the plant name using the collector's pid. That answer is
                            // handled in the queryplantnameurl branch.
                            queryplantname(collector.getPid());//电站id
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }

            } else if (msg.what == queryplantnameurl.hashCode()) {
                try {
                    JSONObject jsonObj = new JSONObject(msg.obj.toString());

                    if (jsonObj.optString("desc").equals("ERR_NONE")) {
                        JSONObject jsonObject = jsonObj.optJSONObject("dat");
                        String plant_name = jsonObject.optString("name");
                        plant.setText(plant_name);
                    }

                    // The dialog is closed after the plant name is shown, on success or on a
                    // server error.
                    Utils.dimissDialogSilently(dialog);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (msg.what == collectorDeviceMapurl.hashCode()) {
                try {
                    JSONObject jsonObj = null;
                    JSONArray jsonArray = null;

                    // Builds one NibainqiBean per entry in dat.dev and stores this collector's pn
                    // on each one. The beans go into datalist in response order.
                    jsonObj = new JSONObject(msg.obj.toString());

                    if (jsonObj.optString("desc").equals("ERR_NONE")) {
                        jsonObj = jsonObj.optJSONObject("dat");
                        jsonArray = jsonObj.optJSONArray("dev");
                        int num = 0;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.optJSONObject(i);

                            NibainqiBean deviceBean = new NibainqiBean();
                            int devcode = json.optInt("devcode");
                            int devaddr = json.optInt("devaddr");
                            String sn = json.optString("sn");
                            String name = json.optString("alias");
                            deviceBean.setDecvicecode(devcode);
                            deviceBean.setDeviceaddar(devaddr);
                            deviceBean.setSn(sn);
                            deviceBean.setPn(devicepn);
                            deviceBean.setName(name);
                            int status = json.optInt("status");
                            deviceBean.setStatus(status);
                            if (status == 1) num++;

                            datalist.add(deviceBean);

                        }

                        // The online count is the number of devices minus those with status 1. It
                        // matches the count shown by the first branch.
                        caijiqionlineshebei_tv.setText((jsonArray.length() - num) + "");

                    } else if (jsonObj.optString("desc").equals("ERR_NO_DEVICE")) {
                        // ERR_NO_DEVICE swaps the list for the no-device text. Any other error
                        // desc is shown as a toast through Utils.getErrMsg.
                        tips.setText(R.string.no_device);
                        tips.setVisibility(View.VISIBLE);
                        lv.setVisibility(View.GONE);
                    } else {
                        String errmsg = Utils.getErrMsg(context, jsonObj);
                        CustomToast.longToast(context, errmsg);
                    }

                    adapter.notifyDataSetChanged();
                    // Once the list has entries, the per-device value chain starts at the current
                    // index.
                    if (datalist.size() > 0) {
                        getgaikuang(index);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }

            } else if (msg.what == gaikuangurl.hashCode()) {
                try {
                    JSONObject jsonObj = null;
                    jsonObj = new JSONObject(msg.obj.toString());

                    if (jsonObj.optString("desc").equals("ERR_NONE")) {
                        // Reads lower-cased OUTPUT_POWER, ENERGY_TODAY and ENERGY_TOTAL keys from
                        // dat.parameter, with "0.0" when a key is absent. An error desc writes
                        // "0.0" into all three.
                        jsonObj = jsonObj.optJSONObject("dat");
                        JSONObject parameter = jsonObj.optJSONObject("parameter");
                        String simperpower = parameter.optString(OUTPUT_POWER.toLowerCase(), "0.0");
                        String dayfdl = parameter.optString(ENERGY_TODAY.toLowerCase(), "0.0");
                        String totalfdl = parameter.optString(ENERGY_TOTAL.toLowerCase(), "0.0");

                        datalist.get(index).setSimperpower(simperpower);
                        datalist.get(index).setDayfdl(dayfdl);
                        datalist.get(index).setTotalfdl(totalfdl);

                    } else {
                        datalist.get(index).setDayfdl("0.0");
                        datalist.get(index).setTotalfdl("0.0");
                        datalist.get(index).setSimperpower("0.0");
                    }

                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block moves the chain on even if parsing failed. getgaikuang
                    // returns once index reaches the end of datalist, which ends the chain.
                    index++;
                    getgaikuang(index);
                    Utils.dimissDialogSilently(dialog);
                }

            } else if (msg.what == getjianceyi.hashCode()) {
                try {
                    JSONObject jsonObj = null;
                    jsonObj = new JSONObject(msg.obj.toString());

                    if (jsonObj.optString("desc").equals("ERR_NONE")) {
                        jsonObj = jsonObj.optJSONObject("dat");
                        JSONObject parameter = jsonObj.optJSONObject("parameter");
                        String windSpeed = Utils.decimalDeal(parameter.optString("wind_speed")) + "m/s";
                        String temp = Utils.decimalDeal(parameter.optString("temp")) + "℃";
                        String bTemp = Utils.decimalDeal(parameter.optString("btemp")) + "℃";

                        // 获取radiation的值
                        String radiationStr = parameter.optString("radiation");
                        // An empty radiation value is read as "0.0", so Float.parseFloat gets a
                        // number.
                        radiationStr = TextUtils.isEmpty(radiationStr) ? "0.0" : parameter.optString("radiation");
                        float radiation = Float.parseFloat(radiationStr);

                        L.e("风速：" + windSpeed + "，日照：" + radiation + "----环境温度：" + temp + "----,背板温度：" + bTemp);

                        // Environment-monitor values are stored in the inverter-shaped bean
                        // fields: wind speed in simperpower, radiation in dayfdl, ambient
                        // temperature in totalfdl and back-panel temperature in dataParam.
                        datalist.get(index).setSimperpower(windSpeed);
                        datalist.get(index).setDayfdl(Utils.decimalDeal(radiation + "") + "W/m²");
                        datalist.get(index).setTotalfdl(temp);
                        datalist.get(index).setDataParam(bTemp);
                    } else {
                        // An error desc writes zero values with the same units, so every row shows
                        // a complete set.
                        datalist.get(index).setDayfdl("0.0W/m²");
                        datalist.get(index).setTotalfdl("0.0℃");
                        datalist.get(index).setSimperpower("0.0m/s");
                        datalist.get(index).setDataParam("0.0℃");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    index++;
                    getgaikuang(index);
                    adapter.notifyDataSetChanged();
                    Utils.dimissDialogSilently(dialog);

                }

            } else if (msg.what == dianBiaoUrl.hashCode()) {
                try {
                    JSONObject jsonObj = null;
                    jsonObj = new JSONObject(msg.obj.toString());

                    if (jsonObj.optString("desc").equals("ERR_NONE")) {
                        jsonObj = jsonObj.optJSONObject("dat");
                        JSONObject parameter = jsonObj.optJSONObject("parameter");
                        // A supply meter stores only its lower-cased ACTIVE_POWER value, in
                        // simperpower. An error desc stores "0.0".
                        String simperpower = parameter.optString(DIAN_BIAO_ACTIVE_POWER.toLowerCase());
                        datalist.get(index).setSimperpower(simperpower);
                    } else {
                        datalist.get(index).setSimperpower("0.0");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    index++;
                    getgaikuang(index);
                    adapter.notifyDataSetChanged();
                    Utils.dimissDialogSilently(dialog);

                }

            } else if (msg.what == radepowerurl.hashCode()) {
                try {
                    JSONObject jsonObj = null;

                    jsonObj = new JSONObject(msg.obj.toString());

                    if (jsonObj.optString("desc").equals("ERR_NONE")) {
                        // The rated power is read from ratePower.dat into edpower. The chain
                        // continues only while index is still inside datalist.
                        jsonObj = jsonObj.optJSONObject("ratePower");
                        String dat = jsonObj.optString("dat");
                        datalist.get(index).setEdpower(dat);
                        index++;

                        if (index < datalist.size()) {
                            getgaikuang(index);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        index++;
                        if (index < datalist.size()) {
                            getgaikuang(index);
                            adapter.notifyDataSetChanged();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }

            } else if (msg.what == getCollUrl.hashCode()) {
                try {
                    JSONObject jsonObj = null;

                    jsonObj = new JSONObject(msg.obj.toString());
                    // An inverter row takes outputPower, energyToday and energyTotal directly from
                    // dat. An error desc zeroes them, and dataParam as well.
                    if (jsonObj.optString("desc").equals("ERR_NONE")) {
                        jsonObj = jsonObj.optJSONObject("dat");
                        String simperpower = jsonObj.optString("outputPower");
                        String dayfdl = jsonObj.optString("energyToday");
                        String totalfdl = jsonObj.optString("energyTotal");
                        datalist.get(index).setSimperpower(simperpower);
                        datalist.get(index).setDayfdl(dayfdl);
                        datalist.get(index).setTotalfdl(totalfdl);
                    } else {
                        datalist.get(index).setDayfdl("0.0");
                        datalist.get(index).setTotalfdl("0.0");
                        datalist.get(index).setSimperpower("0.0");
                        datalist.get(index).setDataParam("0.0");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    index++;
                    getgaikuang(index);
                    Utils.dimissDialogSilently(dialog);
                    adapter.notifyDataSetChanged();

                }

            }
            // Every message closes the dialog here, including messages whose what matches no
            // branch.
            Utils.dimissDialogSilently(dialog);
        }
    };

    String gaikuangurl = "";

    private void getgaikuang(int i) {
        // Loads the values for the device at position i, or does nothing once i is past the end.
        // The device code chooses the request, and each request stores its URL in its own field so
        // handler can send the answer to the branch that parses it.
        if (i >= datalist.size()) {
            return;
        }
        String pn = datalist.get(i).getPn();
        int decvicecode = datalist.get(i).getDecvicecode();
        String sn = datalist.get(i).getSn();
        int deviceaddar = datalist.get(i).getDeviceaddar();

        if (Utils.isEnvMonitor(decvicecode)) {
            // The environment-monitor request uses the collector's devicepn, while the other
            // branches use the pn saved on the bean. Both come from the same value, because each
            // bean gets devicepn when datalist is built.
            String str = "&action=webQueryDeviceKeyParameter&pn=%s&devcode=%s&devaddr=%s&sn=%s&parameter=WIND_SPEED,TEMP,RADIATION,BTEMP";
            str = Misc.printf2Str(str, devicepn, decvicecode, deviceaddar, sn);
            getjianceyi = Utils.ownervenderfomaturl(context, str);
            NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, getjianceyi, false, "电站数据加载中...");
        } else if (Utils.isSupplyMeter(decvicecode)) {
            String str = "&action=webQueryDeviceKeyParameter&pn=%s&devcode=%s&devaddr=%s&sn=%s&parameter=%s";
            str = Misc.printf2Str(str, pn, decvicecode, deviceaddar, sn, DIAN_BIAO_ACTIVE_POWER);
            dianBiaoUrl = Utils.ownervenderfomaturl(context, str);
            NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, dianBiaoUrl, false, "数据加载中...");
        } else if (Utils.isInverter(decvicecode) || Utils.isSmallInverter(decvicecode)) {
            //逆变器
            String str = "&action=queryDeviceEnergyQuintetOneDay&pn=%s&devcode=%s&devaddr=%s&sn=%s&date=%s";
            // Inverters are asked for today's energy figures, where today is the device's current
            // date and not dateSelectTv.
            String date = Utils.DateFormat("yyyy-MM-dd", Calendar.getInstance().getTime());

            str = Misc.printf2Str(str, pn, decvicecode, deviceaddar, sn, date);

            getCollUrl = Utils.ownervenderfomaturl(context, str);
            NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, getCollUrl, false, "数据加载中...");
        } else {
            // All other device codes are asked for OUTPUT_POWER, ENERGY_TODAY and ENERGY_TOTAL in
            // one comma-separated parameter. The gaikuangurl branch reads these names back in
            // lower case.
            String keys = OUTPUT_POWER + "," + ENERGY_TODAY + "," + ENERGY_TOTAL;
            String str = "&action=webQueryDeviceKeyParameter&pn=%s&devcode=%s&devaddr=%s&sn=%s&parameter=%s";
            str = Misc.printf2Str(str, pn, decvicecode, deviceaddar, sn, keys);
            gaikuangurl = Utils.ownervenderfomaturl(context, str);
            NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, gaikuangurl, false, "数据加载中...");
        }
    }

    /**
     * Key names sent in upper case in webQueryDeviceKeyParameter requests. The response parameter
     * object is read with their lower-case forms.
     */
    private String OUTPUT_POWER = "OUTPUT_POWER";
    private String ENERGY_TODAY = "ENERGY_TODAY";
    private String ENERGY_TOTAL = "ENERGY_TOTAL";

    private String DIAN_BIAO_ACTIVE_POWER = "ACTIVE_POWER";

    private void getradepower(int id) {
        // Requests one device's rated power through the jianceyidata action. The answer goes to
        // the radepowerurl branch, which writes into datalist.get(index), so id and index must
        // refer to the same device.
        NibainqiBean device = datalist.get(id);
        if (device == null) {
            L.e("Data", "获取逆变器额定功率失败----function:getradepower()");
            return;
        }

        String pn = device.getPn();
        int decvicecode = device.getDecvicecode();
        String sn = device.getSn();
        int deviceaddar = device.getDeviceaddar();

        String str = "&action=jianceyidata&pn=%s&sn=%s&devcode=%s&devaddr=%s";
        str = Misc.printf2Str(str, pn, sn, decvicecode, deviceaddar);
        radepowerurl = Utils.ownervenderfomaturl(context, str);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, radepowerurl, false, "电站数据加载中...");

    }

    private void showComponentPopupWindow(View view, String code, String pvOutputPowerTxt, String pvVoltageTxt, String pvCurrentTxt) {
        L.e("");

        // A new popup is built for every reading and shows the code, power, voltage and current
        // texts. Tapping its content closes it.
        mCirclePop = EasyPopup.create()
                .setContentView(this, R.layout.component_popupwindow_layout)
                .setFocusAndOutsideEnable(true)
                .apply();

        TextView componentCodeTextTv = (TextView) mCirclePop.findViewById(R.id.component_code_text_tv);
        TextView componentPowerTextTv = (TextView) mCirclePop.findViewById(R.id.component_power_text_tv);
        TextView componentVoltageTextTv = (TextView) mCirclePop.findViewById(R.id.component_voltage_text_tv);
        TextView componentElectriTextTv = (TextView) mCirclePop.findViewById(R.id.component_electri_text_tv);

        componentCodeTextTv.setText(code);
        componentPowerTextTv.setText(pvOutputPowerTxt);
        componentVoltageTextTv.setText(pvVoltageTxt);
        componentElectriTextTv.setText(pvCurrentTxt);

        int currentIndex = componentIndex;
        if (currentIndex > 8) {
            int column = currentIndex % 8;
        }

        int x = 0, y = 0;
        // The popup is always anchored to the RecyclerView with zero offsets, not to the tapped
        // cell.
        mCirclePop.showAtAnchorView(recyclerView, x, y, 0, 0);
        mCirclePop.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCirclePop.dismiss();
            }
        });
    }

    private void showPopupWindow(View view) {

        // Builds the settings menu under set_lay with items for rename, delete, data debug and
        // reset. The control item is hidden. Each item closes the menu before acting.
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.setting_lay, null);

        // 创建PopupWindow对象，指定宽度和高度
        final PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        LinearLayout xiugaimingzi_lay = (LinearLayout) contentView.findViewById(R.id.xiugaimingzi_lay);
        LinearLayout delet_lay = (LinearLayout) contentView.findViewById(R.id.delet_lay);
        LinearLayout shujutiaoshi_lay = (LinearLayout) contentView.findViewById(R.id.shujutiaoshi_lay);
        LinearLayout shujukongzhi_lay = (LinearLayout) contentView.findViewById(R.id.shujukongzhi_lay);
        LinearLayout reset_lay = (LinearLayout) contentView.findViewById(R.id.reset_lay);

        // 控制收集器没有此功能  所以不显示
        shujukongzhi_lay.setVisibility(View.GONE);
        reset_lay.setVisibility(View.VISIBLE);

        // Reset asks for confirmation first. OK sends restartCollector only when
        // Utils.checkAccountNoPermission returns true; otherwise a toast is shown and the dialog
        // stays open.
        reset_lay.setOnClickListener(v -> {
            popupWindow.dismiss();
            final Dialog sure_dialog = new Dialog(context, R.style.MessageDialog);
            View inflate = View.inflate(context, R.layout.delete_plant_confirm, null);
            sure_dialog.setContentView(inflate);
            TextView tv1 = (TextView) inflate.findViewById(R.id.tv1);
            TextView tv2 = (TextView) inflate.findViewById(R.id.tv2);
            tv2.setText(R.string.reset_collector_msg);
            tv1.setText(R.string.reset_collector_title);
            Button cancebtn = (Button) inflate.findViewById(R.id.cancebtn);
            Button okbtn = (Button) inflate.findViewById(R.id.okbtn);
            cancebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.dimissDialogSilently(sure_dialog);
                }
            });

            okbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utils.checkAccountNoPermission(context)) {
                        CustomToast.shortToast(context, R.string.account_no_permission);
                        return;
                    }
                    Utils.dimissDialogSilently(sure_dialog);
                    restartCollector();
                }
            });

            // show
            sure_dialog.show();
        });

        xiugaimingzi_lay.setOnClickListener(v -> {
            popupWindow.dismiss();
            // Renaming goes to EditCollectorAliasAct with the pn and the current header name.
            // onActivityResult shows the returned alias.
            Intent editIntent = new Intent(CaijiqiinfoAct.this, EditCollectorAliasAct.class);
            editIntent.putExtra("com.calmeto.smartclient.activitys.EditCollectorAliasAct.EXTRA_PN", devicepn);
            String rawInfo = caijiqiname.getText().toString().trim();
            L.e("debug", "设备别名：" + rawInfo);
            editIntent.putExtra("devicename", rawInfo);
            startActivityForResult(editIntent, REQUEST_CODE_EDIT_ALIAS);
        });

        final CaijiqiinfoAct act = this;
        // Delete confirms in a dialog that reuses the plant-delete layout. OK sends deletdevice,
        // and the answer is handled in handler2.
        delet_lay.setOnClickListener(v -> {
            popupWindow.dismiss();
            final Dialog sure_dialog = new Dialog(act.context, R.style.MessageDialog);
            View inflate = View.inflate(act.context, R.layout.delete_plant_confirm, null);
            sure_dialog.setContentView(inflate);
            TextView tv1 = (TextView) inflate.findViewById(R.id.tv1);
            TextView tv2 = (TextView) inflate.findViewById(R.id.tv2);
            tv2.setText(R.string.delet_info);
            tv1.setText(R.string.delet);
            Button cancebtn = (Button) inflate.findViewById(R.id.cancebtn);
            Button okbtn = (Button) inflate.findViewById(R.id.okbtn);
            cancebtn.setOnClickListener(cancelView -> Utils.dimissDialogSilently(sure_dialog));

            okbtn.setOnClickListener(okView -> {
                Utils.dimissDialogSilently(sure_dialog);
                deletdevice();
            });

            // show
            sure_dialog.show();

        });

        shujutiaoshi_lay.setOnClickListener(v -> {
            popupWindow.dismiss();

            String devicepn = act.devicepn;
            String devaddr = act.devAddr;
            String sn = act.devSn;

            // The debug screen gets pn, address and sn joined with '%' in one message string.
            // devAddr and devSn may by now point at the component last selected in the grid.
            String message = devicepn + "%" + devaddr + "%" + sn;

            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            bundle.putBoolean("deviceType", true);

            Intent intent = new Intent(act.context, DatatiaoshiAct.class);
            intent.putExtras(bundle);
            startActivity(intent);
        });

        shujukongzhi_lay.setOnClickListener(v -> {
            Intent intent = new Intent(context, DeviceCtrlAct.class);
            // Passes pn, code, address and sn joined with '%' to the control screen, although this
            // item is hidden above.
            intent.putExtra("com.calmeto.smartclient.activitys.DeviceCtrlAct.EXTRA_CTRL_PARAMS", devicepn + "%" + devCode + "%" + devAddr + "%" + devSn);
            startActivity(intent);
            popupWindow.dismiss();

        });

        // 设置popupWindow可触摸，不拦截触摸事件
        popupWindow.setTouchable(true);
        // Returning false lets touches reach the menu items. The background drawable set next lets
        // the window respond to taps outside it.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // 必须要设置一个背景才能响应点击事件
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.set_bg));

        popupWindow.showAsDropDown(view);
    }

    String restartUrl = "";

    private void restartCollector() {
        // Asks the server to restart the collector. The answer is handled in handler2's restartUrl
        // branch.
        String urlPattern = "&action=restartCollector&pn=%s";
        String httpStr = Misc.printf2Str(urlPattern, devicepn);
        restartUrl = Utils.ownervenderfomaturl(context, httpStr);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler2, restartUrl, false, "电站数据加载中...");
    }

    String deletdevice = "";

    private void deletdevice() {
        // Removes the collector from its plant. On success, handler2 posts a refresh event and
        // closes this screen.
        String urlPattern = "&action=delCollectorFromPlant&pn=%s";
        String httpStr = Misc.printf2Str(urlPattern, devicepn);
        deletdevice = Utils.ownervenderfomaturl(context, httpStr);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler2, deletdevice, false, "电站数据加载中...");
    }

    String xiugaimingzi = "";

    private void xiugai() {
        // Sends the trimmed, URL-encoded text of name_edt as the new alias for the current
        // devCode, devAddr and devSn. handler2 updates the header on success.
        String alias;
        try {
            alias = URLEncoder.encode(name_edt.getText().toString().trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            alias = null;
        }
        String urlPattern = "&action=editDeviceInfo&pn=%s&devcode=%s&devaddr=%s&sn=%s&alias=%s";
        String httpStr = Misc.printf2Str(urlPattern, devicepn, devCode, devAddr, devSn, alias);
        xiugaimingzi = Utils.ownervenderfomaturl(context, httpStr);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler2, xiugaimingzi, false, "电站数据加载中...");
    }

    /**
     * Values of dat.ret in a restart answer: 0 means restarted, 1 means the command was sent and 2
     * means sending failed. Any other value shows no toast.
     */
    private int COLLECTOR_RESET_SUCC = 0;
    private int COLLECTOR_RESET_SEND_SUCC = 1;
    private int COLLECTOR_RESET_FAILED = 2;

    @SuppressLint("HandlerLeak")
    Handler handler2 = new Handler() {
        // Handles the single-request actions: delete, rename and restart. The branch is chosen by
        // matching msg.what against each stored URL's hashCode, the same way as in handler.
        public void handleMessage(Message msg) {
            try {

                JSONObject jsonObj = null;
                if (msg.what == deletdevice.hashCode()) {

                    try {

                        jsonObj = new JSONObject(msg.obj.toString());
                        if (jsonObj.optString("desc").equals("ERR_NONE")) {
                            CustomToast.longToast(context, R.string.success);
                            // On success, the "coll_refersh" event is posted on the default
                            // EventBus before the screen closes.
                            EventBus.getDefault().post(new MessageEvent("coll_refersh"));
                            finish();

                        } else {
                            String errmsg = Utils.getErrMsg(context, jsonObj);
                            CustomToast.longToast(context, errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == xiugaimingzi.hashCode()) {

                    try {
                        jsonObj = new JSONObject(msg.obj.toString());
                        if (jsonObj.optString("desc").equals("ERR_NONE")) {
                            CustomToast.longToast(context, R.string.success);
                            caijiqiname.setText(name_edt.getText().toString());
                            sure_tv.setVisibility(View.GONE);
                            name_edt.setVisibility(View.GONE);
                            setting_iv.setVisibility(View.VISIBLE);
                            caijiqiname.setVisibility(View.VISIBLE);
                        } else {
                            String errmsg = Utils.getErrMsg(context, jsonObj);
                            CustomToast.longToast(context, errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == restartUrl.hashCode()) {
                    try {
                        jsonObj = new JSONObject(msg.obj.toString());
                        if (jsonObj.optString("desc").equals("ERR_NONE")) {
                            JSONObject jsonObject = jsonObj.optJSONObject("dat");
                            // A restart counts only when desc is ERR_NONE. dat.ret then chooses
                            // which of the three toasts to show.
                            int ret = jsonObject.optInt("ret");
                            if (ret == COLLECTOR_RESET_SUCC) {
                                CustomToast.longToast(context, R.string.collector_reset_succ);
                            } else if (ret == COLLECTOR_RESET_SEND_SUCC) {
                                CustomToast.longToast(context, R.string.collector_reset_send_succ);
                            } else if (ret == COLLECTOR_RESET_FAILED) {
                                CustomToast.longToast(context, R.string.collector_reset_send_failed);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the alias editor that carries data is used. A missing
        // alias extra becomes an empty name in both the header and the parameter list.
        if (requestCode == REQUEST_CODE_EDIT_ALIAS && resultCode == RESULT_OK && data != null) {
            String alias = data.getStringExtra("com.calmeto.smartclient.activitys.EditCollectorAliasAct.EXTRA_ALIAS");
            if (alias == null) {
                alias = "";
            }
            L.e("设置别名：" + alias);
            caijiqiname.setText(alias);
            caijiqiname_tv.setText(alias);
        }
    }

    /**
     * Gson target for the dat object of webQueryCollectorInfo. Its collector list holds
     * CollectorBean entries, and only the first one is shown.
     */
    class Collector {
        List<CollectorBean> collector;

        public List<CollectorBean> getCollector() {
            return collector;
        }

        public void setCollector(List<CollectorBean> collector) {
            this.collector = collector;
        }
    }

    /**
     * Status labels in the order of the status codes 0 to 4. The handler looks them up by the
     * collector's status value.
     */
    private int[] collectorStatusList = {
            R.string.status_zc,
            R.string.status_lx,
            R.string.status_gz,
            R.string.status_standy,
            R.string.status_gaojin
    };

}
