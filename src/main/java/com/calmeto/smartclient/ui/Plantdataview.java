/*
 * Shows one plant's live and historical figures: a frequency dial, current and nominal power, the
 * total and income for the chosen period, and either a day curve on a line chart or month, year
 * and all-years bars, in power or water mode. initview binds the views, wires the listeners,
 * schedules a five-minute refresh and calls dataInit, which sends the frequency, plant-info, chart
 * and energy requests. Replies come back on handler, or on handler3 for current output power.
 * handler routes each reply by comparing msg.what with the hashCode of the URL last stored in the
 * matching request field. The tab lives in index, dateType and dateTypeIndex, and the shown period
 * lives in the shared calendar: getTime resets or steps the calendar before each chart request and
 * getDataEnergy reads it afterwards, so chart calls come before energy calls.
 */
package com.calmeto.smartclient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.activitys.PlantInformationAct;
import com.calmeto.smartclient.bean.BarChartDataBean;
import com.calmeto.smartclient.bean.HighlightCR;
import com.calmeto.smartclient.bean.Kv;
import com.calmeto.smartclient.bean.ShareMsgBean;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.custom.SharePopupwindow;
import com.calmeto.smartclient.utils.AppUtil;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.ShareUtils;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.ThreadManager;
import com.calmeto.smartclient.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs a Context from initview before dataInit does anything, and an Activity from initpar before
 * a reused share popup can dim the screen. id and plantName are static, so all instances share the
 * plant id set by the last initview.
 */
public class Plantdataview extends LinearLayout {

    private Context context;
    private MLineChart plantline;
    private PlantBarChartLayout plantbar;
    /**
     * xlist and ylist hold the day curve's HH:mm labels and values. They are handed to the line
     * chart at setup and refilled by each day reply.
     */
    private List<String> xlist = new ArrayList<>();
    private List<Float> ylist = new ArrayList<>();
    /**
     * Bar data per tab, picked in setChartData: mounthdata for the month tab, yeardata for the
     * year tab and totaldata for the all-years tab.
     */
    private List<Kv> mounthdata = new ArrayList<>();
    private List<Kv> yeardata = new ArrayList<>();
    private List<Kv> totaldata = new ArrayList<>();
    /**
     * Tab now shown, one of the DATE_TYPE constants. Only setButtonBackground sets it; the request
     * builders and reply handlers read it.
     */
    private int index = 0;
    private Button daybtn, mounthbtn, yearbtn, totalbtn;
    private ImageView left, right, rightview, moneyPic;
    private TextView tv, tv1, top_plantname, daysum, dayshouyi, hztv;
    private TextView timetv;
    private static final int DATE_TYPE_DAY = 0;
    private static final int DATE_TYPE_MOUNTH = 1;
    private static final int DATE_TYPE_YEAR = 2;
    private static final int DATE_TYPE_HISTORY = 3;
    /**
     * 0  当天发电量
     * 1  当月每天发电量
     * 2  一年中每个月的发电量
     * 3  所有年每年的发电量
     */
    private Calendar calendar = null;
    String getpowerurl;
    private ImageButton topleftview;
    private RelativeLayout leftview;
    private RelativeLayout rightviews;
    // 每天数据 mounthdata 每月数据 yeardata 每年数据 totaldata
    private Activity activity;  //由 initpar 传入
    private DashboardView dashboardView;
    public static String id = "";
    public static String plantName;   //电站名字
    private String val = "0";

    /**
     * Income per energy unit used by updateEneryLabel. It starts at 1.2, is replaced by a
     * non-empty initview argument, and is then replaced by unitProfit from the plant-info reply.
     */
    private String moneyty = "1.2";
    private String name = "";

    private ShareMsgBean shareBean;
    private String shareUrl = null;
    private String lunit = "";
    private String punit = "";
    /**
     * Nominal power as a string. It is set from the plant-info reply before handler3 divides the
     * current output by it.
     */
    String edpower = "0";
    private TextView edpower_tv, kwh_title, water_title;
    String power = "0";
    private TextView simplepower_tv;
    private TextView unitSimplePower, unitDaysum, unitEdpower;
    /**
     * Date pattern per tab index for the period label. The all-years entry has no pattern because
     * the label is hidden on that tab.
     */
    private String[] dateFormat = new String[]{"yyyy-MM-dd", "yyyy-MM", "yyyy", ""};
    /**
     * Tab last picked with the day, month, year or total button; dataInit and the mode titles
     * apply it again through setButtonBackground.
     */
    private int dateTypeIndex = 0;
    private List<TextView> btnList = null;
    /**
     * These three arrays are indexed by tab (day, month, year, total) and give the total's title
     * in power mode, its income label, and the total's title in water mode.
     */
    private int[] powerText = new int[]{R.string.dayfdl, R.string.mounthfdl, R.string.yearfdl, R.string.leijifdl};
    private int[] moneySymbolList = new int[]{R.string.daysy_symbol, R.string.mounthsy_symbol, R.string.yearsy_symbol, R.string.leijisy_symbol};
    private int[] waterText = new int[]{R.string.dsimplewater, R.string.dmonthwater, R.string.dyearwater, R.string.leijiallwater};

    @SuppressLint("HandlerLeak")
    Handler handler3 = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                JSONObject result = new JSONObject(msg.obj.toString());
                String err = result.optString("desc");
                if (err.equals("ERR_NONE")) {
                    JSONObject dat = result.optJSONObject("dat");
                    String outputPower = dat.optString("outputPower");
                    outputPower = Utils.decimalDeal(outputPower);
                    simplepower_tv.setText(outputPower);
                    // Ratio of current output to nominal power, capped at 1. An output of 3
                    // against a nominal 5 gives 0.6; an output of 6 gives 1.2, which is capped to
                    // 1. A parse failure jumps to the catch and leaves the old ratio.
                    countRatio = Float.parseFloat(outputPower) / Float.parseFloat(edpower);
                    if (countRatio >= 1) {
                        countRatio = 1;

                    }
                    L.e("\u5f53\u524d\u529f\u7387\u300b\u300bhandler3\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b" + countRatio + "-----:" + edpower);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sits after the try, so the progress dialog is dismissed whether or not the reply
            // parsed.
            Utils.dimissDialogSilently(dialog);
        }
    };
    String getinfoplanturl = "";
    /**
     * Current output over nominal power, kept at or below 1 by handler3.
     */
    private float countRatio = 0;

    public Plantdataview(Context context) {
        super(context);
        setContentView();
    }

    public Plantdataview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentView();
    }

    /**
     * Inflates the datamain layout into this view. Both constructors do only this, so child views
     * are looked up later in initview.
     */
    void setContentView() {
        inflate(getContext(), R.layout.datamain, this);
    }

    /**
     * Only the Activity is stored; showShareDialog uses it to dim the screen when the share popup
     * opens again.
     */
    public void initpar(Context context, Activity ac) {

        activity = ac;
    }


    /**
     * Timed refresh: reloads everything through dataInit, then drops the cached share URL so the
     * next share fetches fresh figures.
     */
    Runnable runnable = () -> {
        try {
            L.e("\u7535\u7ad9\u6570\u636e\u9875\u5b9a\u65f6\u5237\u65b0\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b");
            dataInit();
            shareUrl = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * True while the water title is selected. It decides the request actions, the chart units and
     * how replies are parsed.
     */
    private boolean iswater;

    /**
     * Progress dialog shared by all requests. It is shown before most requests and dismissed in
     * the reply paths.
     */
    CustomProgressDialog dialog;

    /**
     * Sets the view up for one plant and must run before dataInit, because it sets context. It
     * clears every chart list, binds the views, shows today's date, starts on the day tab with the
     * line chart, wires the listeners, schedules one refresh after 300000 ms and loads data at
     * once.
     */
    public void initview(String idstring, String capStr, String moneystring, String name, Context context1) {
        context = context1;
        id = idstring;
        if (!TextUtils.isEmpty(moneystring)) {
            moneyty = moneystring;
        }
        xlist.clear();
        ylist.clear();
        mounthdata.clear();
        yeardata.clear();
        totaldata.clear();
        this.name = name;
        water_title = findViewById(R.id.water_title);
        dashboardView = findViewById(R.id.dashboard_view_2);
        List<HighlightCR> highlightCRList = new ArrayList<>();
        highlightCRList.add(new HighlightCR(170, 70, getResources().getColor(R.color.zc_color)));
        highlightCRList.add(new HighlightCR(240, 70, getResources().getColor(R.color.zc_color)));
        highlightCRList.add(new HighlightCR(310, 60, getResources().getColor(R.color.zc_color)));
        dashboardView.setStripeHighlightColorAndRange(highlightCRList);
        kwh_title = findViewById(R.id.kwh_title);

        leftview = findViewById(R.id.laftview);
        rightviews = findViewById(R.id.rightviews);
        topleftview = findViewById(R.id.ib_back);
        rightview = findViewById(R.id.xiugai);
        top_plantname = findViewById(R.id.top_plantname);
        moneyPic = (ImageView) findViewById(R.id.iv1);


        hztv = findViewById(R.id.hztv);
        calendar = Calendar.getInstance();

        simplepower_tv = findViewById(R.id.simplepower_tv);
        unitSimplePower = findViewById(R.id.unit_simplepower);
        unitEdpower = (TextView) findViewById(R.id.unit_edpower);
        edpower_tv = findViewById(R.id.edpower_tv);
        daysum = (TextView) findViewById(R.id.daysum);
        tv = (TextView) findViewById(R.id.tv);
        unitDaysum = findViewById(R.id.unit_daysum);
        tv1 = (TextView) findViewById(R.id.tv1);
        dayshouyi = (TextView) findViewById(R.id.dayshouyi);

        timetv = (TextView) findViewById(R.id.timetv);
        // Today's date in yyyy-MM-dd is the first period label for the day tab.
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
        String dateStringday = formatter1.format(new Date(System.currentTimeMillis()));

        left = (ImageView) findViewById(R.id.left);
        top_plantname.setText(name);
        String unitString = Utils.getMoneySymbol(context1, R.string.daysy_symbol);
        L.e("收益单位:" + unitString);
        tv1.setText(unitString);
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.drawable.frame);
        rightview.setVisibility(View.VISIBLE);

        index = DATE_TYPE_DAY;
        if (!TextUtils.isEmpty(dateStringday)) {
            timetv.setText(dateStringday);
        }
        right = (ImageView) findViewById(R.id.right);
        plantline = findViewById(R.id.chartlin);
        plantbar = findViewById(R.id.chartbar);
        plantline.setVisibility(VISIBLE);
        plantline.initview(xlist, ylist, "", "m³/h");
        plantline.setDrawFilled(true);
        plantbar.setVisibility(INVISIBLE);
        plantbar.initView(mounthdata, false, false, "m³");
        daybtn = findViewById(R.id.daybtn);
        mounthbtn = findViewById(R.id.mounthbtn);
        yearbtn = findViewById(R.id.yearbtn);
        totalbtn = findViewById(R.id.totalbtn);
        btnList = new ArrayList<>();
        btnList.add(daybtn);
        btnList.add(mounthbtn);
        btnList.add(yearbtn);
        btnList.add(totalbtn);
        clickListenerImpl();
        handler3.postDelayed(runnable, 300000L);
        dataInit();

    }

    /**
     * Empties the day curve and month bar lists and reloads both charts empty, so no old figures
     * remain while new ones load. The units follow the current mode: m³/h and m³ for water, kW and
     * kWh for power. yeardata and totaldata are left alone; setChartData clears them when a
     * successful reply arrives.
     */
    private void cleanbardata() {
        xlist.clear();
        ylist.clear();
        mounthdata.clear();
        if (iswater) {
            plantline.initview(xlist, ylist, "", "m³/h");
            plantbar.initView(mounthdata, false, false, "m³");
        } else {
            plantline.initview(xlist, ylist, "", "kW");
            plantbar.initView(mounthdata, false, false, "kWh");
        }
    }

    /**
     * Sends every data request for the current plant: frequency, plant info (whose reply then
     * requests current output power), the chart for the current period reset to now, and that
     * period's total. Then it restyles the selected tab. It returns at once while context is still
     * null, which is the case before initview.
     */
    public void dataInit() {
        if (context == null) {
            return;
        }
        try {
            QueryPlantFrequencyWp();
            getPlantInfo();
            getChartData(0);
            getDataEnergy();
            // Runs after the requests and resets the calendar and period label to now again.
            // getChartData(0) above has already reset the calendar, so the two agree.
            setButtonBackground(dateTypeIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passing null to setMoneySymbol makes it fall back to the currency saved under CURRENCY.
     */
    public void setPlantMsg(String plantName) {
        top_plantname.setText(plantName);
        setMoneySymbol(null);
    }

    /**
     * Wires all click handlers. Each tab or period change sends the chart request first and the
     * energy request second, because getChartData moves the shared calendar that getDataEnergy
     * then reads.
     */
    private void clickListenerImpl() {

        kwh_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // iswater is cleared before cleanbardata, so the emptied charts get the kW and kWh
                // units.
                iswater = false;
                cleanbardata();
                kwh_title.setTextColor(getResources().getColor(R.color.green));
                water_title.setTextColor(getResources().getColor(R.color.black));
                if (dateTypeIndex == DATE_TYPE_DAY) {
                    // On the day tab the day button's own click path is reused, which resets the
                    // date to today and restyles the buttons. Other tabs relabel the total for the
                    // unit and reload the current period with getChartData(0).
                    daybtn.callOnClick();
                } else {
                    setButtonBackground(dateTypeIndex);
                    getChartData(0);
                    getDataEnergy();
                }
            }
        });

        // Switches to water mode. On non-day tabs, setButtonBackground then sets the water title
        // and the m³ unit label before the Wp actions are requested.
        water_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanbardata();
                iswater = true;
                water_title.setTextColor(getResources().getColor(R.color.green));
                kwh_title.setTextColor(getResources().getColor(R.color.black));

                if (dateTypeIndex == DATE_TYPE_DAY) {
                    daybtn.callOnClick();
                } else {
                    setButtonBackground(dateTypeIndex);
                    getChartData(0);
                    getDataEnergy();
                }
            }
        });

        // Previous period: getChartData(-1) steps the calendar back one day, month or year, then
        // the total for that period is requested. Paging is off on the all-years tab.
        leftview.setOnClickListener(v -> {
                    if (index == DATE_TYPE_HISTORY) {
                        return;
                    }
                    getChartData(-1);
                    getDataEnergy();
                }
        );

        // Next period. It stops on the all-years tab and whenever Utils.isToday returns true for
        // the shown label and tab.
        rightviews.setOnClickListener(v -> {
                    if (index == DATE_TYPE_HISTORY) {
                        return;
                    }
                    String datastr = timetv.getText().toString().trim();
                    if (Utils.isToday(datastr, index)) {
                        return;
                    }
                    getChartData(1);
                    getDataEnergy();
                }
        );

        //右上角分享
        rightview.setOnClickListener(v -> {

                    // A plant flagged with the string true under isDemoPlant gets a no-permission
                    // toast and is not shared.
                    String isDemoStr = SharedPreferencesUtils.get(context, "isDemoPlant");
                    if (!TextUtils.isEmpty(isDemoStr) && Boolean.parseBoolean(isDemoStr)) {
                        CustomToast.longToast(context, R.string.update_pwd_no_permision_tips);
                        return;
                    }
                    // The share URL is cached. The first tap fetches plant details, and the reply
                    // builds the URL and opens the share. Later taps reuse the URL until the timed
                    // refresh clears it.
                    if (shareUrl == null) {
                        getShareData();
                    } else {
                        ShareUtils.startShare(context, shareUrl);
                    }
                }
        );

        //左上角返回
        topleftview.setOnClickListener(v -> {
                    // Back is sent as a broadcast with action ACTION and a message extra; this
                    // view closes nothing itself.
                    Intent intent1 = new Intent("ACTION");
                    intent1.putExtra("message", "message");
                    context.sendBroadcast(intent1);
                }
        );

        // Each tab button stores the tab, restyles and resets to now through setButtonBackground,
        // then loads that tab's chart and total for the current period.
        daybtn.setOnClickListener(v -> {
            dateTypeIndex = DATE_TYPE_DAY;
            setButtonBackground(dateTypeIndex);
            getChartData(0);
            getDataEnergy();
        });

        mounthbtn.setOnClickListener(v -> {
            dateTypeIndex = DATE_TYPE_MOUNTH;
            setButtonBackground(dateTypeIndex);
            getChartData(0);
            getDataEnergy();
        });
        yearbtn.setOnClickListener(v -> {
            dateTypeIndex = DATE_TYPE_YEAR;
            setButtonBackground(dateTypeIndex);
            getChartData(0);
            getDataEnergy();
        });
        totalbtn.setOnClickListener(v -> {
            dateTypeIndex = DATE_TYPE_HISTORY;
            setButtonBackground(dateTypeIndex);
            getChartData(0);
            getDataEnergy();
        });

    }

    /**
     * Applies a tab. It sets dateType and index, resets the calendar to now and shows the period
     * label for day, month and year, and hides the label for all years. It also sets the total's
     * title by mode, swaps the charts, highlights the chosen button and sets the income label. The
     * parameter is a tab index, not a plant id; a value outside 0 to 3 throws on the array lookups
     * and is caught.
     */
    private void setButtonBackground(int id) {
        try {
            // dateTypeList holds 0 to 3 at the same positions, so dateType always equals the tab
            // index. getTime reads dateType, while the request builders read index.
            dateType = dateTypeList[id];
            index = id;
            if (index < DATE_TYPE_HISTORY) {
                calendar = Calendar.getInstance();
                timetv.setVisibility(View.VISIBLE);
                String timeStr = Utils.DateFormat(dateFormat[id], calendar.getTime());
                timetv.setText(timeStr);
            }
            if (id == DATE_TYPE_HISTORY) {
                timetv.setVisibility(View.INVISIBLE);
            }
            if (iswater) {
                tv.setText(waterText[id]);
                unitDaysum.setText("(m³)");
            } else {
                tv.setText(powerText[id]);
            }
            switchChart(id);
            // Every button is first reset to no background and green text; then only the selected
            // one gets the skin background and white text.
            for (int i = 0; i < btnList.size(); i++) {
                TextView button = btnList.get(i);
                button.setBackgroundDrawable(null);
                button.setTextColor(getResources().getColor(R.color.green));
            }

            TextView button = btnList.get(id);
            button.setBackgroundResource(Utils.getSkinData(context));
            button.setTextColor(getResources().getColor(R.color.white));

            String valueStr = Utils.getMoneySymbol(context, moneySymbolList[id]);
            tv1.setText(valueStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The day tab uses the line chart; every other tab uses the bar chart.
     */
    private void switchChart(int index) {
        if (index == DATE_TYPE_DAY) {
            plantbar.setVisibility(INVISIBLE);
            plantline.setVisibility(VISIBLE);
        } else {
            plantline.setVisibility(INVISIBLE);
            plantbar.setVisibility(VISIBLE);
        }
    }

    /**
     * Requests the plant's current output power; the reply goes to handler3. handler3 divides by
     * edpower, so this is called from the plant-info reply after edpower is set.
     */
    public void gettodaypower() {
        Utils.showDialogSilently(dialog);
        String url = Misc.printf2Str("&action=queryPlantActiveOuputPowerCurrent&plantid=%s", id);
        getpowerurl = Utils.ownervenderfomaturl(context, url);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler3, getpowerurl, true, "数据加载中...");
    }

    /**
     * Its reply sets the plant name, nominal power, unit profit and currency, and then chains
     * gettodaypower.
     */
    public void getPlantInfo() {
        String url = Misc.printf2Str("&action=queryPlantInfo&plantid=%s", id);
        getinfoplanturl = Utils.ownervenderfomaturl(context, url);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, getinfoplanturl, false, "数据加载中...");
    }

    /**
     * Schedules one refresh after five minutes on handler3. Each call adds another pending run, so
     * pair it with removeCallBack.
     */
    public void startRefresh() {
        try {
            if (handler != null && runnable != null) {
                L.e("refresh start");
                handler3.postDelayed(runnable, 300000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels every pending refresh run on handler3.
     */
    public void removeCallBack() {
        try {
            if (handler != null && runnable != null) {
                L.e("refresh stop");
                handler3.removeCallbacks(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the day curve for the date from getTime(flag): the output power action in power
     * mode, or the water action with precision 5 in water mode. Both use querybyday as the reply
     * key. With flag 1 it returns before moving the calendar when Utils.isToday is true for the
     * label.
     */
    private void queryPowerbyDay(int flag) {
        if (!iswater) {
            String datastr = timetv.getText().toString().trim();
            if (flag == 1) {
                if (Utils.isToday(datastr)) {
                    return;
                }
            }
            String time = getTime(flag);
            String url = Misc.printf2Str("&action=queryPlantActiveOuputPowerOneDay&plantid=%s&date=%s", id, time);
            querybyday = Utils.ownervenderfomaturl(getContext(), url);
            Utils.showDialogSilently(dialog);
            NetWorkUtil.getInstance().startMultiHttpRequestWithParams(getContext(), handler, querybyday, true, "");
        } else {
            String datastr = timetv.getText().toString().trim();
            if (flag == 1) {
                if (Utils.isToday(datastr)) {
                    return;
                }
            }
            String time = getTime(flag);
            String url = Misc.printf2Str("&action=queryPlantPowerDayWp&precision=5&plantid=%s&date=%s", id, time);
            querybyday = Utils.ownervenderfomaturl(getContext(), url);
            Utils.showDialogSilently(dialog);
            NetWorkUtil.getInstance().startMultiHttpRequestWithParams(getContext(), handler, querybyday, true, "");
        }

    }

    /**
     * Loads chart data for the current tab. The day tab goes through queryPowerbyDay. Month and
     * year send the period from getTime(flag), and all years sends no date. Power mode uses the
     * Energy actions, water mode the Wp actions, and the reply is matched through getChartDataUrl.
     */
    private void getChartData(int flag) {
        if (!iswater) {
            if (index == DATE_TYPE_DAY) {
                queryPowerbyDay(flag);
                return;
            }
            Utils.showDialogSilently(dialog);
            String url = "";
            String time = getTime(flag);
            if (index == DATE_TYPE_MOUNTH) {
                url = Misc.printf2Str("&action=queryPlantEnergyMonthPerDay&plantid=%s&date=%s", id, time);
            } else if (index == DATE_TYPE_YEAR) {
                url = Misc.printf2Str("&action=queryPlantEnergyYearPerMonth&plantid=%s&date=%s", id, time);
            } else if (index == DATE_TYPE_HISTORY) {
                // getTime(flag) above has still run for this tab and reset the calendar, but no
                // date is part of the all-years request.
                url = Misc.printf2Str("&action=queryPlantEnergyTotalPerYear&plantid=%s", id);
            }
            getChartDataUrl = Utils.ownervenderfomaturl(context, url);
            NetWorkUtil.getInstance().startMultiHttpRequestWithParams(getContext(), handler, getChartDataUrl, true, "");
        } else {
            if (index == DATE_TYPE_DAY) {
                queryPowerbyDay(flag);
                return;
            }
            Utils.showDialogSilently(dialog);
            String url = "";
            String time = getTime(flag);
            if (index == DATE_TYPE_MOUNTH) {
                url = Misc.printf2Str("&action=queryPlantPowerMonthWp&plantid=%s&date=%s", id, time);
            } else if (index == DATE_TYPE_YEAR) {
                url = Misc.printf2Str("&action=queryPlantPowerYearWp&plantid=%s&date=%s", id, time);
            } else if (index == DATE_TYPE_HISTORY) {
                url = Misc.printf2Str("&action=queryPlantPowerAllWp&plantid=%s", id);
            }
            getChartDataUrl = Utils.ownervenderfomaturl(context, url);
            NetWorkUtil.getInstance().startMultiHttpRequestWithParams(getContext(), handler, getChartDataUrl, true, "");
        }
    }

    /**
     * querybyday, getChartDataUrl and the other URL fields also serve as reply keys: handler
     * compares msg.what with each field's hashCode.
     */
    String querybyday = "";
    private String getChartDataUrl = "";

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Frequency reply: val defaults to 0.0 and is passed through Utils.decimalDeal. The
            // result drives the dial's live value and is shown with Hz.
            if (msg.what == QueryPlantFrequencyWp.hashCode()) {
                try {
                    JSONObject obj1 = new JSONObject(msg.obj.toString());
                    String str = obj1.optString("desc");
                    if (str.equals("ERR_NONE")) {
                        JSONObject dat = obj1.optJSONObject("dat");
                        String uint = dat.optString("uint");
                        String val = dat.optString("val", "0.0");
                        String s = Utils.decimalDeal(val);
                        float floatval = Float.parseFloat(s);
                        dashboardView.setHeaderTitle("");
                        dashboardView.setHeaderTextSize(12);
                        dashboardView.setRealTimeValue(floatval, true, 0L);
                        hztv.setText(s + " Hz");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == querybyday.hashCode()) {
                // The day reply is drawn only if the day tab is still shown; otherwise only the
                // dialog is closed below.
                if (index == DATE_TYPE_DAY) {
                    if (!iswater) {
                        try {
                            JSONObject obj1 = new JSONObject(msg.obj.toString());
                            // The lists are emptied before the status check, so an error reply
                            // redraws an empty curve. A missing array throws and skips the redraw.
                            xlist.clear();
                            ylist.clear();
                            String str = obj1.optString("desc");
                            if (str.equals("ERR_NONE")) {
                                JSONObject dat = obj1.optJSONObject("dat");
                                JSONArray array = dat.optJSONArray("outputPower");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.optJSONObject(i);
                                    float val = Float.valueOf(obj.optString("val"));
                                    // Each point's ts timestamp is cut to HH:mm for the x label.
                                    String timestr = Utils.getFormatDate(obj.optString("ts"), "yyyy-MM-dd HH:mm:ss", "HH:mm");
                                    xlist.add(timestr);
                                    ylist.add(val);
                                }
                            }
                            lineChartDataDeal(xlist, ylist, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            Utils.dimissDialogSilently(dialog);
                        }

                    } else {
                        try {
                            JSONObject obj1 = new JSONObject(msg.obj.toString());
                            xlist.clear();
                            ylist.clear();
                            String str = obj1.optString("desc");
                            if (str.equals("ERR_NONE")) {
                                JSONObject dat = obj1.optJSONObject("dat");
                                JSONArray array = dat.optJSONArray("power");
                                // Water day replies also carry the day total in val and the curve
                                // unit, which is kept in lunit for lineChartDataDeal.
                                lunit = dat.optString("unit");
                                daysum.setText(Utils.decimalDeal(dat.optString("val")));
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.optJSONObject(i);
                                    float val = Float.valueOf(obj.optString("val"));
                                    String timestr = Utils.getFormatDate(obj.optString("key"), "yyyy-MM-dd HH:mm:ss", "HH:mm");
                                    xlist.add(timestr);
                                    ylist.add(val);
                                }
                            }
                            lineChartDataDeal(xlist, ylist, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            Utils.dimissDialogSilently(dialog);
                        }

                    }

                }
                // Closes the dialog when the tab changed before the reply and neither inner branch
                // ran.
                Utils.dimissDialogSilently(dialog);

            } else if (msg.what == getChartDataUrl.hashCode()) {
                setChartData(msg);
            } else if (msg.what == getDataEnergyUrl.hashCode()) {
                // index here is the field's current value, not the tab that was shown when the
                // request was sent.
                updateEneryLabel(msg, index);
            } else if (msg.what == getinfoplanturl.hashCode()) {
                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    String str = obj.optString("desc");
                    if (str.equals("ERR_NONE")) {
                        JSONObject dat = obj.optJSONObject("dat");
                        String name = dat.optString("name");
                        String nominalPower = dat.optString("nominalPower");
                        JSONObject feeObj = dat.optJSONObject("profit");
                        // unitProfit replaces moneyty, so later incomes use the plant's own price.
                        moneyty = feeObj.optString("unitProfit");
                        String dayLabel = feeObj.optString("currency");
                        tv1.setText(getResources().getString(R.string.daysy_symbol) + "(" + dayLabel + ")");
                        setMoneySymbol(dayLabel);
                        top_plantname.setText(dat.optString("name"));
                        edpower_tv.setText(Utils.decimalDeal(nominalPower));
                        edpower = nominalPower;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the current output request is sent even if this reply fails
                    // to parse. On success, edpower is set just before it.
                    gettodaypower();
                }
                Utils.dimissDialogSilently(dialog);
            } else if (msg.what == queryShareDataUrl.hashCode()) {
                try {
                    JSONObject jsonRoot = new JSONObject(msg.obj.toString());
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    String desc = jsonObject.optString("desc");
                    if (desc.equals("ERR_NONE")) {
                        shareBean = new ShareMsgBean();
                        JSONObject datJson = jsonObject.optJSONObject("dat");
                        String plantName = datJson.optString("name");
                        shareBean.setPlantName(plantName);
                        String plantUser = datJson.optString("usr");
                        shareBean.setPlantUserName(plantUser);
                        String todayPowerStr = datJson.optString("energyDay");
                        String totalPowerStr = datJson.optString("energyTotal");
                        String todayPowerText = Utils.unitConversionToStr(todayPowerStr, 0);
                        String totalPowerText = Utils.unitConversionToStr(totalPowerStr, 0);
                        String energyMonth = datJson.optString("energyMonth");
                        String energyMonthText = Utils.unitConversionToStr(energyMonth, 0);
                        shareBean.setMonthPower(energyMonthText);
                        String energyYear = datJson.optString("energyYear");
                        String energyYearText = Utils.unitConversionToStr(energyYear, 0);
                        shareBean.setYearPower(energyYearText);
                        String nominalPower = datJson.optString("nominalPower");
                        String nominalPowerText = Utils.unitConversionToStr(nominalPower, 0);
                        shareBean.setInstalledCapacity(nominalPowerText);
                        String installDate = datJson.optString("install");
                        shareBean.setPlantCreateTime(installDate);

                        JSONObject addressJson = datJson.optJSONObject("address");
                        String timezoneStr = addressJson.optString("timezone");
                        // The time zone is in seconds and defaults to 28800. Integer division by
                        // 3600 gives whole hours: 28800 becomes GMT+8, -18000 becomes GMT-5 with
                        // the sign coming from the number, and 0 becomes GMT0.
                        int timezoneInt = 28800;
                        if (!TextUtils.isEmpty(timezoneStr)) {
                            timezoneInt = Integer.parseInt(timezoneStr);
                        }
                        String timezoneText = "GMT";
                        if (timezoneInt > 0) {
                            timezoneText += "+";
                        }
                        timezoneText += (timezoneInt / 3600);
                        shareBean.setPlantTimeZone(timezoneText);

                        JSONObject profitJson = datJson.optJSONObject("profit");
                        String currencyStr = profitJson.optString("currency");
                        // 全角人民币符号替换为半角
                        if ("\uFFE5".equals(currencyStr)) {
                            currencyStr = "\u00A5";
                        }

                        String discount = profitJson.optString("unitProfit");
                        if (TextUtils.isEmpty(discount)) {
                            discount = "0";
                        }
                        // Each income is energy times unitProfit, with an empty unitProfit treated
                        // as 0; an energyDay of 10 at 0.5 gives 5.0. A parse failure leaves any
                        // income not yet computed at 0.
                        float todayIncome = 0f, totalIncome = 0f;
                        try {
                            float discount1 = Float.parseFloat(discount);
                            todayIncome = Float.parseFloat(todayPowerStr) * discount1;
                            totalIncome = Float.parseFloat(discount) * Float.parseFloat(totalPowerStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        shareBean.setTotalPower(totalPowerText);
                        shareBean.setPlantAddress(addressJson.optString("address"));
                        String co2 = profitJson.optString("co2");
                        shareBean.setCo2Reduce(co2);
                        String so2 = profitJson.optString("so2");
                        shareBean.setSo2Reduce(so2);
                        String coal = profitJson.optString("coal");
                        shareBean.setStandardCoal(coal);
                        shareBean.setTodayIncome(currencyStr + todayIncome);
                        shareBean.setTotalIncome(currencyStr + totalIncome);
                        shareBean.setTodayPower(todayPowerText);

                        // The URL carries the bean's toString as its query plus the app language.
                        // It is kept in shareUrl for later taps.
                        shareUrl = "http://www.solarportal.example/share/share.html?" + shareBean.toString() + "&i18n=" + Utils.getLanguage(context);
                        ShareUtils.startShare(context, shareUrl);
                    } else {
                        CustomToast.longToast(context, R.string.share_request_data_failed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Utils.dimissDialogSilently(dialog);
            }


        }
    };

    /**
     * 分享弹框
     */
    SharePopupwindow sharePopupwindow = null;


    /**
     * QQ 分享监听
     */
    IUiListener qqShareListener = new IUiListener() {
        // Results of a QQ share are only logged; a cancel does nothing.
        @Override
        public void onComplete(Object o) {
            L.e("onComplete: " + o.toString());
        }

        @Override
        public void onError(UiError uiError) {
            L.e("onError: " + uiError.errorMessage);
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Maps a tab index to the dateType that getTime reads; each value equals its position.
     */
    private int[] dateTypeList = new int[]{0, 1, 2, 3};
    private int dateType = 0;
    /**
     * Count of retries for failed energy requests; updateEneryLabel retries while it is below 3.
     */
    private int errorIndex = 0;

    /**
     * Shows the share popup at the bottom of this view. On first use it creates the popup with a
     * listener that sends the URL to QQ (for both QQ items), a WX chat or the WX timeline, then
     * closes the popup. On later calls the popup is reused, and the activity from initpar is
     * dimmed to 0.4 alpha first.
     */
    private void showShareDialog(final String shareurl) {
        if (sharePopupwindow == null) {
            sharePopupwindow = new SharePopupwindow(context, v1 -> {
                switch (v1.getId()) {
                    case R.id.share_qq:
                        doShareToQQ(shareurl);
                        break;
                    case R.id.share_qq_zone:
                        doShareToQQ(shareurl);
                        break;
                    case R.id.share_wx:
                        doShareToWechart(shareurl, 0);
                        break;
                    case R.id.share_wx_recycle:
                        doShareToWechart(shareurl, 1);
                        break;
                    default:
                        break;
                }
                if (null != sharePopupwindow && sharePopupwindow.isShowing()) {
                    sharePopupwindow.dismiss();
                }

            });
        } else {
            AppUtil.backgroundAlpha(activity, 0.4f);
        }
        sharePopupwindow.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * Builds the QQ share bundle (target URL, title, logo image, app name, summary, type 1) and
     * posts the share to the main thread. It does nothing when PlantInformationAct.mTencent is
     * null, and the cast requires context to be an Activity.
     */
    private void doShareToQQ(String shareurl) {
        final Bundle params = new Bundle();
        params.putString("targetUrl", shareurl);
        params.putString("title", context.getString(R.string.share_tips_title));
        params.putString("imageUrl", "http://app.solarportal.example/bin/image/SmartClient/SmartClientLogo.png");
        params.putString("appName", context.getString(R.string.app_name));
        params.putString("summary", context.getString(R.string.share_tips_msg));
        params.putInt("req_type", 1);

        ThreadManager.getMainHandler().post(() -> {
            if (PlantInformationAct.mTencent != null) {
                PlantInformationAct.mTencent.shareToQQ((Activity) context, params, qqShareListener);
            }
        });

    }

    /**
     * Sends a web page share through PlantInformationAct.api. Flag 0 goes to a chat session and
     * any other value to the timeline. The app logo is decoded and turned into the thumbnail
     * bytes.
     */
    private void doShareToWechart(final String shareurl, final int flag) {
        //初始化一个WXWebpageObject，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareurl;
        //用WXWebpageObject初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = context.getString(R.string.share_tips_title);
        msg.description = context.getString(R.string.share_tips_msg);
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);
        //logo转为缩略图字节数组
        byte[] bytes = Utils.bmpToByteArray(thumb, true);
        msg.thumbData = bytes;
        //构建一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); //transaction字段用于唯一标识一个请求
        req.message = msg;
        //WXSceneSession 表示发送给朋友  WXSceneTimeline 表示发送到朋友圈
        req.scene = (flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
        //调用api接口，发送数据到微信
        PlantInformationAct.api.sendReq(req);

    }


    /**
     * Makes a transaction id from the type plus the current milliseconds, or the milliseconds
     * alone when the type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Parses a period chart reply into the current tab's list and draws it. Month reads perday
     * keys formatted as dd, year reads permonth as MM, and all years reads peryear as yyyy; year
     * and all years turn on labels and bars. Water mode reads the power array with keys kept as
     * sent, and takes the total and unit from the reply. datas stays null for the day tab, whose
     * requests use querybyday instead.
     */
    private void setChartData(Message msg) {
        List<Kv> datas = null;
        String keyRoot = "permonth";
        boolean showLabels = false;
        boolean showBars = false;
        String timeFormat = "MM";

        if (index == DATE_TYPE_MOUNTH) {
            keyRoot = "perday";
            timeFormat = "dd";
            datas = this.mounthdata;
            showBars = false;
            showLabels = false;
        } else if (index == DATE_TYPE_YEAR) {
            keyRoot = "permonth";
            timeFormat = "MM";
            datas = this.yeardata;
            showLabels = true;
            showBars = true;
        } else if (index == DATE_TYPE_HISTORY) {
            keyRoot = "peryear";
            timeFormat = "yyyy";
            datas = this.totaldata;
            showLabels = true;
            showBars = true;
        }

        if (!iswater) {
            try {
                JSONObject aResponse = new JSONObject(msg.obj.toString());
                String errMsg = aResponse.optString("desc");
                if (errMsg.equals("ERR_NONE")) {
                    // The list is cleared only on success, so an error reply redraws this tab's
                    // previous data.
                    datas.clear();
                    JSONObject dataObj = aResponse.optJSONObject("dat");
                    JSONArray dataArray = dataObj.optJSONArray(keyRoot);
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject tmpObj = dataArray.getJSONObject(i);
                        Kv kv = new Kv();
                        String keyStr = Utils.getFormatDate(tmpObj.optString("ts"), "yyyy-MM-dd HH:mm:ss", timeFormat);
                        kv.setKey(keyStr);
                        kv.setVal(tmpObj.optString("val"));
                        datas.add(kv);
                    }
                }
                // All-years data with one to three entries is padded at the front with blank zero
                // entries up to four. For example, two years get two blanks before them. The same
                // Kv object fills each added slot.
                if ("peryear".equals(keyRoot) && !datas.isEmpty() && datas.size() < 4) {
                    Kv kv = new Kv();
                    kv.setKey("");
                    kv.setVal("0");
                    int sizeLess = 4 - datas.size();
                    for (int i = 0; i < sizeLess; i++) {
                        datas.add(0, kv);
                    }
                }
                initChartData(datas, showLabels, showBars);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject aResponse = new JSONObject(msg.obj.toString());
                String errMsg = aResponse.optString("desc");
                if (errMsg.equals("ERR_NONE")) {
                    datas.clear();
                    JSONObject dataObj = aResponse.optJSONObject("dat");
                    JSONArray dataArray = dataObj.optJSONArray("power");
                    punit = aResponse.optJSONObject("dat").optString("unit");
                    daysum.setText(Utils.decimalDeal(aResponse.optJSONObject("dat").optString("val")));
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject tmpObj = dataArray.getJSONObject(i);
                        Kv kv = new Kv();
                        kv.setKey(tmpObj.optString("key"));
                        kv.setVal(tmpObj.optString("val"));
                        datas.add(kv);
                    }
                }
                if ("peryear".equals(keyRoot) && !datas.isEmpty() && datas.size() < 4) {
                    Kv kv = new Kv();
                    kv.setKey("");
                    kv.setVal("0");
                    int sizeLess = 4 - datas.size();
                    for (int i = 0; i < sizeLess; i++) {
                        datas.add(0, kv);
                    }
                }
                initChartData(datas, showLabels, showBars);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Closes the dialog whether or not parsing worked.
        Utils.dimissDialogSilently(dialog);
    }

    /**
     * Updates the period total and income from an energy reply. On ERR_NONE the income is energy
     * times moneyty, so 10 at 0.5 gives 5.0 before Utils.decimalDeal. ERR_NO_RECORD shows zero.
     * Any other status retries getDataEnergy while errorIndex is below 3 and then shows the zero
     * defaults. Once the retries are used up, the method returns early, and finally still closes
     * the dialog.
     */
    private void updateEneryLabel(Message msg, final int index) {
        String dayEnergy = "0.0";
        String dayIncome = "0.0";
        try {
            JSONObject aResponse = new JSONObject(msg.obj.toString());
            String errMsg = aResponse.optString("desc");
            if (errMsg.equals("ERR_NONE")) {
                dayEnergy = aResponse.optJSONObject("dat").optString("energy");
                dayIncome = "" + Float.parseFloat(dayEnergy) * Float.parseFloat(moneyty);
                dayIncome = Utils.decimalDeal(dayIncome);
            } else if (errMsg.equals("ERR_NO_RECORD")) {
                if (this.index == index) {
                    if (!iswater) {
                        daysum.setText(dayEnergy);
                    }
                    dayshouyi.setText("0.0");
                }
            } else if (errorIndex < 3) {
                errorIndex++;
                getDataEnergy();
            } else {
                // 重试次数已用完，不再刷新显示
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.dimissDialogSilently(dialog);
        }
        // In power mode, unitChange scales the total and sets its unit, using the day variant for
        // the day tab. In water mode, daysum is left to the chart replies.
        if (!iswater) {
            if (index == DATE_TYPE_DAY) {
                unitChange(dayEnergy, 1);
            } else {
                unitChange(dayEnergy, 0);
            }
        }

        dayshouyi.setText(dayIncome);
    }

    /**
     * Requests the total for the current tab and the period in calendar, so it must run after
     * getChartData has moved the calendar. Day, month and year send the date as yyyy-MM-dd,
     * yyyy-MM or yyyy; the all-years action gets no date pattern.
     */
    private void getDataEnergy() {
        String url = "";
        String dateFormat = "";
        if (index == DATE_TYPE_DAY) {
            url = "queryPlantEnergyDay";
            dateFormat = "yyyy-MM-dd";
        } else if (index == DATE_TYPE_MOUNTH) {
            url = "queryPlantEnergyMonth";
            dateFormat = "yyyy-MM";
        } else if (index == DATE_TYPE_YEAR) {
            url = "queryPlantEnergyYear";
            dateFormat = "yyyy";
        } else if (index == DATE_TYPE_HISTORY) {
            url = "queryPlantEnergyTotal";
        }
        String timeStr = Utils.DateFormat(dateFormat, calendar.getTime());

        String uri = Misc.printf2Str("&action=%s&plantid=%s&date=%s", url, id, timeStr);
        Utils.showDialogSilently(dialog);
        getDataEnergyUrl = Utils.ownervenderfomaturl(getContext(), uri);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(getContext(), handler, getDataEnergyUrl, false, "");
    }

    /**
     * Reply keys for handler, replaced by each new request of their kind.
     */
    private String getDataEnergyUrl = "";
    private String queryShareDataUrl = "";

    /**
     * 获取分享所需的电站详情
     */
    public void getShareData() {
        // Fetches the plant details for the share page; handler's share branch handles the reply.
        String url = Misc.printf2Str("&action=queryPlantDetailInfo&plantid=%s", id);
        queryShareDataUrl = Utils.ownervenderfomaturl(getContext(), url);
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(getContext(), handler, queryShareDataUrl, false, "");
    }

    private String QueryPlantFrequencyWp = "";


    /**
     * Requests the frequency value shown on the dial and in hztv. The method and the field holding
     * its URL share one name.
     */
    private void QueryPlantFrequencyWp() {
        String url = Misc.printf2Str("&action=queryPlantFrequencyWp&plantid=%s", id);
        QueryPlantFrequencyWp = Utils.ownervenderfomaturl(getContext(), url);
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(getContext(), handler, QueryPlantFrequencyWp, false, "");
    }

    /**
     * Returns the period string for dateType and moves the shared calendar. Flag 0 resets it to
     * now, -1 or 1 steps it one day, month or year, and any other value leaves it unchanged. The
     * result is also written into the period label. On the month tab, stepping back from month 01
     * gives 12 of the year before, since Calendar.add carries into the year. All years falls back
     * to a day step and yyyy-MM-dd.
     */
    private String getTime(int flag) {
        String dateFormat = "yyyy-MM-dd";
        int field = Calendar.DAY_OF_MONTH;
        if (dateType == DATE_TYPE_DAY) {
            dateFormat = "yyyy-MM-dd";
        } else if (dateType == DATE_TYPE_MOUNTH) {
            dateFormat = "yyyy-MM";
            field = Calendar.MONTH;
        } else if (dateType == DATE_TYPE_YEAR) {
            dateFormat = "yyyy";
            field = Calendar.YEAR;
        }
        if (0 == flag) {
            calendar = Calendar.getInstance();
        } else if (-1 == flag) {
            calendar.add(field, -1);
        } else if (1 == flag) {
            calendar.add(field, 1);
        }
        String timeStr = Utils.DateFormat(dateFormat, calendar.getTime());
        L.e("dateFormat:" + dateFormat + "时间" + timeStr);
        timetv.setText(timeStr);
        return timeStr;
    }

    /**
     * Sets the currency picture from the given symbol, or from the CURRENCY preference when the
     * symbol is null. It does nothing if the image view is not bound.
     */
    private void setMoneySymbol(String symbol) {
        String currency = SharedPreferencesUtils.get(context, "CURRENCY");
        if (moneyPic != null) {
            moneyPic.setImageResource(Utils.getMoneySymbolPic(symbol != null ? symbol : currency, 0));
        }
    }

    /**
     * Shows a converted total: flag 0 uses Utils.unitConversion and other values use
     * unitConversionDay. Element 0 is the number and element 1 the unit, shown in brackets.
     */
    private void unitChange(String s, int flag) {
        String[] data;
        if (flag == 0) {
            data = Utils.unitConversion(s, 1);
        } else {
            data = Utils.unitConversionDay(s, 1);
        }
        daysum.setText(data[0]);
        unitDaysum.setText("(" + data[1] + ")");
    }

    /**
     * Draws the day curve. In power mode, a peak below 1.01 kW switches to watts by multiplying
     * every value by 1000, so a peak of 0.8 shows as 800 w; a peak of 2.5 keeps kW. An empty list
     * draws an empty kW curve. Water mode uses lunit from the reply.
     */
    private void lineChartDataDeal(List<String> xlist, List<Float> ylist, String title1) {
        if (!iswater) {
            if (ylist.size() > 0) {
                float maxY = Collections.max(ylist);
                List<Float> valueY = new ArrayList<>();
                // The bound is 1.01, so a peak of exactly 1 kW is still shown as 1000 w.
                if ((maxY - 1) < 0.01) {
                    //大于1kW时显示kW，小于1kW时显示W
                    for (int i = 0; i < ylist.size(); i++) {
                        valueY.add(1000 * ylist.get(i));
                    }
                    plantline.initview(xlist, valueY, title1, "w");
                    plantline.setDrawFilled(true);
                } else {
                    valueY.addAll(ylist);
                    plantline.initview(xlist, valueY, title1, "kW");
                    plantline.setDrawFilled(true);
                }

            } else {
                plantline.initview(xlist, ylist, title1, "kW");
            }
        } else {
            plantline.initview(xlist, ylist, title1, lunit);
            plantline.setDrawFilled(true);
        }
    }

    /**
     * 显示并加载bar chart页面数据
     *
     * @param list 后台返回的数据链表
     */
    private void initChartData(List<Kv> list, boolean showLabels, boolean showBars) {
        // In power mode, the first result of Utils.unitConversionFromList supplies both the list
        // and its unit. Water mode draws the raw list with punit from the reply. An empty result
        // draws the raw list with the default unit for the mode.
        List<BarChartDataBean> barChartDataList = Utils.unitConversionFromList(list);
        if (barChartDataList.size() > 0) {
            if (!iswater) {
                BarChartDataBean one = barChartDataList.get(0);
                plantbar.initView(one.getList(), showLabels, showBars, one.getShowUnit());
            } else {
                plantbar.initView(list, showLabels, showBars, punit);
            }
        } else {
            if (iswater) {
                plantbar.initView(list, showLabels, showBars, "m³");
            } else {
                plantbar.initView(list, showLabels, showBars, "kWh");
            }
        }
    }
}
