/*
 * Shows user statistics in two tabs: an activity tab with login, active and inactive trend charts,
 * and a growth tab with a user-growth chart plus daily registration and visit counts. Each data
 * set is fetched by building a query URL, storing it in a field and handing it with the shared
 * handler to the network helper. handleMessage tells the replies apart by comparing msg.what with
 * the hashCode of each stored URL, then parses the JSON into Kv points grouped as Morelinebean
 * lines for the Morlineview charts. The growth tab's four buttons re-query growth data for seven
 * days, fourteen days, the month or the year, and a progress dialog covers each round of loading.
 */
package com.calmeto.smartclient.vender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.Kv;
import com.calmeto.smartclient.bean.Morelinebean;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.ui.Morlineview;
import com.calmeto.smartclient.utils.DateUtils;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户管理
 */
@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
public class UsermanagementAct extends BaseActivity implements View.OnClickListener {
    private Context context;
    private CustomProgressDialog dialog;
    private ScrollView scrollview;//主要滚动
    private LinearLayout linear1;//累统计
    private TextView activeUserTv;//活跃度

    private Morlineview loginTrendChart;//登陆走势
    private Morlineview activeTrendChart;//活跃度走势
    private Morlineview inactiveTrendChart;//非活跃
    private TextView personCount;//登陆
    private View view1, view2;

    private LinearLayout visitLay;
    private TextView visitCount;//访问用户数

    private TextView registerInCreaseNum;//当日用户数量

    private TextView userIncreaseNum;//用户增长

    private Calendar calendar;

    private Button sevenDayBtn, fourthDayBtn, monthBtn, yearBtn;


    private Morlineview userGrowthChart;
    private TextView userGrowthTv;//用户增长
    private RelativeLayout backlay;

    // Line lists for the login, active, inactive and growth charts, in that order; each chart
    // redraws from its list when initview is called.
    private List<Morelinebean> loginqushi = new ArrayList<Morelinebean>();
    private List<Morelinebean> huoyuequshi = new ArrayList<Morelinebean>();
    private List<Morelinebean> buhuoyuequshi = new ArrayList<Morelinebean>();
    private List<Morelinebean> adminzz = new ArrayList<Morelinebean>();

    // Each URL field holds the last request of its kind, and handleMessage dispatches on their
    // hashCodes. A field must therefore be set before its request is sent. A late reply for a URL
    // that has since been replaced, such as an earlier growth range, matches no branch and is
    // dropped.
    private String localMonthDataUrl = "";
    private String totalChartUrl = "";
    private String userIncreaseUrl = "";
    private String notActiveChartUrl = "";
    private int isTest = 0;

    private int increaceTag = 0;

    private String theSameDayIncreaseUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usermanagement);
        initView();
    }

    private void initView() {
        context = UsermanagementAct.this;
        calendar = Calendar.getInstance();
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        linear1 = (LinearLayout) findViewById(R.id.linear1);
        activeUserTv = (TextView) findViewById(R.id.huoyudutv);
        userGrowthTv = (TextView) findViewById(R.id.yponghuzztv);
        personCount = (TextView) findViewById(R.id.peole_sum);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        loginTrendChart = (Morlineview) findViewById(R.id.linchar1);
        activeTrendChart = (Morlineview) findViewById(R.id.linchar2);
        inactiveTrendChart = (Morlineview) findViewById(R.id.linchar3);

        visitLay = (LinearLayout) findViewById(R.id.visit_lay);
        visitCount = (TextView) findViewById(R.id.visit_sum);

        registerInCreaseNum = (TextView) findViewById(R.id.desc_tv);
        userIncreaseNum = (TextView) findViewById(R.id.zzsum);

        sevenDayBtn = (Button) findViewById(R.id.sevenday);
        fourthDayBtn = (Button) findViewById(R.id.fourthday);
        monthBtn = (Button) findViewById(R.id.onemonth);
        yearBtn = (Button) findViewById(R.id.year);

        userGrowthChart = (Morlineview) findViewById(R.id.linchar4);

        backlay = (RelativeLayout) findViewById(R.id.back_lay);
        // The visit-count row stays hidden, although the same-day reply still writes into
        // visitCount.
        visitLay.setVisibility(View.GONE);
        initListener();
        initData();
    }

    private void initData() {
        // One dialog covers the three activity-tab requests. Only the inactive-trend reply
        // dismisses it, on success, on a non-ERR_NONE desc and on a parse failure alike.
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.drawable.frame);
        dialog.show();
        // The charts are cleared before refetching, but loginqushi itself is only appended to in
        // the handler.
        loginTrendChart.clear();
        activeTrendChart.clear();
        inactiveTrendChart.clear();
        getLocalMonthChart();
        getTotalActiveChart();
        getTotalNotActiveChart();
    }

    private void initListener() {
        activeUserTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // view1 and view2 mark the selected tab. INVISIBLE hides the unselected marker
                // while keeping its layout space, so the tab row does not shift.
                scrollview.setVisibility(View.VISIBLE);
                linear1.setVisibility(View.GONE);
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.INVISIBLE);
            }
        });
        userGrowthTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opening the growth tab resets the range to seven days and redraws at once with
                // whatever adminzz holds. The growth reply later clears and replaces that line.
                userGrowthChart.clear();
                scrollview.setVisibility(View.GONE);
                linear1.setVisibility(View.VISIBLE);
                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.VISIBLE);
                setAllLabelUnSelected();
                setSelectedColor(sevenDayBtn);
                getLastDateData(0);
                getTheSameDayIncreaseData();
                userGrowthChart.initview(adminzz, "", "");
            }
        });
        backlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        sevenDayBtn.setOnClickListener(this);
        fourthDayBtn.setOnClickListener(this);
        monthBtn.setOnClickListener(this);
        yearBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // All four labels are reset first so only the clicked one turns green. The ids map to
        // ranges 0 to 3: seven days, fourteen days, month and year.
        setAllLabelUnSelected();
        switch (view.getId()) {
            case R.id.sevenday:
                setSelectedColor(sevenDayBtn);
                getLastDateData(0);
                break;
            case R.id.fourthday:
                increaceTag = 1;
                setSelectedColor(fourthDayBtn);
                getLastDateData(1);
                break;
            case R.id.onemonth:
                increaceTag = 2;
                setSelectedColor(monthBtn);
                getLastDateData(2);
                break;
            case R.id.year:
                increaceTag = 3;
                setSelectedColor(yearBtn);
                getLastDateData(3);
                break;
        }
    }

    private void setAllLabelUnSelected() {
        setUnselectedColor(sevenDayBtn);
        setUnselectedColor(fourthDayBtn);
        setUnselectedColor(monthBtn);
        setUnselectedColor(yearBtn);
    }

    private void setSelectedColor(TextView tv) {
        tv.setTextColor(getResources().getColor(R.color.green));
    }

    private void setUnselectedColor(TextView tv) {
        tv.setTextColor(getResources().getColor(R.color.text_color));
    }

    // The action string goes through Misc.printf2Str and Utils.venderownerfomaturl to become the
    // full URL. Storing it before the request is what lets handleMessage recognise the reply; the
    // next two methods follow the same pattern.
    private void getLocalMonthChart() {
        String action = "&action=queryUsrCurrMonthLoginTrend";
        String query = Misc.printf2Str(action);
        String url = Utils.venderownerfomaturl(context, query);
        this.localMonthDataUrl = url;
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, url, false, "数据加载中...");
    }

    private void getTotalActiveChart() {
        String action = "&action=queryUsrActiveTrend";
        String query = Misc.printf2Str(action);
        String url = Utils.venderownerfomaturl(context, query);
        this.totalChartUrl = url;
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, url, false, "数据加载中...");
    }

    private void getTotalNotActiveChart() {
        String action = "&action=queryUsrInactiveTrend";
        String query = Misc.printf2Str(action);
        String url = Utils.venderownerfomaturl(context, query);
        this.notActiveChartUrl = url;
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, url, false, "数据加载中...");
    }

    // Shows a new dialog, requests the same-day counts, then requests the growth series for the
    // chosen range. For 0, with today as day D, adding 1 gives the end date D+1 and subtracting 7
    // gives the start D-6. Case 1 does the same with -14, giving D+1 and D-13. Cases 2 and 3 take
    // a start/end pair from DateUtils.getDate, and case 4 asks for today alone. Any other value
    // sends only the same-day request.
    private void getLastDateData(int dateType) {
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.drawable.frame);
        dialog.show();
        getTheSameDayIncreaseData();
        // A fresh Calendar is needed because the add calls below move it, and a reused one would
        // carry over an earlier shift.
        calendar = Calendar.getInstance();
        switch (dateType) {
            case 0:
                calendar.add(Calendar.DATE, 1);
                String currentTimeSevenDay = Utils.DateFormat("yyyy-MM-dd", calendar.getTime());
                calendar.add(Calendar.DATE, -7);
                String currentTimeSevenLastDay = Utils.DateFormat("yyyy-MM-dd", calendar.getTime());
                L.e("Data", "7当前时间" + currentTimeSevenDay + "-------" + currentTimeSevenLastDay);
                getUserRangeIncreaseData(new String[]{currentTimeSevenLastDay, currentTimeSevenDay});
                break;
            case 1:
                calendar.add(Calendar.DATE, 1);
                String currentTimeFourDay = Utils.DateFormat("yyyy-MM-dd", calendar.getTime());
                calendar.add(Calendar.DATE, -14);
                String currentTimeFourLastDay = Utils.DateFormat("yyyy-MM-dd", calendar.getTime());
                L.e("Data", "14当前时间" + currentTimeFourDay + "-------" + currentTimeFourLastDay);
                getUserRangeIncreaseData(new String[]{currentTimeFourLastDay, currentTimeFourDay});
                break;
            case 2:
                getUserRangeIncreaseData(DateUtils.getDate("month"));
                break;
            case 3:
                getUserRangeIncreaseData(DateUtils.getDate("year"));
                break;
            case 4:
                String sameDayCurrentTime = Utils.DateFormat("yyyy-MM-dd", calendar.getTime());
                L.e("Data", "--当前时间" + sameDayCurrentTime);
                getUserRangeIncreaseData(new String[]{sameDayCurrentTime, sameDayCurrentTime});
                break;
        }
    }

    // dates must have at least two elements, start then end; they fill the sdate and edate
    // placeholders in that order. Overwriting userIncreaseUrl makes only the newest range's reply
    // match in the handler.
    private void getUserRangeIncreaseData(String[] dates) {
        String startTime = dates[0];
        String endTime = dates[1];
        L.e("Data", "14当前时间" + startTime + "-------" + endTime);
        String action = "&action=operationsQueryUsrGrowthPerDay&sdate=%s&edate=%s";
        String query = Misc.printf2Str(action, startTime, endTime);
        userIncreaseUrl = Utils.venderownerfomaturl(context, query);
        L.e("Data", "时间段用户增长userIncreaseUrl--_-----:" + userIncreaseUrl);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, userIncreaseUrl, false, "数据加载中...");
    }

    // Fetches today's registration and visit counts; the reply fills userIncreaseNum and
    // visitCount and dismisses the dialog.
    private void getTheSameDayIncreaseData() {
        String theSameDayCount = "&action=operationsQueryUsrCountDay";
        String query = Misc.printf2Str(theSameDayCount);
        theSameDayIncreaseUrl = Utils.venderownerfomaturl(context, query);
        L.e("Data", "时间段用户增长userIncreaseUrl--_-----:" + theSameDayIncreaseUrl);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, theSameDayIncreaseUrl, false, "数据加载中...");
    }

    // Rebuilds mlbs as three lines from dat. The first comes from the array under type. The second
    // and third come from the arrays under type with every '1' replaced by the character whose
    // code is mPosition, and then startPosition; lineTags chooses which pair of codes is used.
    // Each line gets status z % 3, so 0, 1 and 2 in order. A missing array makes optJSONArray
    // return null and length() throw, which the caller's catch absorbs, leaving mlbs partly
    // filled.
    private void setChartData(JSONObject dat, String type, List<Morelinebean> mlbs, int lineTags, boolean isxTime) {
        mlbs.clear();
        int startPosition, mPosition;
        if (lineTags == 0) {
            startPosition = 55;
            mPosition = 51;
        } else {
            startPosition = 51;
            mPosition = 50;
        }
        List<JSONArray> jsonArrayList = new ArrayList<>();
        JSONArray trendArray = dat.optJSONArray(type);
        JSONArray activeTrendArray = dat.optJSONArray(type.replace('1', (char) mPosition));
        JSONArray noActiveTrendArray = dat.optJSONArray(type.replace('1', (char) startPosition));
        jsonArrayList.add(trendArray);
        jsonArrayList.add(activeTrendArray);
        jsonArrayList.add(noActiveTrendArray);
        String x, y;
        for (int z = 0; z < jsonArrayList.size(); z++) {
            Morelinebean morelinebean = new Morelinebean();
            List<Kv> kvs = new ArrayList<>();
            L.e("data", "总数量：" + jsonArrayList.size() + "-----当前index：" + z);
            for (int i = 0; i < jsonArrayList.get(z).length(); i++) {
                Kv kv = new Kv();
                // With isxTime, labels are cut by getDate from index 4; otherwise the raw x string
                // is kept.
                if (isxTime) {
                    x = getDate(jsonArrayList.get(z).optJSONObject(i).optString("x"), 4);
                    kv.setKey(x);
                    L.e("data", "y：" + x);
                } else {
                    kv.setKey(jsonArrayList.get(z).optJSONObject(i).optString("x"));
                }
                y = jsonArrayList.get(z).optJSONObject(i).optString("y");
                kv.setVal(y);
                L.e("data", "y：" + y);
                kvs.add(kv);
            }
            morelinebean.setKv(kvs);
            morelinebean.setStatus(z % 3);
            mlbs.add(morelinebean);
        }
    }

    // Created with the activity on the main thread, so replies are handled where views can be
    // updated. Returning false from the callback lets the Handler's own handleMessage run as well.
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Builds one line from loginDayTrend with labels cut from index 6 and appends it to
            // loginqushi. The list is not cleared here, so the chart receives every line appended
            // since the activity started.
            if (msg.what == localMonthDataUrl.hashCode()) {// 登录走势
                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        L.e("Data", "登录趋势：---" + obj.toString());
                        JSONObject dat = obj.optJSONObject("dat");
                        String mapStr = dat.optString("todayLoginCount");
                        JSONArray loginDayTrend = dat.optJSONArray("loginDayTrend");
                        List<Kv> kvs = new ArrayList<>();
                        Morelinebean morelinebean = new Morelinebean();
                        for (int i = 0; i < loginDayTrend.length(); i++) {
                            Kv kv = new Kv();
                            String x = loginDayTrend.optJSONObject(i).optString("x");
                            kv.setKey(getDate(x, 6));
                            kv.setVal(loginDayTrend.optJSONObject(i).optString("y"));
                            kvs.add(kv);
                        }
                        personCount.setText(mapStr);
                        morelinebean.setKv(kvs);
                        morelinebean.setStatus(0);
                        loginqushi.add(morelinebean);
                        loginTrendChart.initview(loginqushi, "", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == totalChartUrl.hashCode()) {// 活跃度走势
                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        L.e("Data", "活跃趋势：---" + obj.toString());
                        JSONObject dat = obj.optJSONObject("dat");
                        // lineTags 0 and raw x labels; the three resulting lines draw as statuses
                        // 0, 1 and 2.
                        setChartData(dat, "active1dWeekTrend", huoyuequshi, 0, false);
                        activeTrendChart.initview(huoyuequshi, "", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == notActiveChartUrl.hashCode()) {// 不活跃度的走势
                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        L.e("Data", "不活跃趋势：---" + obj.toString());
                        JSONObject dat = obj.optJSONObject("dat");
                        // lineTags 1 and x labels trimmed by getDate from index 4.
                        setChartData(dat, "inactive1monthTrend", buhuoyuequshi, 1, true);
                        inactiveTrendChart.initview(buhuoyuequshi, "", "");
                    }
                    // Dismissed whether or not desc is ERR_NONE, and again in the catch, so the
                    // first-load dialog closes once this reply is handled.
                    Utils.dimissDialogSilently(dialog);
                } catch (Exception e) {
                    Utils.dimissDialogSilently(dialog);
                    e.printStackTrace();
                }
            } else if (msg.what == userIncreaseUrl.hashCode()) {// 时间段用户增长
                // The old growth line is discarded before parsing, so a failed or non-ERR_NONE
                // reply leaves adminzz empty.
                userGrowthChart.clear();
                adminzz.clear();
                try {
                    JSONObject totalObj = new JSONObject(msg.obj.toString());
                    if (totalObj.optString("desc").equals("ERR_NONE")) {
                        L.e("Data", "用户增长趋势：---" + totalObj.toString());
                        JSONObject datObj = totalObj.optJSONObject("dat");
                        JSONArray creatValue = datObj.optJSONArray("growth");
                        List<Kv> kvs = new ArrayList<Kv>();
                        Morelinebean mlbs = new Morelinebean();
                        for (int i = 0; i < creatValue.length(); i++) {
                            Kv kv = new Kv();
                            JSONObject cretaObj = creatValue.optJSONObject(i);
                            // Takes the part of ts before the first space, then drops everything
                            // up to the first '-'. So "yyyy-MM-dd HH:mm" becomes "MM-dd", and an
                            // empty ts gives an empty label.
                            String str = cretaObj.optString("ts").split(" ")[0];
                            String sss = TextUtils.isEmpty(str) ? "" : str.substring(str.indexOf("-") + 1, str.length());
                            kv.setKey(sss);
                            kv.setVal(cretaObj.optString("val"));
                            kvs.add(kv);
                        }
                        mlbs.setKv(kvs);
                        mlbs.setStatus(0);
                        adminzz.add(mlbs);
                        L.e("Data", "KVs---:" + kvs.size() + "------adminzz-:" + adminzz.size());
                        userGrowthChart.initview(adminzz, "", "");
                    }
                    userGrowthChart.refreshDrawableState();
                    Utils.dimissDialogSilently(dialog);
                } catch (Exception e) {
                    Utils.dimissDialogSilently(dialog);
                    e.printStackTrace();
                }
            } else if (msg.what == theSameDayIncreaseUrl.hashCode()) {//当日用户增长人数
                try {
                    JSONObject totalObj = new JSONObject(msg.obj.toString());
                    if (totalObj.optString("desc").equals("ERR_NONE")) {
                        JSONObject datObj = totalObj.optJSONObject("dat");
                        String regCount = datObj.optString("regCount");
                        String visitCountStr = datObj.optString("visitCount");
                        L.e("Data", "当日用户增长人数" + datObj.toString() + "---访问用户数：" + visitCountStr);
                        // regCount goes to userIncreaseNum; registerInCreaseNum is not written by
                        // this branch.
                        userIncreaseNum.setText(regCount);//用户增长
                        visitCount.setText(visitCountStr);//访问用户
                    }
                    Utils.dimissDialogSilently(dialog);
                } catch (Exception e) {
                    Utils.dimissDialogSilently(dialog);
                    e.printStackTrace();
                }
            }
            return false;
        }
    });

    // Returns x from indexStart onward. When that remainder starts with '0', it is parsed as an
    // int to drop leading zeros, so "07" gives "7" while "12" is kept as is. A leading-zero
    // remainder that is not all digits throws NumberFormatException, and an x shorter than
    // indexStart throws from substring. Both propagate to the handler's catch. A null or empty x
    // returns "".
    private String getDate(String x, int indexStart) {
        String an = "";
        if (TextUtils.isEmpty(x)) {
            return an;
        }
        String forMat = x.substring(indexStart, x.length());
        an = forMat.indexOf("0") == 0 ? (Integer.parseInt(forMat) + "") : forMat;
        return an;
    }
}
