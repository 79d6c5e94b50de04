/*
 * Shows the current day's warnings in a paged list of 10 per page. initData sets the day's start
 * and end times and requests page 0 through queryWarningMore. The handler parses the reply: page 0
 * replaces the list, later pages are appended, and pull-load stays on only while more records
 * remain. Refresh resets page to 0, and load-more advances it; both go through the same handler,
 * which updates the page and total counters. The back button and back key can open HomeActivi, and
 * the screen finishes whenever it stops.
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.adapter.OwnerAlarmAdapter;
import com.calmeto.smartclient.bean.DeviceWarningBean;
import com.calmeto.smartclient.eneity.PlantsWarningRsp;
import com.calmeto.smartclient.eneity.Rsp;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.utils.DeviceUtils;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.xlistview.XListView;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AlarmDetailActivity extends
        BaseActivity implements
        XListView.IXListViewListener {
    private View backRl;
    private XListView lv;
    private String sdate;
    private String edate;
    OwnerAlarmAdapter adapter;
    /**
     * The adapter holds this same list, so changing it and calling notifyDataSetChanged updates
     * the view.
     */
    private List<DeviceWarningBean> alarmDatas = new ArrayList<DeviceWarningBean>();
    private Context context;
    private String action;
    private TextView noAlarmTv;
    private View listContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_detail);
        context = this;

        initView();
        initData();
    }

    private void initData() {
        Date date = new Date();
        // The time part is fixed in each pattern, so the query covers the whole current day, from
        // midnight to 23:59:59.
        sdate = Utils.DateFormat("yyyy-MM-dd 00:00:00", date);
        edate = Utils.DateFormat("yyyy-MM-dd 23:59:59", date);

        L.e("push", "Start time:" + sdate + "-----End time:" + edate);
        queryWarningMore(sdate, edate, page);
    }

    private void initView() {
        noAlarmTv = (TextView) findViewById(R.id.alarm_tv);
        listContainerView = findViewById(R.id.rl_alarm_list_container);
        lv = (XListView) findViewById(R.id.lv);
        backRl = findViewById(R.id.rl_back);
        adapter = new OwnerAlarmAdapter(alarmDatas, context);

        lv.setAdapter(adapter);
        // Both pull actions stay off until a successful reply turns them on.
        lv.setPullRefreshEnable(false);
        lv.setPullLoadEnable(false);
        //XListView监听
        lv.setXListViewListener(this);
        backRl.setOnClickListener(new backClickListener());
    }

    /**
     * Returns false when the package manager finds no activity registered under that package and
     * class name.
     */
    public boolean isActivityExist(String pkg, String cls) {
        Intent it = new Intent();
        it.setClassName(pkg, cls);
        if (it.resolveActivity(getPackageManager()) == null) {
            return false;
        } else {
            return true;
        }
    }

    private class backClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("InlinedApi")
        public void onClick(View v) {
            // The click does anything only when the stored "type" is "0".
            if ("0".equals(SharedPreferencesUtils.getData(context,
                    "type"))) {
                Boolean exi = isActivityExist("com.calmeto.smartclient", "HomeActivi");
                L.e("cb", "HomeActivi失败存在：---" + exi);
                // When the lookup fails, HomeActivi is started with CLEAR_TOP before this screen
                // finishes.
                if (!exi) {
                    Intent intent = new Intent(context, HomeActivi.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
        }
    }

    @Override
    public void onRefresh() {
        // The query runs after a 200 ms delay, on the same looper as the reply handler, so page is
        // read and written on one thread.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                page = 0;
                queryWarningMore(sdate, edate, page);
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page += 1;
                // For example, with allsize 25: page 1 gives 10 < 25 and queries, page 2 gives 20
                // < 25 and queries, and page 3 gives 30 and sends nothing, though page stays at 3.
                if (page * 10 < allsize) {
                    queryWarningMore(sdate, edate, page);
                }
            }
        }, 200);
    }

    private int allsize;
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            try {
                Rsp<PlantsWarningRsp> plantsWarningRsp = (Rsp<PlantsWarningRsp>) Misc
                        .json2type(
                                msg.obj.toString(),
                                new TypeToken<Rsp<PlantsWarningRsp>>() {
                                }.getType());
                if (plantsWarningRsp.desc.equals("ERR_NONE")) {
                    allsize = plantsWarningRsp.dat.total;
                    // A second page is possible only when the total is more than one page of 10.
                    if (allsize > 10) {
                        lv.setPullLoadEnable(true);
                    }
                    List<DeviceWarningBean> warnMsg = plantsWarningRsp.dat.warning;
                    // Uses the page number echoed back in the reply, not the local counter.
                    if (plantsWarningRsp.dat.page == 0) {
                        //只有第一页的时候，才有下拉刷新动作，才会清空
                        alarmDatas.clear();
                        listContainerView.setVisibility(View.VISIBLE);
                        noAlarmTv.setVisibility(View.GONE);
                    }
                    alarmDatas.addAll(warnMsg);
                    L.e("push", "告警数量" + warnMsg.size());
                    lv.setPullRefreshEnable(true);
                } else {
                    L.e("push", "查询告警数量failed：" + plantsWarningRsp.desc);
                    // Here the local page counter decides whether to show the empty-state text.
                    if (page == 0) {
                        noAlarmTv.setVisibility(View.VISIBLE);
                        listContainerView.setVisibility(View.GONE);
                    }
                    lv.setPullLoadEnable(false);
                    lv.setPullRefreshEnable(false);
                }
                adapter.notifyDataSetChanged();
                // For example, allsize 25 on page 2 gives 30 >= 25, so load-more turns off at the
                // last page.
                if ((page + 1) * 10 >= allsize) {
                    lv.setPullLoadEnable(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Also when the request failed or its reply could not be read.
                lv.stopLoadMore();
                lv.stopRefresh();
            }
            // Returning false lets the Handler also run its own handleMessage, which it does not
            // override.
            return false;
        }
    });
    private int page = 0;

    private void queryWarningMore(String sdate, String edate, int page) {
        try {
            action = "&action=webQueryPlantsWarning" + "&sdate="
                    + URLEncoder.encode(sdate, "UTF-8") + "&edate="
                    + URLEncoder.encode(edate, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The i18n value is zh_CN for a Chinese locale and en_US for every other language.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            action = Misc.printf2Str("%s&i18n=%s&page=%s&pagesize=10", action, "zh_CN", page);
        } else {
            action = Misc.printf2Str("%s&i18n=%s&page=%s&pagesize=10", action, "en_US", page);
        }
        String url1 = Utils.ownervenderfomaturl(context, action);
        L.e("push", "select alarm list message:" + url1);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, url1, false, "");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on every stop means this screen is not kept in the back stack.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            List<Activity> finishAct = DeviceUtils.getActivitiesByApplication(this.getApplication());
            // When DeviceUtils reports exactly one activity, HomeActivi is started before the
            // default back handling, so the app does not close to nothing.
            if (finishAct != null && finishAct.size()==1){
                startActivity(new Intent(this, HomeActivi.class));
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
