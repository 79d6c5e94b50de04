/*
 * Renders a water-pump plant dashboard as a LinearLayout, filling text views, a pie chart, a line
 * chart for the day tab and a bar chart for the month, year and total tabs. Each query method
 * builds a URL, stores it in its own field and passes the shared handler to NetWorkUtil. The
 * handler routes each reply by comparing msg.what with the hashCode of those URL fields. initview
 * must run first because it binds the views and listeners and then calls initData to send the full
 * query set. powerTypeIndex selects the tab and drives the chart, date format and query actions,
 * while calendar (label and energy) and calendar1 (power chart) track the shown period.
 */
package com.calmeto.smartclient.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.activitys.AlarmAct;
import com.calmeto.smartclient.bean.Kv;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Mainfar extends LinearLayout {
    /**
     * Filled by setChartDataDay as "HH:mm" labels, in step with ylist by index, and cleared only
     * when a successful day reply arrives.
     */
    private List<String> xlist = new ArrayList<>();//日数据x轴坐标
    private List<Float> ylist = new ArrayList<>();//日数据y轴坐标
    /**
     * Lists for the month, year and total bar charts, chosen in setChartData by powerTypeIndex and
     * cleared before every parse.
     */
    private List<Kv> daydatals = new ArrayList<>();//日用 点的集合
    private List<Kv> mouthdatals = new ArrayList<>();//月用
    private List<Kv> yeardatals = new ArrayList<>();//年用
    private List<Kv> totalls = new ArrayList<>();
    private MLineChart plantline;
    private PlantBarChartLayout plantbar;
    private boolean isLoad = false;
    private PieChart PieChart;
    private TextView title;
    private RelativeLayout top_right_lay;  //点击查看警告详情
    private ImageView top_rightview;
    private ImageButton top_leftview;
    /**
     * Indexed by the DATE_TYPE_* constants; the total tab has an empty pattern because it has no
     * period to show.
     */
    private String[] dateFormat = {"yyyy-MM-dd", "yyyy-MM", "yyyy", ""};
    private TextView timeTv;
    /**
     * lunit takes the unit of the day line chart from its reply, and punit takes the unit of the
     * bar chart replies.
     */
    private String lunit = "";
    private String punit = "";
    private String queryPlantsUrl = "";
    private TextView daytv, daytv1, tv2;
    private TextView allrepowertv;
    private TextView allzhuangjirltv;
    private TextView daysum, leijifdsum, dayshouyi, leijisy, co2, so2;
    /**
     * The selected tab, 0 to 3, matching the DATE_TYPE_* constants and the order of btnList.
     */
    private int powerTypeIndex = 0;
    private TextView daybtn, yuebtn, yearbtn, totalbtn;
    private List<TextView> btnList = null;
    /**
     * Holds the nominal-power text from the QuerytotalRoom reply, reset to "0.0" when the reply
     * carries none.
     */
    String alllonglaing = "0";
    String alldata = "";
    private TextView lx_sum, yc_sum, zc_sum;
    private String allgonglv = "0.0", total = "0.0", totalsy = "0.0", co2s = "0.0", so2s = "0.0";
    /**
     * Each URL field is overwritten on every request of its kind, and handleMessage recognises a
     * reply only if its what equals the current field's hashCode.
     */
    private String queryPlantsActiveOuputPowerCurrentUrl = "";
    String getWarnningCountUrl = "";
    String QuerytotalRoomurl = "";
    String QueryPlatnsCountViewWpurl = "";
    String queryPlantsPowerUrl = "";
    String queryPlantsProfitStatisticurl = "";
    String queryPlantsProfitStaticDataUrl = "";
    String queryPlantsEnergyDataUrl = "";
    CustomProgressDialog dialog;
    /**
     * calendar backs the period label and the energy query; calendar1 backs the power-chart query
     * and never changes the label.
     */
    Calendar calendar = null;
    Calendar calendar1 = null;
    private Context context;
    private RelativeLayout back_lays;
    public static final int DATE_TYPE_DAY = 0;      //日 月 年 总
    public static final int DATE_TYPE_MOUNTH = 1;
    public static final int DATE_TYPE_YEAR = 2;
    public static final int DATE_TYPE_HISTORY = 3;
    private float diachartCount = 0.f;
    /**
     * Last parsed current output power, set from the same text shown in allrepowertv.
     */
    private float dialChartData = 0.f;
    private RelativeLayout leftLayout;  //左按钮layout
    private RelativeLayout rightLayout;
    private ImageView dayIncomeIv;   //日收益图标
    private ImageView totalIncomeIv;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == QueryPlatnsCountViewWpurl.hashCode()) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    if (json.optString("desc").equals("ERR_NONE")) {
                        final JSONObject dat = json.optJSONObject("dat");
                        final int warningCount = dat.optInt("warningCount");
                        final int normalCount = dat.optInt("normalCount");
                        final int offCount = dat.optInt("offCount");
                        lx_sum.setText(offCount + "");
                        yc_sum.setText(warningCount + "");
                        zc_sum.setText(normalCount + "");
                        // Pie slices are passed in the order normal, warning, offline, matching
                        // the three count labels above.
                        int[] inInteger = new int[]{normalCount, warningCount, offCount};
                        PieChart.initview1(inInteger);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == queryPlantsUrl.hashCode()) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    if (json.optString("desc").equals("ERR_NONE")) {
                        JSONObject dat = json.optJSONObject("dat");
                        JSONArray plantInfo = dat.optJSONArray("plant");
                        // Only the first plant's profit currency is used; a missing or empty plant
                        // array throws a NullPointerException here, which is caught, and the
                        // currency labels stay unchanged.
                        JSONObject plantInfo0 = plantInfo.optJSONObject(0);
                        JSONObject plantProfit = plantInfo0.optJSONObject("profit");
                        String currency = plantProfit.optString("currency");
                        setCurrency(currency);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == queryPlantsPowerUrl.hashCode()) {
                // Power replies are parsed by setChartData according to the tab that is current
                // when the reply arrives.
                setChartData(msg);
            } else if (msg.what == queryPlantsEnergyDataUrl.hashCode()) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    if (json.optString("desc").equals("ERR_NONE")) {
                        JSONObject dat = json.optJSONObject("dat");
                        // Daily and cumulative pumped volumes come from pump_today and pump_total
                        // and are formatted by Utils.decimalDeal.
                        String pump_total = dat.optString("pump_total");
                        String dayFdl = dat.optString("pump_today");            //日发电量
                        daysum.setText(Utils.decimalDeal(dayFdl));
                        leijifdsum.setText(Utils.decimalDeal(pump_total));
                    } else {
                        daysum.setText("0.0");
                        leijifdsum.setText("0.0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == queryPlantsProfitStaticDataUrl.hashCode()) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    if (json.optString("desc").equals("ERR_NONE")) {
                        JSONObject dat = json.optJSONObject("dat");

                        String profit = dat.optString("profit");
                        String co2 = dat.optString("co2");
                        String price = Utils.decimalDeal(profit);
                        String co2String = Utils.decimalDeal(co2);
                        // A successful reply updates the daily profit and CO2 labels only on the
                        // day tab; on the other tabs it changes nothing, while an error reply
                        // resets both labels on any tab.
                        if (powerTypeIndex == DATE_TYPE_DAY) {
                            dayshouyi.setText(price);
                            Mainfar.this.co2.setText(co2String);
                        }
                    } else {
                        dayshouyi.setText("0.0");
                        co2.setText("0.0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == queryPlantsActiveOuputPowerCurrentUrl.hashCode()) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    if (json.optString("desc").equals("ERR_NONE")) {
                        JSONObject dat = json.optJSONObject("dat");
                        String outputPower = dat.optString("outputPower");
                        if (!TextUtils.isEmpty(outputPower)) {
                            allgonglv = Utils.decimalDeal(outputPower);
                        } else {
                            allgonglv = "0.0";
                        }
                        allrepowertv.setText(allgonglv);
                        // parseFloat reads the formatted text; a non-numeric value throws, and the
                        // exception is caught after the label has already been set.
                        dialChartData = Float.parseFloat(allgonglv);
                    } else {
                        allrepowertv.setText("0.0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so every current-power reply, whether it succeeded or failed,
                // chains a nominal-power query.
                QuerytotalRoom();
            } else if (QuerytotalRoomurl.hashCode() == msg.what) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    if (json.optString("desc").equals("ERR_NONE")) {
                        JSONObject dat = json.optJSONObject("dat");
                        alllonglaing = dat.optString("nominalPower");
                        if (!TextUtils.isEmpty(alllonglaing)) {
                            alllonglaing = Utils.decimalDeal(alllonglaing);
                        } else {
                            alllonglaing = "0.0";
                        }
                        allzhuangjirltv.setText(alllonglaing);
                    } else {
                        allzhuangjirltv.setText("0.0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (queryPlantsProfitStatisticurl.hashCode() == msg.what) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    if (json.optString("desc").equals("ERR_NONE")) {
                        JSONObject dat = json.optJSONObject("dat");

                        String energy = dat.optString("energy");
                        String price = dat.optString("profit");
                        String co2 = dat.optString("co2");
                        //得到数据后进行处理
                        energy = Utils.decimalDeal(energy);
                        co2 = Utils.decimalDeal(co2);
                        price = Utils.decimalDeal(price);

                        // Only profit and co2 are shown here, in the cumulative-income and so2
                        // views; a failed reply also resets the cumulative volume.
                        leijisy.setText(price);
                        Mainfar.this.so2.setText(co2);
                    } else {
                        leijifdsum.setText("0.0");
                        leijisy.setText("0.0");
                        Mainfar.this.so2.setText("0.0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == getWarnningCountUrl.hashCode()) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    if (json.optString("desc").equals("ERR_NONE")) {
                        JSONObject dat = json.optJSONObject("dat");
                        int count = dat.optInt("count");
                        String countString = count + "";
                        // optInt yields 0 when count is missing, so a reply without count picks
                        // the no-alarm icon, and any other count picks the alarm icon.
                        if (countString.equals("0")) {
                            top_rightview.setBackgroundDrawable(getResources().getDrawable(R.drawable.mainfar_alarm_wi));
                        } else {
                            top_rightview.setBackgroundDrawable(getResources().getDrawable(R.drawable.mainfar_alarm));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs after every message, matched or not, so the progress dialog closes when any
            // reply arrives.
            Utils.dimissDialogSilently(dialog);
        }
    };

    /**
     * Both constructors only inflate the layout; no view is bound until initview runs.
     */
    public Mainfar(Context context) {
        super(context);
        setContentView();
    }

    public Mainfar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentView();
    }

    //初始化加载layout
    void setContentView() {
        context = getContext();
        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout.
        View.inflate(getContext(), R.layout.mainfar, this);
    }

    /**
     * Cancels every pending post of run, the same as removeCallback.
     */
    public void remocallback() {
        try {
            if (handler != null && run != null) {
                handler.removeCallbacks(run);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * isLoad makes this run once per instance, binding the pie chart and title and setting the
     * stored username, which initview may later replace.
     */
    public void intpar(Context context) {
        if (!isLoad) {
            L.e("Mainfar 初始化加载。。。。。。。");
            isLoad = true;
            PieChart = (PieChart) findViewById(R.id.PieChart);
            title = (TextView) findViewById(R.id.title);
            title.setText(SharedPreferencesUtils.getData(context, "username"));
        }
    }

    /**
     * 初始化
     */
    public void initview(Context context) {
        // intpar must run before title.setSelected below, because title is bound there on the
        // first call.
        this.context = context;
        intpar(this.context);
        // Records "init" under the "mainfar" preference key on every initview call.
        SharedPreferencesUtils.setData(this.context, "mainfar", "init");
        plantline = (MLineChart) findViewById(R.id.chartlin);
        back_lays = (RelativeLayout) findViewById(R.id.back_lays);//返回按钮
        // The dialog is created once and reused, and only a null dialog is rebuilt here.
        if (dialog == null) {
            dialog = new CustomProgressDialog(this.context, getResources().getString(R.string.wanming), R.drawable.frame);
        }
        title.setSelected(true);
        // For a child login, the back layout and the temporary user name are shown; otherwise the
        // title is hidden.
        if (Utils.isChildLogin) {
            back_lays.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            title.setText(Utils.USER_NAME_TEMP);
        } else {
            title.setVisibility(View.GONE);
        }
        lx_sum = (TextView) findViewById(R.id.lx_sum);
        yc_sum = (TextView) findViewById(R.id.yc_sum);
        zc_sum = (TextView) findViewById(R.id.zc_sum);
        top_right_lay = (RelativeLayout) findViewById(R.id.top_right_lay);//点击查看详情
        top_rightview = (ImageView) findViewById(R.id.top_rightview);//点击查看详情
        plantbar = (PlantBarChartLayout) findViewById(R.id.chartbar);
        top_leftview = (ImageButton) findViewById(R.id.top_leftview);//左上角 切换用户
        daytv = (TextView) findViewById(R.id.daytv);
        daytv1 = (TextView) findViewById(R.id.daytv1);
        tv2 = (TextView) findViewById(R.id.tv2);

        title = (TextView) findViewById(R.id.title);
        allrepowertv = (TextView) findViewById(R.id.allrepowertv);
        allzhuangjirltv = (TextView) findViewById(R.id.allzhuangjirltv);
        daysum = (TextView) findViewById(R.id.daysum);
        leijifdsum = (TextView) findViewById(R.id.leijifdsum);
        dayshouyi = (TextView) findViewById(R.id.dayshouyi);
        leijisy = (TextView) findViewById(R.id.leijisy);
        co2 = (TextView) findViewById(R.id.co2);
        so2 = (TextView) findViewById(R.id.so2);
        daybtn = (TextView) findViewById(R.id.daybtn);
        yuebtn = (TextView) findViewById(R.id.yuebtn);
        yearbtn = (TextView) findViewById(R.id.yearbtn);
        totalbtn = (TextView) findViewById(R.id.totalbtn);
        leftLayout = (RelativeLayout) findViewById(R.id.left_layout);       //图表左右按钮layout
        rightLayout = (RelativeLayout) findViewById(R.id.right_layout);
        timeTv = (TextView) findViewById(R.id.timetv);
        plantline.setVisibility(View.VISIBLE);
        plantbar.setVisibility(View.INVISIBLE);

        dayIncomeIv = (ImageView) findViewById(R.id.iv1);
        totalIncomeIv = (ImageView) findViewById(R.id.iv2);
        // Added in DATE_TYPE order so btnList.get(i) in setButtonBackground picks the button for
        // tab i.
        btnList = new ArrayList<>();
        btnList.add(daybtn);
        btnList.add(yuebtn);
        btnList.add(yearbtn);
        btnList.add(totalbtn);
        // This local shadows the field lunit, so the empty initial chart uses m³/h until a day
        // reply sets the field.
        String lunit = "m³/h";
        plantline.initview(xlist, ylist, "", lunit);
        plantline.setDrawFilled(true);
        timeTv.setText(Utils.DateFormat(dateFormat[DATE_TYPE_DAY], new Date()));
        initListener();
        // Needs initListener to have run first; the click goes through
        // setButtonBackground(DATE_TYPE_DAY) and sends the day queries, and initData below sends
        // them again.
        daybtn.callOnClick();
        initData();
    }

    /**
     * The dialog is dismissed and nulled only when it is showing; a hidden dialog is kept for
     * reuse.
     */
    public void destroyDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void initData() {
        L.e("mainfar initData 》》》》》》》》》》》》》");
        // queryPlants also schedules the delayed refresh, so every initData call queues one more
        // pending run.
        queryPlants();
        queryPlantsActiveOuputPowerCurrent();//当前功率
        QueryPlatnsCountViewWp();//所有电站
        queryPlantsProfitStatistic();//总储发电量，总收益，co2减排  init
        queryPlantsEnergyData(DATE_TYPE_DAY);//请求日数据 (当前功率/日储发电量/日收益)  init
        getWarnningCount();//设备故障
        setButtonBackground(DATE_TYPE_DAY);//查询日统计 initday
    }

    /**
     * 请求电站参数
     */
    private void queryPlants() {
        // This is the only query that passes true to startMultiHttpRequestWithParams.
        Utils.showDialogSilently(dialog);
        String scriptHead = "&action=webQueryPlants&orderBy=ascInstall";
        String scriptBody = "";
        String script = Misc.printf2Str(scriptHead, scriptBody);
        queryPlantsUrl = Utils.ownervenderfomaturl(context, script);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantsUrl, true, "");
        // Each call queues another run 300 seconds later; removeCallbacks clears all queued copies
        // at once.
        handler.postDelayed(run, 1000 * 300);
    }

    //取消DHandler
    public void removeCallback() {
        // Called when the view should stop its background refresh; startRefresh queues the run
        // again.
        try {
            if (handler != null && run != null) {
                handler.removeCallbacks(run);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //重新DHandler
    public void startRefresh() {
        try {
            if (handler != null && run != null) {
                // Adds another delayed run without first removing one that is still pending.
                handler.postDelayed(run, 1000 * 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //300秒后刷新数据-当前功率、总收益、总储发电
    Runnable run = () -> {
        L.e("postDelayed刷新---");
        queryPlantsActiveOuputPowerCurrent();
        queryPlantsProfitStatistic();
        queryPlantsEnergyData(8);
        getWarnningCount();
    };

    /**
     * 页面监听事件处理
     */
    private void initListener() {
        //点击子账户标题，返回上一个主账户
        back_lays.setOnClickListener(v -> {
            // Stops the pending refresh and clears the static child-login state before
            // broadcasting "finish" on the HomeActaction action.
            handler.removeCallbacks(run);
            Intent intent = new Intent("HomeActaction");
            intent.putExtra("message", "finish");
            Utils.isChildLogin = false;
            Utils.USER_NAME_TEMP = "";
            context.sendBroadcast(intent);
        });
        //切换子用户
        top_leftview.setOnClickListener(v -> {
            // Repeated taps within Utils.isFastClick's window are dropped before the quick_login
            // broadcast is sent.
            if (Utils.isFastClick()) {
                L.e("fastclick>》》》》》》》");
                return;
            }
            Intent intent = new Intent("HomeActaction");
            intent.putExtra("message", "收到广播");
            intent.putExtra("quick_login", true);
            context.sendBroadcast(intent);
            handler.removeCallbacks(run);
        });
        top_right_lay.setOnClickListener(v -> {
            Intent intent = new Intent(context, AlarmAct.class);
            context.startActivity(intent);
        });
        daybtn.setOnClickListener(v -> setButtonBackground(DATE_TYPE_DAY));
        yuebtn.setOnClickListener(v -> setButtonBackground(DATE_TYPE_MOUNTH));
        yearbtn.setOnClickListener(v -> setButtonBackground(DATE_TYPE_YEAR));
        totalbtn.setOnClickListener(v -> setButtonBackground(DATE_TYPE_HISTORY));
        leftLayout.setOnClickListener(v -> {
            // The total tab has no period, so stepping is ignored there.
            if (powerTypeIndex == DATE_TYPE_HISTORY) {
                return;
            }
            // Order matters: the energy query moves calendar and rewrites the label, and the
            // profit query then reads that new label; the power query moves calendar1 by the same
            // step.
            queryPlantsEnergyData(-1);
            queryPlantsPower(-1);
            queryPlantsProfitStaticData();
        });
        rightLayout.setOnClickListener(v -> {
            // Stepping forward stops once the label is the current period, as judged by
            // Utils.isToday, and is also blocked on the total tab.
            if (Utils.isToday(timeTv.getText().toString().trim(), powerTypeIndex) || powerTypeIndex == DATE_TYPE_HISTORY) {
                return;
            }
            queryPlantsEnergyData(1);
            queryPlantsPower(1);
            queryPlantsProfitStaticData();
        });
    }

    /**
     * 日，月，年，总选择按钮
     */
    private void setButtonBackground(int i) {
        // i must be 0 to 3, since it indexes dateFormat and btnList.
        powerTypeIndex = i;
        // The label first shows the old calendar in the new tab's format; the energy query below
        // resets calendar to now and rewrites the label.
        if (i < DATE_TYPE_HISTORY) {
            if (calendar == null)
                calendar = Calendar.getInstance();
            if (calendar == null)
                calendar1 = Calendar.getInstance();
            timeTv.setVisibility(View.VISIBLE);
            String time = Utils.DateFormat(dateFormat[i], calendar.getTime());
            timeTv.setText(time);
        }
        if (i == DATE_TYPE_HISTORY) {
            timeTv.setVisibility(View.INVISIBLE);
        }
        switchChart();

        try {
            // All four buttons go back to green text with no background, then the selected one
            // gets the bordered background and white text; errors here are caught so the queries
            // below still run.
            for (int j = 0; j < btnList.size(); j++) {
                TextView button = btnList.get(j);
                button.setBackgroundDrawable(null);
                button.setTextColor(getResources().getColor(R.color.green));
            }
            TextView buttonSelected = btnList.get(i);
            buttonSelected.setBackgroundDrawable(getResources().getDrawable(R.drawable.littleshapeborder));
            buttonSelected.setTextColor(getResources().getColor(R.color.white));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // DATE_TYPE_DAY is 0, so the next two calls pass type 0 and reset both calendars and the
        // label to now. Profit is then requested with that label.
        queryPlantsEnergyData(DATE_TYPE_DAY);
        queryPlantsPower(DATE_TYPE_DAY);
        queryPlantsProfitStaticData();
    }

    /*切换图表： 日使用面积,月，年，总使用柱状*/
    private void switchChart() {
        // INVISIBLE rather than GONE keeps both charts' space, so the layout does not shift when
        // switching tabs.
        if (powerTypeIndex == DATE_TYPE_DAY) {
            plantbar.setVisibility(View.INVISIBLE);
            plantline.setVisibility(View.VISIBLE);
        } else {
            plantline.setVisibility(View.INVISIBLE);
            plantbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 故障数量
     */
    private void getWarnningCount() {
        // handle=false is sent with the warning-count action, and the reply only switches the
        // alarm icon.
        Utils.showDialogSilently(dialog);
        String scriptHead = "&action=queryPlantsWarningCount&handle=false";
        String script = Misc.printf2Str(scriptHead);
        getWarnningCountUrl = Utils.ownervenderfomaturl(context, script);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, getWarnningCountUrl, false, "数据加载中...");
    }

    private void queryPlantsActiveOuputPowerCurrent() {
        Utils.showDialogSilently(dialog);
        String scriptHead = "&action=queryPlantsActiveOuputPowerCurrent";
        String scriptBody = "";
        String script = Misc.printf2Str(scriptHead, scriptBody);
        queryPlantsActiveOuputPowerCurrentUrl = Utils.ownervenderfomaturl(context, script);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantsActiveOuputPowerCurrentUrl, false, "...");
    }

    /**
     * Called only from the handler after a current-power reply, never directly by initData.
     */
    private void QuerytotalRoom() {
        Utils.showDialogSilently(dialog);
        String scriptHead = "&action=queryPlantsNominalPower";
        String scriptBody = "";
        String script = Misc.printf2Str(scriptHead, scriptBody);
        QuerytotalRoomurl = Utils.ownervenderfomaturl(context, script);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, QuerytotalRoomurl, false, "电站数据加载中...");
    }

    /**
     * 查看所有电站
     */
    private void QueryPlatnsCountViewWp() {
        // Unlike the other queries, this one does not show the progress dialog before sending.
        String scriptHead = "&action=queryPlatnsCountViewWp";
        String scriptBody = "";
        String script = Misc.printf2Str(scriptHead, scriptBody);
        QueryPlatnsCountViewWpurl = Utils.ownervenderfomaturl(context, script);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, QueryPlatnsCountViewWpurl, false, "电站数据加载中...");
    }

    /**
     * 查看发电量
     *
     * @param type 1为+1 0为当前 -1为-1
     */
    private void queryPlantsPower(int type) {
        // Type 1 or -1 shifts calendar1 by one unit of the tab, 0 resets it to now, and 8 reuses
        // the label text. The day action also sends precision=5.
        Utils.showDialogSilently(dialog);
        String script = "";
        String time = getTime1(type);
        if (powerTypeIndex == DATE_TYPE_DAY)
            script = "&action=queryPlantsPowersDayWp&precision=5&date=" + time;
        else if (powerTypeIndex == DATE_TYPE_MOUNTH)
            script = "&action=queryPlantsPowersMonthWp&date=" + time;
        else if (powerTypeIndex == DATE_TYPE_YEAR)
            script = "&action=queryPlantsPowersYearWp&date=" + time;
        else if (powerTypeIndex == DATE_TYPE_HISTORY)
            script = "&action=queryPlantsPowersAllWp&date=" + time;
        script = Misc.printf2Str(script, "");
        queryPlantsPowerUrl = Utils.ownervenderfomaturl(context, script);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantsPowerUrl, false, "电站数据加载中...");
    }

    /**
     * 查看总发电量  总收益 初始化默认
     */
    private void queryPlantsProfitStatistic() {
        Utils.showDialogSilently(dialog);
        String script = "&action=queryPlantsProfitStatistic";
        script = Misc.printf2Str(script, "");
        queryPlantsProfitStatisticurl = Utils.ownervenderfomaturl(context, script);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantsProfitStatisticurl, false, "电站数据加载中...");
    }

    /**
     * 查看每天 每月 每年 总收益
     */
    private void queryPlantsProfitStaticData() {
        // The date is read from the label, so the caller must update the label first; the total
        // tab sends no date at all.
        Log.i("103020", "queryPlantsProfitStaticData: 请求数据");
        Utils.showDialogSilently(dialog);
        String script = "";
        String time = timeTv.getText().toString();
        if (powerTypeIndex == DATE_TYPE_DAY)
            script = "&action=queryPlantsProfitStatisticOneDay&date=" + time;
        else if (powerTypeIndex == DATE_TYPE_MOUNTH)
            script = "&action=queryPlantsProfitStatisticMonth&date=" + time;
        else if (powerTypeIndex == DATE_TYPE_YEAR)
            script = "&action=queryPlantsProfitStatisticYear&date=" + time;
        else if (powerTypeIndex == DATE_TYPE_HISTORY)
            script = "&action=queryPlantsProfitStatistic";
        script = Misc.printf2Str(script, "");
        queryPlantsProfitStaticDataUrl = Utils.ownervenderfomaturl(context, script);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantsProfitStaticDataUrl, false, "电站数据加载中...");
    }

    /**
     * The action is the same on every tab; only the date string changes, using the tab's format
     * through getTime, which also rewrites the label.
     */
    private void queryPlantsEnergyData(int type) {
        Utils.showDialogSilently(dialog);
        String time = getTime(type);
        String script = "&action=queryPlantsEnergysWp&date=" + time;
        L.e(">>>>time:" + time);
        script = Misc.printf2Str(script, "");
        queryPlantsEnergyDataUrl = Utils.ownervenderfomaturl(context, script);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantsEnergyDataUrl, false, "电站数据加载中...");
    }

    /**
     * Example on the month tab: interval becomes Calendar.MONTH, type -1 moves calendar back one
     * month, and the result is formatted as "yyyy-MM" and written to the label. Types other than
     * 0, 1, -1 and 8 format calendar unchanged.
     */
    private String getTime(int type) {
        String timeFormat = "";
        int interval = Calendar.DATE;
        if (powerTypeIndex == DATE_TYPE_MOUNTH) {
            interval = Calendar.MONTH;
        } else if (powerTypeIndex == DATE_TYPE_YEAR) {
            interval = Calendar.YEAR;
        }
        if (type == 0) {
            calendar = Calendar.getInstance();
        } else if (type == -1) {
            calendar.add(interval, -1);
        } else if (type == 1) {
            calendar.add(interval, 1);
        } else if (type == 8) {
            // Type 8 returns the label as shown, without touching calendar or the label.
            return timeTv.getText().toString();
        }
        try {
            timeFormat = Utils.DateFormat(dateFormat[powerTypeIndex], calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        timeTv.setText(timeFormat);
        return timeFormat;
    }

    /**
     * Same stepping as getTime, but on calendar1 and without writing the label; left and right
     * clicks step both calendars by the same amount, which keeps them in step.
     */
    private String getTime1(int type) {
        String timeFormat = "";
        int interval = Calendar.DATE;
        if (powerTypeIndex == DATE_TYPE_MOUNTH) {
            interval = Calendar.MONTH;
        } else if (powerTypeIndex == DATE_TYPE_YEAR) {
            interval = Calendar.YEAR;
        }
        if (type == 0) {
            calendar1 = Calendar.getInstance();
        } else if (type == -1) {
            calendar1.add(interval, -1);
        } else if (type == 1) {
            calendar1.add(interval, 1);
        } else if (type == 8) {
            return timeTv.getText().toString();
        }
        try {
            timeFormat = Utils.DateFormat(dateFormat[powerTypeIndex], calendar1.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeFormat;
    }

    /*发电量发电收益 发电用电情况*/
    private void setChartData(Message msg) {
        List<Kv> dataList = null;
        String type = "";
        boolean isChooser = true;
        boolean isTextInside = true;
        JSONObject json = null;
        try {
            json = new JSONObject(msg.obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (json == null) {
            L.e("object is null");
            return;
        }
        if (powerTypeIndex == DATE_TYPE_DAY) {

            setChartDataDay(msg.obj.toString());
            return;
        } else if (powerTypeIndex == DATE_TYPE_MOUNTH) {
            dataList = mouthdatals;
            type = "perday";
            isChooser = false;
            isTextInside = false;
        } else if (powerTypeIndex == DATE_TYPE_YEAR) {
            dataList = yeardatals;
            isChooser = true;
            type = "permonth";
            isTextInside = true;
        } else if (powerTypeIndex == DATE_TYPE_HISTORY) {
            dataList = totalls;
            type = "peryear";
            isChooser = true;
            isTextInside = true;
        }
        try {
            // Clearing before the desc check means a failed reply draws an empty bar chart.
            dataList.clear();
            if (json.optString("desc").equals("ERR_NONE")) {        //ERR_NONE
                JSONObject dat = json.optJSONObject("dat");
                punit = dat.optString("unit");
                JSONArray dataArray = dat.optJSONArray("power");
                for (int i = 0; i < dataArray.length(); i++) {
                    Kv kv = new Kv();
                    JSONObject sub = dataArray.optJSONObject(i);
                    String val = sub.optString("val");
                    String key = sub.optString("key");
                    kv.setVal(val);
                    kv.setKey(key);
                    dataList.add(kv);
                }
            }
            // On the total tab, one to three years are padded at the front with blank zero entries
            // up to four; for example, two years get two entries inserted at index 0, giving four
            // bars. The same Kv object is inserted each time.
            if ("peryear".equals(type) && !dataList.isEmpty() && dataList.size() < 4) {
                Kv element = new Kv();
                element.setKey("");
                element.setVal("0");
                int len = 4 - dataList.size();
                for (int j = 0; j < len; j++) {
                    dataList.add(0, element);
                }
            }
            initChartData(dataList, isChooser, isTextInside);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The dialog is also dismissed by handleMessage after this returns.
            Utils.dimissDialogSilently(dialog);
        }
    }

    /**
     * Counts the retries of a failed day-chart reply; it lives for the whole instance.
     */
    int loadingCount = 0;

    /*处理发电量发电收益 发电用电情况--日数据*/
    private void setChartDataDay(String data) {
        try {
            JSONObject json = new JSONObject(data);
            if (json.optString("desc").equals("ERR_NONE")) {
                xlist.clear();
                ylist.clear();
                JSONObject dat = json.optJSONObject("dat");
                lunit = dat.optString("unit");
                JSONArray dataArray = dat.optJSONArray("power");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject sub = dataArray.optJSONObject(i);
                    String time = Utils.getFormatDate(sub.optString("key"), "yyyy-MM-dd HH:mm:ss", "HH:mm");
                    float val = Float.parseFloat(sub.optString("val"));
                    xlist.add(time);
                    ylist.add(val);
                }
                lineChartDataDeal(xlist, ylist, "");
            } else {
                // On error with no curve yet, the chart query is sent again for the label's date.
                // loadingCount is never reset, so this retries at most four times per instance.
                if (xlist.size() > 0) {

                } else {
                    if (loadingCount <= 3) {
                        loadingCount += 1;
                        queryPlantsPower(8);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.dimissDialogSilently(dialog);
        }
    }

    /*设置电费单位*/
    @SuppressLint("SetTextI18n")
    private void setCurrency(String unit) {
        if (context == null) {
            L.e("设置总览页面单位,try catch: context is null");
            return;
        }
        // An empty currency falls back to the stored plantCurrencyChangeFlag value, and
        // Utils.getmoney then maps it to the shown symbol.
        String moneyUnit = !TextUtils.isEmpty(unit) ? unit : SharedPreferencesUtils.get(context, "plantCurrencyChangeFlag");
        moneyUnit = Utils.getmoney(moneyUnit);
        try {
            daytv1.setText(context.getResources().getString(R.string.daysy_symbol) + "(" + moneyUnit + ")");
            tv2.setText(context.getResources().getString(R.string.leijisy_symbol) + "(" + moneyUnit + ")");
            L.e("货币单位设置Mainfar：" + moneyUnit);
            // The second argument picks the day icon (0) or the cumulative icon (1) for the same
            // currency.
            dayIncomeIv.setBackgroundResource(Utils.getMoneySymbolPic(moneyUnit, 0));
            totalIncomeIv.setBackgroundResource(Utils.getMoneySymbolPic(moneyUnit, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置线数据
     *
     * @param xlist   x轴数据集合
     * @param ylist   y轴数据集合
     * @param caption 头部标题
     */
    private void lineChartDataDeal(List<String> xlist, List<Float> ylist, String caption) {
        // The default unit is used only when the list is empty; otherwise the unit comes from
        // lunit.
        String unit = "m³/h";
        List<Float> accuracy;

        if (ylist.size() <= 0) {
            plantline.initview(xlist, ylist, caption, unit);
        } else {
            accuracy = new ArrayList<>();
            // When the peak is below 1.01, every value is scaled by 1000 and shown in litres; for
            // example, a peak of 0.5 m³/h is drawn as 500 L/h.
            if (Collections.max(ylist) - 1 < 0.01) {
                for (int i = 0; i < ylist.size(); i++) {
                    accuracy.add(ylist.get(i) * 1000);
                }
                // Only the "m³" part of lunit is replaced, so a unit without it is shown unchanged
                // next to the scaled values.
                unit = lunit.replace("m³", "L");
            } else {
                accuracy.addAll(ylist);
                unit = lunit;
            }
            plantline.initview(xlist, accuracy, caption, unit);
            plantline.setDrawFilled(true);
        }
    }

    private void initChartData(List<Kv> list, boolean isChooser, boolean isTextInside) {
        // The list goes through Utils.unitConversionFromList before plantbar draws it with punit.
        Utils.unitConversionFromList(list);
        if (list.size() > 0) {
            plantbar.initView(list, isChooser, isTextInside, punit);
        } else {
            plantbar.initView(list, isChooser, isTextInside, punit);
        }
    }

    int textValue[] = {R.string.dsimplewater, R.string.mounthfdl, R.string.yearfdl};
}
