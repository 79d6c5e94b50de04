/*
 * Shows the current month's alarm statistics: the unhandled and handled warning counts with their
 * percentages and a pie chart, the monthly total, the five plants with the most warnings, and a
 * line chart of warnings for a chosen level. Requests made through NetWorkUtil reply to the shared
 * handler, which tells replies apart by comparing msg.what with the hashCode of the URL last
 * stored in each url field. Start-up runs as one chain: unhandled count, handled count, rank, one
 * plant-name lookup per ranked plant, then the per-day chart, whose reply closes the progress
 * dialog. The total count request runs beside that chain, and the spinner reloads the chart
 * through OkHttpUtils instead.
 */
package com.calmeto.smartclient.vender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.Popbean;
import com.calmeto.smartclient.eneity.ChartDataBean;
import com.calmeto.smartclient.eneity.Rsp;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.ui.MLineChart;
import com.calmeto.smartclient.ui.PieChart;
import com.calmeto.smartclient.ui.SpinnerPopwindow;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.utils.response.ServerJsonCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthAlarmAct extends BaseActivity {
    /**
     * Set by ButterKnife.bind in onCreate, so it is only filled after that call; passed as the
     * unit label every time the line chart is rebuilt.
     */
    @BindString(R.string.alarm_unit)
    public String alarmUnit;

    @BindView(R.id.ib_data_choose)
    public ImageButton dateChooseIb;

    @BindView(R.id.tv_data_choose)
    public TextView title;

    @BindView(R.id.title_layout)
    public RelativeLayout titleLayout;

    /**
     * initData reads these in the order month, year, history, which fixes the positions 0, 1 and 2
     * that dateTypeIndex, the queryChartData switch and its label format table rely on.
     */
    @BindString(R.string.date_type_month)
    public String DATE_TYPE_MONTH;
    @BindString(R.string.date_type_year)
    public String DATE_TYPE_YEAR;
    @BindString(R.string.date_type_history)
    public String DATE_TYPE_HISTORY;

    private Calendar calendar = null;
    private Context context;
    private RelativeLayout back_lay;
    private PieChart piechar;
    private TextView unclearbi, unclearsum;
    private MLineChart chartlin;
    private TextView clearbi, clearsum;
    private TextView sums;
    private Button alarmbtn, cuowubtn, errorbtn;
    private TextView name1, pn1;
    private TextView name2, pn2;
    private TextView name3, pn3;
    private TextView name4, pn4;
    private TextView name5, pn5;
    private TextView plant1, plant2, plant3, plant4, plant5;
    private TextView times, times2, times3, times4, times5;
    /**
     * Unhandled and handled warning counts from the two count replies; because they are floats,
     * the percentage division in the handler is not integer division.
     */
    private float unclear, clear;
    /**
     * False until the unhandled count has arrived; the count branch of the handler reads it to
     * decide whether a reply is the unhandled or the handled count.
     */
    private boolean handlers;
    /**
     * Alarm level 0, 1 or 2, set by the three level buttons and added to both the per-day request
     * and the spinner chart request.
     */
    int level = 0;


    /**
     * Plant ids from the rank reply, in rank order; deviceindex is the position of the next id
     * whose plant name is fetched.
     */
    private List<String> pids = new ArrayList<>();
    private int deviceindex = 0;
    /**
     * Chart points shared by the per-day handler branch and queryChartData; both clear them before
     * refilling, and the chart is rebuilt from them.
     */
    private List<String> xlist = new ArrayList<>();//x轴数据
    private List<Float> ylist = new ArrayList<>();//y轴数据
    CustomProgressDialog dialog;

    private SpinnerPopwindow mSpinerPopWindow;
    /**
     * Runs when a date type is picked: the title shows its name, the popup closes, and the chart
     * is reloaded for that position. The body reads title and mSpinerPopWindow only at click time,
     * after both have been set.
     */
    private AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        title.setText(this.dateTypeList.get(position).getName());
        mSpinerPopWindow.dismiss();
        dateTypeIndex = position;
        queryChartData();
    };
    /**
     * Whether the date-choice arrow is turned; each setAnimationRote call flips it.
     */
    private boolean isChange = false;
    protected List<String> dateStr = null;
    protected List<Popbean> dateTypeList = new ArrayList<>();
    /**
     * Position of the chosen date type in dateTypeList: 0 month, 1 year, 2 history.
     */
    protected int dateTypeIndex = 0;
    protected int alarmLevel = 0;
    /**
     * Each field holds the URL of the last request of its kind. The handler sends a reply to the
     * branch whose field's hashCode equals msg.what, so each field is set before its request
     * starts, and a later request of the same kind replaces the value replies are matched against.
     */
    String queryPlantsWarningCounturl = "";
    String queryPlantsWarningCountMonthPerDayurl = "";
    String queryPlantCountAllUrl = "";
    String queryPlantsWarningCountRankurl = "";
    String queryPlantInfourl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthalarm_main);
        // Binding must come before initview, since initData reads the bound date-type strings and
        // the chart setup reads alarmUnit.
        ButterKnife.bind(this);
        initview();
    }

    /**
     * Builds the date-type list, looks up the views, draws an empty line chart, then starts two
     * independent requests: the warning-count chain and the monthly total.
     */
    private void initview() {
        calendar = Calendar.getInstance();
        context = MonthAlarmAct.this;
        // Runs before the SpinnerPopwindow below is created, so the list it receives already holds
        // the three date types.
        initData();
        back_lay = findViewById(R.id.back_lay);

        piechar = findViewById(R.id.piechar);
        unclearbi = findViewById(R.id.unclearbi);
        chartlin = findViewById(R.id.chartlin);
        unclearsum = findViewById(R.id.unclearsum);
        clearbi = findViewById(R.id.clearbi);
        clearsum = findViewById(R.id.clearsum);
        sums = findViewById(R.id.sums);

        alarmbtn = findViewById(R.id.alarmbtn);
        cuowubtn = findViewById(R.id.cuowubtn);
        errorbtn = findViewById(R.id.errorbtn);

        name1 = findViewById(R.id.name1);
        pn1 = findViewById(R.id.pn1);
        plant1 = findViewById(R.id.plant1);
        times = findViewById(R.id.times);

        name2 = findViewById(R.id.name2);
        pn2 = findViewById(R.id.pn2);
        plant2 = findViewById(R.id.plant2);
        times2 = findViewById(R.id.times2);

        name3 = findViewById(R.id.name3);
        pn3 = findViewById(R.id.pn3);
        plant3 = findViewById(R.id.plant3);
        times3 = findViewById(R.id.times3);

        name4 = findViewById(R.id.name4);
        pn4 = findViewById(R.id.pn4);
        plant4 = findViewById(R.id.plant4);
        times4 = findViewById(R.id.times4);

        name5 = findViewById(R.id.name5);
        pn5 = findViewById(R.id.pn5);
        plant5 = findViewById(R.id.plant5);
        times5 = findViewById(R.id.times5);

        // Draws the chart from the still empty lists so it is in place before any data arrives.
        chartlin.initview(xlist, ylist, "", alarmUnit);
        chartlin.setDrawFilled(false);

        mSpinerPopWindow = new SpinnerPopwindow(context, dateTypeList, itemClickListener);
        dialog = new CustomProgressDialog(context,getResources().getString(R.string.wanming), R.drawable.frame);
        // Stays up through the whole start-up chain; of the handler's branches, only the per-day
        // chart reply dismisses it.
        dialog.show();

        // handlers is still false here, so the first request asks for the unhandled count.
        queryPlantsWarningCount(handlers);
        setonclik();
        queryPlantCountAll();
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity and handleMessage runs there. Branches are tried in order and the first URL hash
     * equal to msg.what wins.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        //对应服务器接口参数返回
        @Override
        public void handleMessage(Message msg) {
            // Handles both count replies; handlers tells which of the two this one is.
            if (queryPlantsWarningCounturl.hashCode() == msg.what) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    if (json.optString("desc").equals("ERR_NONE")) {
                        JSONObject obj = json.optJSONObject("dat");
                        int count = obj.optInt("count");
                        // First reply is the unhandled count. The handled count is requested next
                        // over the same month range; that call replaces
                        // queryPlantsWarningCounturl, so the second reply matches this branch
                        // again.
                        if (!handlers) {
                            unclearsum.setText(count + "");
                            unclear = count;
                            queryPlantsWarningCount(true);
                            handlers = true;
                            // The rank is asked for once, after the handled count's reply.
                            return;
                        } else {
                            clearsum.setText(count + "");
                            clear = count;
                            // Shares come from the two counts: unclear 3 and clear 1 give 3 / 4 =
                            // 0.75 and 1 - 0.75 = 0.25, so 75.0 and 25.0 before trimming.
                            float counts = unclear + clear;
                            float unclearbis = (unclear / counts);
                            float clearbis = 1 - unclearbis;
                            String unclearbiss = unclearbis * 100 + "";
                            String clearbiss = clearbis * 100 + "";

                            // Shares of 1 or more are cut at the decimal point, not rounded:
                            // unclear 1 and clear 2 give about 33.33 and 66.67, shown as 33% and
                            // 66%. Below 1 the unhandled share keeps up to two decimals, so 0.5
                            // stays 0.5.
                            if (unclearbiss.indexOf(".") != -1) {
                                int a = Integer.parseInt(unclearbiss.substring(0, unclearbiss.indexOf(".")));
                                if (a < 1) {
                                    unclearbiss = unclearbiss.substring(0, Math.min(unclearbiss.length(), unclearbiss.indexOf(".") + 3));
                                } else {
                                    unclearbiss = unclearbiss.substring(0, unclearbiss.indexOf("."));
                                }
                            }
                            // The handled share is cut to a whole number whenever its text has a
                            // decimal point.
                            if (clearbiss.indexOf(".") != -1) {
                                clearbiss = clearbiss.substring(0, clearbiss.indexOf("."));
                            }

                            unclearbi.setText(unclearbiss + "%");
                            clearbi.setText(clearbiss + "%");
                            // Pie slices are given handled first, unhandled second, with each
                            // count truncated to int.
                            int[] datas = new int[]{(int) clear, (int) unclear};
                            piechar.initview(datas, true);
                        }
                    }
                    // Reached after the handled count, or after a count reply whose desc is not
                    // ERR_NONE; either way the rank request starts here.
                    queryPlantsWarningCountRank();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (queryPlantsWarningCountMonthPerDayurl.hashCode() == msg.what) {
                // The lists are cleared before parsing, so a reply with an error desc leaves the
                // chart empty once it is rebuilt below.
                xlist.clear();
                ylist.clear();
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    if (json.optString("desc").equals("ERR_NONE")) {
                        JSONObject objs = json.optJSONObject("dat");
                        JSONArray array = objs.optJSONArray("perday");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            String val = obj.optString("val");
                            String ts = obj.optString("ts");
                            // Float.parseFloat throws on a non-numeric val; the catch then skips
                            // both the redraw and dialog.dismiss().
                            float value = Float.parseFloat(val);
                            // Each timestamp in yyyy-MM-dd HH:mm:ss form is shortened to its
                            // two-digit day for the x-axis label.
                            ts = Utils.getFormatDate(ts, "yyyy-MM-dd HH:mm:ss", "dd");
                            xlist.add(ts);
                            ylist.add(value);
                        }
                    }
                    chartlin.initview(xlist, ylist, "", alarmUnit);
                    chartlin.setDrawFilled(false);
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (queryPlantsWarningCountRankurl.hashCode() == msg.what) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    if (json.optString("desc").equals("ERR_NONE")) {
                        JSONObject objs = json.optJSONObject("dat");
                        JSONArray array = objs.optJSONArray("rank");
                        // Only the first five entries fill table rows, matching top=5 in the
                        // request, but the pid of every entry is collected.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            String pn = obj.optString("pn");
                            String sn = obj.optString("sn");
                            int count = obj.optInt("count");
                            int pid = obj.optInt("pid");
                            pids.add(pid + "");
                            if (i == 0) {
                                pn1.setText(pn);
                                name1.setText(sn);
                                times.setText(count + "");
                            } else if (i == 1) {
                                pn2.setText(pn);
                                name2.setText(sn);
                                times2.setText(count + "");
                            } else if (i == 2) {
                                pn3.setText(pn);
                                name3.setText(sn);
                                times3.setText(count + "");
                            } else if (i == 3) {
                                pn4.setText(pn);
                                name4.setText(sn);
                                times4.setText(count + "");
                            } else if (i == 4) {
                                pn5.setText(pn);
                                name5.setText(sn);
                                times5.setText(count + "");
                            }
                        }
                    }
                    // Plant names are fetched one at a time, starting from deviceindex. The single
                    // queryPlantInfourl field can only match one request in flight. With no rank
                    // entry the per-day chart is loaded at once.
                    if (deviceindex < pids.size()) {
                        queryPlantInfo(deviceindex);
                    } else {
                        queryplantbylevel(level);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (queryPlantInfourl.hashCode() == msg.what) {
                try {
                    JSONObject jsons = new JSONObject(msg.obj.toString());
                    // The reply belongs to pids.get(deviceindex); its name goes into the plant row
                    // of that same rank position.
                    if (jsons.optString("desc").equals("ERR_NONE")) {
                        JSONObject objs = jsons.optJSONObject("dat");
                        String name = objs.optString("name");
                        if (deviceindex == 0) {
                            plant1.setText(name);
                        } else if (deviceindex == 1) {
                            plant2.setText(name);
                        } else if (deviceindex == 2) {
                            plant3.setText(name);
                        } else if (deviceindex == 3) {
                            plant4.setText(name);
                        } else if (deviceindex == 4) {
                            plant5.setText(name);
                        }
                    }
                    // The index advances even when desc is not ERR_NONE, so one failed lookup
                    // leaves that row's plant name as it was and the chain goes on; after the last
                    // id the per-day chart is requested.
                    deviceindex++;
                    if (deviceindex < pids.size()) {
                        queryPlantInfo(deviceindex);
                    } else {
                        queryplantbylevel(level);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what ==queryPlantCountAllUrl.hashCode()) {
                try {
                    JSONObject jsons = new JSONObject(msg.obj.toString());
                    if (jsons.optString("desc").equals("ERR_NONE")) {
                        JSONObject objs = jsons.optJSONObject("dat");
                        String count = objs.optString("count");
                        sums.setText(count);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Wraps each date-type label in a Popbean for the spinner popup, keeping the month, year,
     * history order.
     */
    private void initData() {
        dateStr = new ArrayList<>();
        dateStr.add(DATE_TYPE_MONTH);
        dateStr.add(DATE_TYPE_YEAR);
        dateStr.add(DATE_TYPE_HISTORY);
        for (int i = 0; i < dateStr.size(); i++) {
            Popbean popbean = new Popbean();
            popbean.setName(dateStr.get(i));
            dateTypeList.add(popbean);
        }
    }

    private void setonclik() {
        // Turns the arrow back whenever the popup closes, including a close caused by picking an
        // item, which pairs with the turn made in chooseData.
        mSpinerPopWindow.setOnDismissListener(() -> {
            mSpinerPopWindow.dismiss();
            setAnimationRote();
        });

        back_lay.setOnClickListener(v -> finish());

        // Each level button highlights itself, resets the other two to the plain text color,
        // stores its level and reloads with the dialog shown; the reply branch dismisses it. The
        // request always asks for the month per day, whatever date type the title shows.
        alarmbtn.setOnClickListener(v -> {
            alarmbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.error_bg));
            alarmbtn.setTextColor(getResources().getColor(R.color.bgcolor_alarm));
            cuowubtn.setBackgroundDrawable(null);
            cuowubtn.setTextColor(getResources().getColor(R.color.text_color));
            errorbtn.setBackgroundDrawable(null);
            errorbtn.setTextColor(getResources().getColor(R.color.text_color));
            level = 0;
            dialog.show();
            queryplantbylevel(level);
        });

        cuowubtn.setOnClickListener(v -> {
            cuowubtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.error_bg));
            cuowubtn.setTextColor(getResources().getColor(R.color.bgcolor_alarm));
            alarmbtn.setBackgroundDrawable(null);
            alarmbtn.setTextColor(getResources().getColor(R.color.text_color));
            errorbtn.setBackgroundDrawable(null);
            errorbtn.setTextColor(getResources().getColor(R.color.text_color));
            level = 1;
            dialog.show();
            queryplantbylevel(level);
        });

        errorbtn.setOnClickListener(v -> {
            errorbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.error_bg));
            errorbtn.setTextColor(getResources().getColor(R.color.bgcolor_alarm));
            alarmbtn.setBackgroundDrawable(null);
            alarmbtn.setTextColor(getResources().getColor(R.color.text_color));
            cuowubtn.setBackgroundDrawable(null);
            cuowubtn.setTextColor(getResources().getColor(R.color.text_color));
            level = 2;
            dialog.show();
            queryplantbylevel(level);
        });
    }

    /**
     * Loads the chart for the chosen date type at the current level through OkHttpUtils rather
     * than the handler, so no url field or progress dialog is involved. The reply arrives already
     * typed as Rsp<ChartDataBean>.
     */
    private void queryChartData() {
        String action = "&action=";
        // An index outside 0 to 2 leaves the action as the bare &action= prefix.
        switch (dateTypeIndex) {
            case 0:
                action = "&action=queryPlantsWarningCountMonthPerDay&level=" + level;
                break;

            case 1:
                action = "&action=queryPlantsWarningCountYearPerMonth&level=" + level;
                break;

            case 2:
                action = "&action=queryPlantsWarningCountTotalPerYear&level=" + level;
                break;
            default:
                break;
        }

        String url = Utils.venderfomaturl(context, action, true);
        L.e("request url:" + url);
        OkHttpUtils.get().url(url).build().execute(new ServerJsonCallback<Rsp<ChartDataBean>>() {
            @Override
            public void onResponse(Rsp<ChartDataBean> response, int id) {

                try {
                    ChartDataBean dataBean = response.dat;
                    xlist.clear();
                    ylist.clear();
                    List<ChartDataBean.ChartData> datas;
                    // Month data is read from perday; year and history both read permonth.
                    if (dateTypeIndex == 0) {
                        datas = dataBean.getPerday();
                    } else {
                        datas = dataBean.getPermonth();
                    }

                    // With no points the method returns after clearing the lists, without
                    // rebuilding the chart.
                    if (datas == null || datas.size() <= 0) {
                        return;
                    }

                    for (int i = 0; i < datas.size(); i++) {
                        ChartDataBean.ChartData bean = datas.get(i);
                        float value = Float.parseFloat(bean.getVal());
                        // Labels are the day for the month, the month for the year, the year for history.
                        String ts = Utils.getFormatDate(bean.getTs(), "yyyy-MM-dd HH:mm:ss", new String[]{"dd", "MM", "yyyy"}[dateTypeIndex]);
                        xlist.add(ts);
                        ylist.add(value);
                    }
                    chartlin.initview(xlist, ylist, "", alarmUnit);
                    chartlin.setDrawFilled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Counts warnings between the first and last day of the current month, split by isHandle. The
     * calendar is refreshed on each call so the month is the one at request time, and both dates
     * are URL-encoded for the query string.
     */
    private void queryPlantsWarningCount(boolean isHandle) {
        calendar = Calendar.getInstance();
        String firstDay = Utils.firstDayOfMonth(calendar, 0);// 获取月
        String lastDay = Utils.lastDayOfMonth(calendar, 0);// 获取月
        try {
            firstDay = URLEncoder.encode(firstDay, "UTF-8");
            lastDay = URLEncoder.encode(lastDay, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String action = Misc.printf2Str("&action=queryPlantsWarningCount&sdate=%s&edate=%s&handle=%s", firstDay, lastDay, isHandle);
        queryPlantsWarningCounturl = Utils.venderfomaturl(context, action);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantsWarningCounturl,false, "电站数据加载中...");
    }

    /**
     * Always asks for the current month per day at the given level; its reply fills the line chart
     * and dismisses the dialog.
     */
    private void queryplantbylevel(int level) {
        String action = Misc.printf2Str("&action=queryPlantsWarningCountMonthPerDay&level=%s", level);
        queryPlantsWarningCountMonthPerDayurl = Utils.venderfomaturl(context, action);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantsWarningCountMonthPerDayurl,false, "电站数据加载中...");
    }

    /**
     * Same month range and action as the warning count but with no handle parameter; its reply
     * fills sums.
     */
    private void queryPlantCountAll() {
        calendar = Calendar.getInstance();
        String firstDay = Utils.firstDayOfMonth(calendar, 0);// 获取月
        String lastDay = Utils.lastDayOfMonth(calendar, 0);// 获取月
        try {
            firstDay = URLEncoder.encode(firstDay, "UTF-8");
            lastDay = URLEncoder.encode(lastDay, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String action = Misc.printf2Str("&action=queryPlantsWarningCount&sdate=%s&edate=%s", firstDay, lastDay);
        queryPlantCountAllUrl = Utils.venderfomaturl(context, action);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantCountAllUrl,false, "电站数据加载中...");
    }

    private void queryPlantsWarningCountRank() {
        // top=5 matches the five rank rows the handler can fill.
        String action = Misc.printf2Str("&action=queryPlantsWarningCountRank&top=5", "");
        queryPlantsWarningCountRankurl = Utils.venderfomaturl(context, action);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantsWarningCountRankurl,false, "电站数据加载中...");
    }

    /**
     * Requests the name of the plant at pids.get(index); an index out of range is caught, nothing
     * is sent, and the chain stops there.
     */
    private void queryPlantInfo(int index) {
        try {
            String action = Misc.printf2Str("&action=queryPlantInfo&plantid=%s", pids.get(index));
            queryPlantInfourl = Utils.venderfomaturl(context, action);
            NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantInfourl,false, "电站数据加载中...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the date-choice arrow to 180 degrees or back to 0 over 500 ms, alternating on each
     * call.
     */
    @SuppressLint("NewApi")
    private void setAnimationRote() {
        try {
            if (isChange) {
                isChange = false;
                dateChooseIb.animate().setDuration(500).rotation(0).start();
            } else {
                isChange = true;
                dateChooseIb.animate().setDuration(500).rotation(180).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the date-type popup under the title bar and turns the arrow; the popup's dismiss
     * listener turns it back.
     */
    @OnClick(R.id.ib_data_choose)
    public void chooseData() {
        mSpinerPopWindow.showAsDropDown(titleLayout);
        setAnimationRote();
    }

    /**
     * Removes every message still queued on the handler, so queued replies are not handled after
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
