/*
 * Shows one device's screen: a header with four live readings and the device name, a chart of one
 * chosen parameter over a single day, and a paged list of running data for a single day, plus a
 * settings menu for renaming, deleting and opening two other device screens. Every server call
 * goes through NetWorkUtil with the one shared handler. Each request method first stores its
 * finished URL in a field, and the handler picks the response branch by comparing msg.what with
 * that field's hashCode, so the field must be set before the request starts. The chart day and the
 * data day live in two separate calendars, and progress holds the zero-based page of the
 * running-data list. At start the parameter list is requested and its response triggers the first
 * chart query, while the running data for today is requested directly.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.adapter.Dataadapter;
import com.calmeto.smartclient.bean.Databean;
import com.calmeto.smartclient.bean.Popbean;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.custom.SpinerPopWindow;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.ui.MLineChart;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener of its own page SeekBar; of the three callbacks only onStopTrackingTouch
 * does any work.
 */
public class JianceyiAct extends BaseActivity implements SeekBar.OnSeekBarChangeListener  {
    /**
     * 编辑设备别名的请求码
     */
    private static final int REQUEST_CODE_EDIT_ALIAS = 2;

    /**
     * Filled once in initview from the launch intent extras and then placed into every request URL
     * built below.
     */
    private String devicesn, devicepn, devicecode, devicename, deviceaddr;
    private TextView pn, nibainqinametv, pinpai_tv, xinghaotv, huangjintv, beibantv;
    private RelativeLayout left_view;
    private RelativeLayout right_view;
    private RelativeLayout back_lay;
    private RelativeLayout set_lay;
    private TextView sure_tv;
    private Dataadapter adapter;
    private ImageView iv_setting;
    private Context context;
    private EditText name_edt;
    private ListView lv;
    /**
     * Loaded from shared preferences under the key "deviceindex" in initview.
     */
    int index = 0;
    private TextView chartLayout;   /** 曲线 */
    private TextView dataLayout;    /** 运行数据 */
    private TextView tips;
    private View view1,view2;  // 曲线+运行数据 底下的线
    private LinearLayout chartView, dataView; // 曲线+运行数据 View
    private RelativeLayout dataLeftBtn, dataRightBtn;
    private ImageView last, next;
    private SeekBar seekBar;
    private TextView progressText, time;
    /**
     * getTime moves only this calendar and getTime2 moves only calendar2, so paging the chart's
     * day never changes the running-data day, and the reverse.
     */
    private Calendar calendar = null;   // 曲线日期日历
    private Calendar calendar2 = null;  // 运行数据日期日历
    /**
     * Zero-based page of the running data, sent as the page parameter and shown one higher:
     * progress 0 with totals 12 reads "1/12".
     */
    private int progress = 0;
    /**
     * Set from dat.total of the last successful running-data response, and also used as the
     * SeekBar max.
     */
    private int totals = 0;
    private ImageView img_iv;

    // spinner
    private TextView spinnerView;
    private SpinerPopWindow<Popbean> mSpinerPopWindow;
    CustomProgressDialog dialog;
    private int page = 1;
    private List<Databean> simpleshuju = new ArrayList<>();
    private List<Popbean> paramList = new ArrayList<>(); // 下拉列表列表数据
    /**
     * Flipped by each setTextImage call; when it is 1 the next call draws the down arrow and sets
     * it back to 0.
     */
    private int popShowIndex = 0; // pop是否显示
    /**
     * Position in paramList of the parameter being charted; checked against the list size before
     * any chart request.
     */
    private int paramIndex = 0; // popItem 位置
    private MLineChart chartlin;
    private RelativeLayout caijiqi_lay;
    private TextView timetv;

    /**
     * Chart labels (HH:mm) and values; the same two lists are handed to chartlin and are cleared
     * and refilled on each chart response.
     */
    List<String> x = new ArrayList<String>();
    List<Float> y = new ArrayList<Float>();
    private String[] deviceDataArray = null; // 设备实时数据

    private String queryParamListUrl = ""; // 查询参数列表
    private String queryDeviceDataByFilterUrl = ""; // 曲线图查询
    private int indexDataFlag = 0;  // 切换到运行数据仅请求一次

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jianceyi_main);
        initview();
    }

    private void initview() {
        context = this;
        // Both calendars start at the current moment, so the chart and the data list both open on
        // today.
        calendar = Calendar.getInstance();
        calendar2 = Calendar.getInstance();
        Intent intent = getIntent();
        if (null != intent) {
            devicesn = intent.getStringExtra("devicesn");
            devicepn = intent.getStringExtra("devicepn");
            devicecode = intent.getStringExtra("devicecode");
            devicename = intent.getStringExtra("devicename");
            deviceaddr = intent.getStringExtra("deviceaddr");
        }

        // The readings arrive "#"-separated. A missing extra makes split throw, which leaves
        // deviceDataArray null, and the readings are then fetched from the server.
        String deviceDataTemp = intent.getStringExtra("deviceDataTemp");
        try {
            deviceDataArray = deviceDataTemp.split("#");
        } catch (Exception e) {
            e.printStackTrace();
        }

        left_view = (RelativeLayout) findViewById(R.id.left_view);
        right_view = (RelativeLayout) findViewById(R.id.right_view);
        name_edt = (EditText) findViewById(R.id.name_edt);

        huangjintv = (TextView) findViewById(R.id.huangjintv);
        img_iv = (ImageView) findViewById(R.id.img_iv);
        beibantv = (TextView) findViewById(R.id.beibantv);
        // Reads the stored "deviceindex" value into index.
        index = SharedPreferencesUtils.getsum(context, "deviceindex");
        back_lay = (RelativeLayout) findViewById(R.id.back_lay);
        sure_tv = (TextView) findViewById(R.id.sure_tv);
        iv_setting = (ImageView) findViewById(R.id.iv_setting);
        set_lay = (RelativeLayout) findViewById(R.id.set_lay);

        nibainqinametv = (TextView) findViewById(R.id.nibainqinametv);
        pn = (TextView) findViewById(R.id.pn);
        pinpai_tv = (TextView) findViewById(R.id.pinpai_tv);
        xinghaotv = (TextView) findViewById(R.id.xinghaotv);
        chartlin = (MLineChart) findViewById(R.id.chartlin);
        timetv = (TextView) findViewById(R.id.timetv);

        chartLayout = findViewById(R.id.layout_chart);
        dataLayout = findViewById(R.id.layout_data);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);

        chartView = findViewById(R.id.layout_chart_view);
        dataView = findViewById(R.id.layout_data_view);

        time = (TextView) findViewById(R.id.time);
        dataLeftBtn = findViewById(R.id.leftview);
        dataRightBtn = findViewById(R.id.rightview);
        progressText = findViewById(R.id.datatimetv);

        lv = (ListView) findViewById(R.id.lv);// 运行数据
        // The adapter wraps simpleshuju itself, so setDeviceDataDetail changes that list in place
        // and then calls notifyDataSetChanged.
        adapter = new Dataadapter(simpleshuju, context);
        lv.setAdapter(adapter);
        tips = (TextView) findViewById(R.id.tips);

        // Falls back to the serial number when the name extra is null or empty.
        nibainqinametv.setText(TextUtils.isEmpty(devicename) ? devicesn : devicename);
        last = findViewById(R.id.last);
        next = findViewById(R.id.next);
        seekBar = findViewById(R.id.seekbar_def);
        spinnerView = findViewById(R.id.tv_data_param);

        timetv.setText(Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
        // Draws an empty chart with kWh as the unit until the first chart response redraws it with
        // the selected parameter's unit.
        chartlin.initview(x, y, "", "kWh"); // 默认曲线

        // 赋值设备实时数据
        if (null != deviceDataArray) {
            // An array of fewer than four parts, such as "a#b#c" giving three, leaves the four
            // text views untouched and, since the array is not null, no server fetch is made
            // either.
            if (deviceDataArray.length >= 4) {
                // Parts 0 to 3 fill the four reading views, with the units m/s, W/m², ℃ and ℃ in
                // that order.
                pinpai_tv.setText(Utils.decimalDeal(deviceDataArray[0]) + "m/s");
                xinghaotv.setText(Utils.decimalDeal(deviceDataArray[1]) + "W/m²");
                huangjintv.setText(Utils.decimalDeal(deviceDataArray[2]) + "℃");
                beibantv.setText(Utils.decimalDeal(deviceDataArray[3]) + "℃");
            }
        } else {
            // Its response is handled by the getjianceyi branch of the handler, which fills the
            // same four views.
            getJianCeYiData();
        }
        mSpinerPopWindow = new SpinerPopWindow<Popbean>(context, paramList, popItemClickListener, true);
        // Built before the first request, because queryParamList and queryDataDetail both show
        // this dialog.
        dialog = new CustomProgressDialog(this, getResources().getString(R.string.wanming), R.drawable.frame);
        // Listeners are attached before the requests below so that nothing is clicked while
        // unbound.
        initListener();

        // 请求参数列表
        queryParamList();

        // 请求运行数据
        queryDataDetail(0);
    }

    /**
     * 查询参数列表
     */
    private void queryParamList() {
        // Only the device code is needed to list the chart parameters; the handler's
        // queryParamListUrl branch fills paramList from the reply.
        String url = "&action=queryDeviceChartField&devcode=%s";
        url = Misc.printf2Str(url, devicecode);
        // Stored in the field before the request starts, so the handler can match the response by
        // the hashCode of this URL.
        queryParamListUrl = Utils.ownervenderfomaturl(context, url);
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryParamListUrl, false,
                "电站数据加载中...");
    }

    /**
     * 设备参数曲线图
     */
    private void queryDeviceDataByFilter(int j) {
        // With no parameters loaded yet the method returns at once, before getTime runs, so the
        // chart day is not moved either.
        if (paramIndex >= paramList.size()) return;
        String newUrl = "&action=queryDeviceChartFieldDetailData&pn=%s&devcode=%s&sn=%s&devaddr=%s&field=%s&precision=%s&sdate=%s&edate=%s";
        String field1 = paramList.get(paramIndex).getIndex();
        // getTime applies the day shift j to calendar and writes the day to timetv before the
        // range is built.
        String time = getTime(j);
        // The query covers the whole chosen day, from midnight to the last second.
        String time1 = time + " " + "00:00:00";
        String time2 = time + " " + "23:59:59";
        try {
            String encode1 = URLEncoder.encode(time1, "UTF-8");
            String encode2 = URLEncoder.encode(time2, "UTF-8");

            // URLEncoder turns the space into "+" and the colons into "%3A"; the "+" is swapped
            // for "%20", so " 00:00:00" is sent as "%2000%3A00%3A00".
            String edate = encode2.replace("+", "%20");
            String sdate = encode1.replace("+", "%20");
            // The argument order follows the placeholders: pn, devcode, sn, devaddr, field,
            // precision (a fixed 5), start and end.
            newUrl = Misc.printf2Str(newUrl, devicepn, devicecode, devicesn, deviceaddr, field1, 5, sdate, edate);
        } catch (Exception e) {
            e.printStackTrace();
            newUrl = "";
        }
        queryDeviceDataByFilterUrl = Utils.ownervenderfomaturl(context, newUrl);
         NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryDeviceDataByFilterUrl, false,
                 "数据加载中...");
    }

    /**
     * Picking an item selects that parameter, flips the arrow icon and reloads the chart; code 0
     * also puts the chart back on today.
     */
    private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            mSpinerPopWindow.dismiss();
            paramIndex = position;
            spinnerView.setText(paramList.get(position).getName()); // 下拉列表选中项文本
            setTextImage(spinnerView);
            // 查询图表数据
            queryDeviceDataByFilter(0);
        }
    };

    // 初始化监听
    private void initListener() {
        // 拖动条监听
        seekBar.setOnSeekBarChangeListener(this);

        //下拉列表点击
        spinnerView.setOnClickListener(v -> {
            try {
                // The drop-down is sized to the spinner's current width before it is shown under
                // it.
                mSpinerPopWindow.setWidth(spinnerView.getWidth());
                mSpinerPopWindow.update();
                mSpinerPopWindow.showAsDropDown(spinnerView);
                setTextImage(spinnerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        mSpinerPopWindow.setOnDismissListener(() -> {
            // Setting 1 makes the following setTextImage call draw the down arrow and reset the
            // flag to 0, whatever the flag was before.
            popShowIndex = 1;
            setTextImage(spinnerView);
            mSpinerPopWindow.dismiss();
        });

        // 运行数据-左边按钮
        dataLeftBtn.setOnClickListener(v -> {
            // 重置进度
            progress = 0;
            // Each day change goes back to the first page, because the page count of the new day
            // is not known yet.
            seekBar.setProgress(progress);
            queryDataDetail(-1);
        });

        // 运行数据-右边按钮
        dataRightBtn.setOnClickListener(v -> {
            // 重置进度
            progress = 0;
            seekBar.setProgress(progress);
            // 如果是今天，不允许往后翻
            if (!Utils.isToday(time.getText().toString().trim())) {
                queryDataDetail(1);
            }
        });

        // 上一页
        last.setOnClickListener(v -> {
            // Code 8 keeps the shown day and asks only for the new page; from progress 2 this
            // moves to 1 and shows "2/totals".
            if (progress > 0) {
                progress -= 1;
                seekBar.setProgress(progress);
                progressText.setText(progress + 1 + "/" + totals);
                queryDataDetail(8); // 查询 运行数据
            } else {
                seekBar.setProgress(0); // 重置进度已经到最左边
            }
        });

        // 下一页
        next.setOnClickListener(v -> {
            // The max equals totals and pages are zero-based, so with totals 5 the last page
            // reachable here is progress 4.
            if (progress < (seekBar.getMax() - 1)) {
                progress += 1;
                seekBar.setProgress(progress);
                progressText.setText(progress + 1 + "/" + totals);
                queryDataDetail(8); // 查询 运行数据
            } else {
                // Only the thumb moves to the end; progress and the request stay unchanged.
                seekBar.setProgress(seekBar.getMax());  // 重置进度已经到最右边
            }
        });

        // 曲线按钮
        chartLayout.setOnClickListener(v -> {
            // The chart tab shows the parameter spinner, the chart and the line under the chart
            // tab.
            spinnerView.setVisibility(View.VISIBLE);
            chartView.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.INVISIBLE);
        });

        // 运行数据按钮
        dataLayout.setOnClickListener(v -> {
            spinnerView.setVisibility(View.GONE);
            // 默认第一次请求一次数据
            if (indexDataFlag == 0) {
                indexDataFlag += 1;
                queryDataDetail(0);
            }
            chartView.setVisibility(View.GONE);
            dataView.setVisibility(View.VISIBLE);
            view1.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.VISIBLE);
        });

        // Steps the chart back one day and reloads the same parameter.
        left_view.setOnClickListener(v ->
            queryDeviceDataByFilter(-1));

        right_view.setOnClickListener(v -> {
            // The chart can move forward only while the shown chart day is not today.
            if (!Utils.isToday(timetv.getText().toString().trim())) {
                queryDeviceDataByFilter(1);
            }
        });

        // Sends the text in name_edt to the server as the new device name.
        sure_tv.setOnClickListener(v ->
            EdDevicename());

        back_lay.setOnClickListener(v ->
            finish());

        set_lay.setOnClickListener(v ->
                showPopupWindow(v));
    }

    /**
     * Each call flips the arrow: flag 1 gives the down icon and sets 0, anything else gives the up
     * icon and sets 1. Bounds are set because setCompoundDrawables draws a drawable only with the
     * bounds it already has.
     */
    private void setTextImage(TextView textView) {
        if (null == textView) return;
        int resid;
        if (popShowIndex == 1) {
            resid = R.drawable.icon_down;
            popShowIndex = 0;
        } else {
            resid = R.drawable.icon_up;
            popShowIndex = 1;
        }
        Drawable img_off = getResources().getDrawable(resid);
        img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
        textView.setCompoundDrawables(null, null, img_off, null);
    }

    /**
     * j selects the day: 0 today, -1 the day before, 1 the day after, and 8 keeps the day and
     * changes only the page. pagesize is 1, so each page holds one record and the page bar steps
     * through the day's records one at a time.
     */
    private void queryDataDetail(int j) {
        String newUrl = "&action=queryDeviceDataOneDayPaging&i18n=%s&pn=%s&devcode=%s&devaddr=%s&sn=%s&date=%s&page=%s&pagesize=%s";
        String currentTime = getTime2(j);
        // getTime2(8) leaves calendar2 alone, and the day is then read back from the text view so
        // that it stays the same as the one on screen.
        if (j == 8) { // 如果切换到上一页，下一页，日期不变
            currentTime = time.getText().toString().trim();
        }
        time.setText(currentTime);

        String encodeTime = currentTime;
        try {
            encodeTime = URLEncoder.encode(currentTime, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The arguments follow the placeholder order: language, pn, devcode, devaddr, sn, date,
        // page (progress), pagesize (1).
        newUrl = Misc.printf2Str(newUrl, Utils.getLanguage(context), devicepn, devicecode, deviceaddr, devicesn, encodeTime, progress, 1);
        // Stored before the request so the handler can route the reply to setDeviceDataDetail.
        queryDataDetailUrl = Utils.ownervenderfomaturl(context, newUrl);
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryDataDetailUrl, false,
                "电站数据加载中...");
    }
    private String queryDataDetailUrl = "";

    /**
     * Sends the same one-record query for today as queryDataDetail(0), but stores the URL in
     * getParamsUrl, so the reply fills the header readings instead of the list.
     */
    private void getParams_2() {
        String newUrl = "&action=queryDeviceDataOneDayPaging&i18n=%s&pn=%s&devcode=%s&devaddr=%s&sn=%s&date=%s&page=%s&pagesize=%s";
        String currentTime = getTime2(0);
        String encodeTime = currentTime;
        try {
            encodeTime = URLEncoder.encode(currentTime, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        newUrl = Misc.printf2Str(newUrl, Utils.getLanguage(context), devicepn, devicecode, deviceaddr, devicesn, encodeTime, progress, 1);
        getParamsUrl = Utils.ownervenderfomaturl(context, newUrl);
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, getParamsUrl, false,
                "电站数据加载中...");
    }
    private String getParamsUrl = "";

    /**
     * Each branch matches msg.what against the hashCode of one stored URL, tested in the order
     * written, and the dismiss call at the end closes the dialog after every message, including
     * branches that do not close it themselves.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Reads the first record's field array: its last element feeds the W/m² view, element
            // 2 the m/s view, and elements 5 and 6 the two ℃ views.
            if (msg.what == getParamsUrl.hashCode()) {
                try {
                    JSONObject strshuju = new JSONObject(msg.obj.toString());
                    if (strshuju.optString("desc").equals("ERR_NONE")) {
                        JSONObject dat = strshuju.optJSONObject("dat");
                        JSONArray row = dat.optJSONArray("row");
                        JSONObject jsonObject = row.getJSONObject(0);
                        JSONArray field = jsonObject.optJSONArray("field");
                        String temp = field.getString(field.length() - 1);
                        // An empty value becomes "0.0" so that parseFloat does not throw.
                        if (TextUtils.isEmpty(temp)) temp = "0.0";
                        float radiation = Float.parseFloat(temp);
                        pinpai_tv.setText(Utils.decimalDeal(field.getString(2)) + "m/s");
                        // Passing through float changes the text, so "12" reaches decimalDeal as
                        // "12.0".
                        xinghaotv.setText(Utils.decimalDeal(radiation + "") + "W/m²");
                        huangjintv.setText(Utils.decimalDeal(field.getString(5)) + "℃");
                        beibantv.setText(Utils.decimalDeal(field.getString(6)) + "℃");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == getjianceyi.hashCode()) {
                try {
                    JSONObject strshuju = new JSONObject(msg.obj.toString());
                    if (strshuju.optString("desc").equals("ERR_NONE")) {
                        JSONObject dat = strshuju.optJSONObject("dat");
                        // Reads the keys wind_speed, radiation, temp and btemp of the parameter
                        // object, the four values asked for in getJianCeYiData.
                        JSONObject jsonObject = dat.optJSONObject("parameter");
                        pinpai_tv.setText(Utils.decimalDeal(jsonObject.optString("wind_speed")) + "m/s");
                        String temp = jsonObject.optString("radiation");
                        if (TextUtils.isEmpty(temp)) temp = "0.0";
                        float radiation = Float.parseFloat(temp);
                        xinghaotv.setText(Utils.decimalDeal(radiation + "") + "W/m²");
                        huangjintv.setText(Utils.decimalDeal(jsonObject.optString("temp")) + "℃");
                        beibantv.setText(Utils.decimalDeal(jsonObject.optString("btemp")) + "℃");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == eddeviceurl.hashCode()) {    // 编辑设备名字
                try {
                    JSONObject strshuju = new JSONObject(msg.obj.toString());
                    if (strshuju.optString("desc").equals("ERR_NONE")) {
                        // On success the editor is swapped back for the name label, which now
                        // shows the typed text.
                        nibainqinametv.setVisibility(View.VISIBLE);
                        nibainqinametv.setText(name_edt.getText().toString());
                        name_edt.setVisibility(View.GONE);
                        iv_setting.setVisibility(View.VISIBLE);
                        sure_tv.setVisibility(View.GONE);
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, strshuju));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == deleturl.hashCode()) {   // 删除设备
                try {
                    JSONObject strshuju = new JSONObject(msg.obj.toString());
                    if (strshuju.optString("desc").equals("ERR_NONE")) {
                        // Success only shows a toast; the activity stays open on the device.
                        CustomToast.longToast(context,
                                R.string.account_enable_disable_ok);
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(
                                context, strshuju));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == queryDataDetailUrl.hashCode()) {
                setDeviceDataDetail(msg);
            } else if (msg.what == queryParamListUrl.hashCode()) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    // Rebuilds paramList from the dat array: e1 is the shown name, e0 the field
                    // sent in chart queries and e3 the unit used on the chart.
                    if (json.optString("desc").equals("ERR_NONE")) {
                        JSONArray row = json.optJSONArray("dat");
                        paramList.clear();
                        for (int j = 0; j < row.length(); j++) {
                            Popbean popbean = new Popbean();
                            popbean.setName(row.optJSONObject(j).optString("e1"));
                            popbean.setIndex(row.optJSONObject(j).optString("e0"));
                            popbean.setUnit(row.optJSONObject(j).optString("e3"));
                            paramList.add(popbean);
                        }
                        // The first item is shown as selected while paramIndex keeps its value. An
                        // empty array makes optJSONObject(0) return null, so the call throws into
                        // the catch and no chart request is sent.
                        spinnerView.setText(row.optJSONObject(0).optString("e1"));
                        // 请求图表数据
                        queryDeviceDataByFilter(0);
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, json));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }
            } else if (msg.what == queryDeviceDataByFilterUrl.hashCode()) { // 曲线图
                try {
                    // The lists are cleared first, so a reply with an error desc redraws an empty
                    // chart.
                    x.clear();
                    y.clear();
                    JSONObject strshuju = new JSONObject(msg.obj.toString());
                    if (strshuju.optString("desc").equals("ERR_NONE")) {
                        L.e("Data", strshuju.optJSONArray("dat").toString());
                        for (int j = 0; j < strshuju.optJSONArray("dat").length(); j++) {
                            JSONObject jsonObject = strshuju.optJSONArray("dat").optJSONObject(j);
                            // val is parsed as a float, and the key timestamp is cut down to HH:mm
                            // for the x label.
                            float val = Float.valueOf(jsonObject.optString("val"));
                            String time = Utils.getFormatDate(jsonObject.optString("key"), "yyyy-MM-dd HH:mm:ss", "HH:mm");
                            x.add(time);
                            y.add(Float.valueOf(val));
                        }
                    }
                    // Runs even when desc is not ERR_NONE, redrawing with whatever the lists hold
                    // and the selected parameter's unit.
                    chartlin.initview(x, y, "",paramList.get(paramIndex).getUnit());
                    chartlin.setDrawFilled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }
            }
            Utils.dimissDialogSilently(dialog);
        }
    };

    /**
     * 0 resets calendar to now, -1 and 1 shift it by one day, and any other value leaves it
     * unchanged; the result is written to timetv and returned as yyyy-MM-dd.
     */
    private String getTime(int j) {
        if (j == 0) {
            calendar = Calendar.getInstance();
        } else if (j == -1) {
            calendar.add(Calendar.DATE, -1);
        } else if (j == 1) {
            calendar.add(Calendar.DATE, 1);
        }
        String currentTime = Utils.DateFormat("yyyy-MM-dd", calendar.getTime());
        timetv.setText(currentTime);
        return currentTime;
    }

    /**
     * Same rules as getTime but for calendar2 and the time view, so code 8 falls through with the
     * day unchanged.
     */
    private String getTime2(int j) {
        if (j == 0) {
            calendar2 = Calendar.getInstance();
        } else if (j == -1) {
            calendar2.add(Calendar.DATE, -1);
        } else if (j == 1) {
            calendar2.add(Calendar.DATE, 1);
        }
        String currentTime = Utils.DateFormat("yyyy-MM-dd", calendar2.getTime());
        time.setText(currentTime);
        return currentTime;
    }

    /**
     * 设置运行数据
     * @param msg message
     */
    private void setDeviceDataDetail(Message msg) {
        try {
            JSONObject strshuju = new JSONObject(msg.obj.toString());
            // The list is emptied and refreshed before parsing, so a failed or broken reply never
            // leaves the previous record on screen.
            simpleshuju.clear();
            adapter.notifyDataSetChanged();
            if (strshuju.optString("desc").equals("ERR_NONE")) {
                lv.setVisibility(View.VISIBLE);
                tips.setVisibility(View.GONE);
                JSONObject dat = strshuju.optJSONObject("dat");
                // totals drives both the page text and the SeekBar max below.
                totals = dat.optInt("total");

                JSONArray title = dat.optJSONArray("title");
                JSONArray row = dat.optJSONArray("row");
                JSONArray field = row.getJSONObject(0).optJSONArray("field");

                seekBar.setProgress(progress);
                progressText.setText(progress + 1 + "/" + totals);
                seekBar.setMax(totals);
                for (int j = 1; j < title.length(); j++) {

                    JSONObject jsonObject = title.getJSONObject(j);

                    Databean data = new Databean();
                    boolean isEnergy = false;
                    int unitType = 0;
                    // kWh selects conversion type 1 and kW type 0; both send the raw field value
                    // through Utils.unitConversion.
                    if ("kWh".equals(jsonObject.optString("unit"))) {
                        isEnergy = true;
                        unitType = 1;
                    }
                    if ("kW".equals(jsonObject.optString("unit"))) {
                        isEnergy = true;
                        unitType = 0;
                    }

                    String unit = jsonObject.optString("unit");
                    if (isEnergy) {
                        String[] units = Utils.unitConversion(field.optString(j), unitType);
                        // Only the unit label comes from the conversion (units[1]); the row value
                        // set below is still the raw field string.
                        data.setTitle(jsonObject.optString("title") + "(" + units[1] + ")");
                    } else {
                        if (!TextUtils.isEmpty(unit)) {
                            data.setTitle(jsonObject.optString("title") + "(" + unit + ")");
                        } else {
                            data.setTitle(jsonObject.optString("title"));
                        }
                    }

                    data.setMessage(field.getString(j));
                    simpleshuju.add(data);
                }
                adapter.notifyDataSetChanged();
            } else {
                // With an error reply the page bar is emptied, the page text cleared and the tips
                // view shown in place of the list.
                seekBar.setMax(0);
                progressText.setText("");
                lv.setVisibility(View.GONE);
                tips.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.dimissDialogSilently(dialog);
        }

    }

    /**
     * Shows a drop-down settings menu under the clicked view. Its four entries open the alias
     * editor for a result, confirm and send a delete, and start DatatiaoshiAct or DeviceCtrlAct
     * with the device identity joined by "%".
     */
    private void showPopupWindow(View view) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.setting_lay, null);
        // The last argument makes the popup focusable, so it takes focus while it is open.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout xiugaimingzi_lay = (LinearLayout) contentView.findViewById(R.id.xiugaimingzi_lay);
        LinearLayout delet_lay = (LinearLayout) contentView.findViewById(R.id.delet_lay);
        LinearLayout shujutiaoshi_lay = (LinearLayout) contentView.findViewById(R.id.shujutiaoshi_lay);
        LinearLayout shujukongzhi_lay = (LinearLayout) contentView.findViewById(R.id.shujukongzhi_lay);

        xiugaimingzi_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                Intent intent =new Intent(JianceyiAct.this, EditDeviceAliasAct.class);
                // The editor gets the current shown name plus the four identity values it needs to
                // save the alias.
                intent.putExtra(EditDeviceAliasAct.EXTRA_VALUE, nibainqinametv.getText().toString());
                intent.putExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_PN", devicepn);
                intent.putExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_DEVICE_CODE", devicecode);
                intent.putExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_DEVICE_ADDR", deviceaddr);
                intent.putExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_DEVICE_SN", devicesn);

                // The new alias comes back through onActivityResult under REQUEST_CODE_EDIT_ALIAS.
                startActivityForResult(intent, REQUEST_CODE_EDIT_ALIAS);
            }
        });

        delet_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                // A separate confirm dialog: confirm closes it and sends the delete request,
                // cancel only closes it, and a touch outside also closes it.
                final Dialog dialog1;
                dialog1 = new Dialog(context);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
                dialog1.setCanceledOnTouchOutside(true);
                View contentView = View.inflate(context,
                        R.layout.makesure, null);
                Button surebtn = (Button) contentView
                        .findViewById(R.id.surebtn);
                Button cancelbtn = (Button) contentView
                        .findViewById(R.id.cancelbtn);

                surebtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Utils.dimissDialogSilently(dialog1);
                        deletdeice();
                    }
                });
                cancelbtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utils.dimissDialogSilently(dialog1);
                    }
                });
                dialog1.setContentView(contentView);
                dialog1.show();
            }
        });

        shujutiaoshi_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                // The message is pn%addr%sn of this device; it carries no device code.
                String sendmsg = devicepn + "%"
                        + deviceaddr + "%"
                        + devicesn;
                Bundle bundle = new Bundle();
                bundle.putString("message", sendmsg);
                Intent intent = new Intent(context, DatatiaoshiAct.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        shujukongzhi_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                // The control screen gets four "%"-joined parts: pn, code, addr and sn.
                String sendmsg = devicepn + "%"
                        + devicecode + "%"
                        + deviceaddr + "%"
                        + devicesn;
                Intent intent = new Intent(context, DeviceCtrlAct.class);
                intent.putExtra("com.calmeto.smartclient.activitys.DeviceCtrlAct.EXTRA_CTRL_PARAMS", sendmsg);
                startActivity(intent);
            }
        });

        popupWindow.setTouchable(true);
        Drawable drawable = getResources().getDrawable(R.drawable.set_bg);
        popupWindow.setBackgroundDrawable(drawable);
        // Returning false lets every touch reach the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        Drawable dw = getResources().getDrawable(R.drawable.set_bg);
        popupWindow.setBackgroundDrawable(dw);
        // Anchored below the settings layout that was clicked.
        popupWindow.showAsDropDown(view);

    }

    // 编辑设备名字
    private void EdDevicename() {
        // The typed name is URL-encoded; if encoding fails the raw text is sent as it is.
        String cs = name_edt.getText().toString();
        try {
            cs = URLEncoder.encode(cs, "UTF-8");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String newUrl = "&action=editDeviceInfo&pn=%s&devcode=%s&devaddr=%s&sn=%s&alias=%s";
        newUrl = Misc.printf2Str(newUrl, devicepn,devicecode,deviceaddr,devicesn, cs);
        // Stored before the request so the handler can match the reply and update the label.
        eddeviceurl = Utils.ownervenderfomaturl(context, newUrl);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, eddeviceurl, false,
                "数据加载中...");
    }
    String eddeviceurl = "";

    // 删除设备
    private void deletdeice() {
        // The handler's deleturl branch only shows a toast with the result.
        String newUrl = "&action=delDeviceFromPlant&pn=%s&devcode=%s&devaddr=%s&sn=%s";
        newUrl = Misc.printf2Str(newUrl, devicepn,devicecode,deviceaddr, devicesn);
        deleturl = Utils.ownervenderfomaturl(context, newUrl);

        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, deleturl, false,
                "数据加载中...");
    }
    String deleturl = "";

    private void getJianCeYiData() {
        // Asks for the four key values by name; the handler's getjianceyi branch reads them from
        // dat.parameter.
        String newUrl = "&action=webQueryDeviceKeyParameter&pn=%s&devcode=%s&devaddr=%s&sn=%s"
                + "&parameter=WIND_SPEED,TEMP,RADIATION,BTEMP";
        newUrl = Misc.printf2Str(newUrl, devicepn,devicecode,deviceaddr,devicesn);
        getjianceyi = Utils.ownervenderfomaturl(context, newUrl);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, getjianceyi, false,
                "电站数据加载中...");
    }
    String getjianceyi = "";

    String collectorDeviceMapurl = "";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT_ALIAS && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            String alias = data.getStringExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_ALIAS");
            if (alias == null) {
                alias = "";
            }
            nibainqinametv.setText(alias);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Pages run from 0 to max - 1, so a drag to the very end is pulled back by one. For example,
     * with total 5 a drop at 5 gives progress 4 and "5/5". A drop on an empty bar (max 0) sends no
     * request.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progress = seekBar.getProgress();
        if (progress == seekBar.getMax()) {
            progress = progress - 1;
        }
        L.e("进度》》》》》》  " + (progress + 1) + "/" + totals);
        progressText.setText(progress + 1 + "/" + totals);

        // A stop at a valid page asks for that page with code 8, keeping the shown day.
        if (progress >= 0) {
            queryDataDetail(8);
        }
    }
}
