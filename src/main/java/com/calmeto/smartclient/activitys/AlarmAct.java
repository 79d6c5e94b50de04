/*
 * Shows the alarm list for the user's plants, filtered by alarm level, device type, handling
 * status and a date range, and fetched ten rows at a time. The three spinner popups, the date
 * presets popup, the date-range dialog and the previous/next-day arrows only change filter fields
 * and the page counter, then call queryPlantsWarning. queryPlantsWarning turns those fields into a
 * request whose reply arrives in handler, which fills alarmDatas, refreshes the adapter and turns
 * load-more on or off. Pull-to-refresh and load-more reuse the same request with page reset or
 * advanced. Tapping a row opens a detail screen chosen by the row's device code.
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.adapter.OwnerAlarmAdapter;
import com.calmeto.smartclient.bean.DeviceWarningBean;
import com.calmeto.smartclient.bean.Popbean;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.eneity.PlantsWarningRsp;
import com.calmeto.smartclient.eneity.Rsp;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.ui.DatePickerDialog;
import com.calmeto.smartclient.ui.DateSelectPopWindow;
import com.calmeto.smartclient.ui.SpinnerPopwindow;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.xlistview.XListView;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 告警信息查询页面
 * 筛选条件分为告警类型、设备类型、处理状态三种
 *
 */
public class AlarmAct extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Sent as devtype only while allDeviceMode is false; set from the spinner position in
     * itemClickListener.
     */
    private int deviceType;
    /**
     * Sent as handle=false or handle=true only while allHandleMode is false.
     */
    private boolean handleType;
    private XListView lv;
    private View listContainerView;
    private TextView noAlarmTv;
    /**
     * Sent as level only while allWarningMode is false; position 1 stores 2 and position 2 stores
     * 0.
     */
    private int warningType;
    /**
     * Values of currentPopType, telling the shared itemClickListener which of the three lists the
     * open spinner shows.
     */
    private static final int TYPE_WARNING = 0;
    private static final int TYPE_DEVICE = 1;
    private static final int TYPE_HANDLE = 2;
    /**
     * Pattern of sdate and edate; FORMAT_DATE is only for the date text on screen.
     */
    private static final String FORMAT_TIME_DATE = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_DATE = "yyyy/MM/dd";
    private Context context;
    /**
     * Backing list of the adapter; every change is followed by adapter.notifyDataSetChanged() so
     * the list view stays in step.
     */
    private List<DeviceWarningBean> alarmDatas = new ArrayList<DeviceWarningBean>();
    private View backRl;
    private OwnerAlarmAdapter adapter;
    /**
     * Total row count reported by the last successful reply; drives the load-more checks in
     * handler and onLoadMore.
     */
    private int allsize;
    /**
     * Zero-based page sent to the server with a fixed page size of 10; reset to 0 by every new
     * filter or date query.
     */
    private int page;
    /**
     * Moment this screen was created, saved under the "time" preference when the back button is
     * used.
     */
    private String timenow;
    TextView lasttime;
    private List<Popbean> warningTypeList = new ArrayList<Popbean>();
    private List<Popbean> deviceTypeList = new ArrayList<Popbean>();
    private List<Popbean> handleTypeList = new ArrayList<Popbean>();
    private RelativeLayout typle_lay;
    private RelativeLayout device_lay;
    private RelativeLayout status_lay;
    private SpinnerPopwindow mSpinerPopWindow;
    private TextView typle;
    private TextView device;
    private TextView status;
    CustomProgressDialog dialog;
    /**
     * Set by each spinner header before its popup opens, so the item listener knows which filter
     * the tapped position belongs to.
     */
    private int currentPopType = TYPE_WARNING;
    private LinearLayout lastTimeLay;
    /**
     * When a flag is true, its filter is left out of the request entirely and the matching value
     * field is ignored.
     */
    private boolean allHandleMode = true;
    private boolean allWarningMode = true;
    private boolean allDeviceMode = true;
    private boolean allDateMode = false;
    /**
     * Current range in FORMAT_TIME_DATE form; kept even in all-dates mode, where allDateMode keeps
     * them out of the request.
     */
    private String sdate = "";
    private String edate = "";
    private TextView startDateTv;
    private TextView endDateTv;
    private ImageView calendarIv;
    private LinearLayout dateSelect;
    private DateSelectPopWindow dateSelectPopWindow;
    /**
     * Start and end day used by the previous/next-day arrows; set only by the today and yesterday
     * queries, which initview runs before any click can happen.
     */
    private Calendar scal;
    private Calendar ecal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        // Order matters: the popup lists must exist before any click, and initview must find the
        // views and run the first query before initListener attaches handlers to them.
        initdata();
        initview();
        initListener();

    }
    /**
     * Fills the three popup lists; the index of each entry is the position that itemClickListener
     * maps to a filter value, so reordering or inserting entries changes which filter is sent.
     */
    private void initdata() {
        Popbean bean = new Popbean();
        bean.setName(getResources().getString(R.string.alltyple));
        Drawable drable = getResources().getDrawable(R.drawable.all);
        bean.setDrawable(drable);
        warningTypeList.add(bean);
        Popbean bean1 = new Popbean();
        bean1.setName(getResources().getString(R.string.error));
        Drawable drawable1 = getResources().getDrawable(R.drawable.redyuandian);
        bean1.setDrawable(drawable1);
        warningTypeList.add(bean1);
        Popbean bean2 = new Popbean();
        bean2.setName(getResources().getString(R.string.alarm));
        Drawable drawable2 = getResources().getDrawable(R.drawable.yellowyuandian);
        bean2.setDrawable(drawable2);
        warningTypeList.add(bean2);

        Popbean bean3 = new Popbean();
        bean3.setName(getResources().getString(R.string.alldevice));
        Drawable drawable3 = getResources().getDrawable(R.drawable.greenyuandian);
        bean3.setDrawable(drawable3);
        deviceTypeList.add(bean3);
        Popbean bean4 = new Popbean();
        bean4.setName(getResources().getString(R.string.device_Water_pump));
        Drawable drawable4 = getResources().getDrawable(R.drawable.nibainqi);
        bean4.setDrawable(drawable4);
        deviceTypeList.add(bean4);

        Popbean bean5 = new Popbean();
        bean5.setName(getResources().getString(R.string.allstatus));
        Drawable drawable5 = getResources().getDrawable(R.drawable.all);
        bean5.setDrawable(drawable5);
        handleTypeList.add(bean5);
        Popbean bean6 = new Popbean();
        bean6.setName(getResources().getString(R.string.unclear));
        Drawable drawable6 = getResources().getDrawable(R.drawable.redyuandian);
        bean6.setDrawable(drawable6);
        handleTypeList.add(bean6);
        Popbean bean7 = new Popbean();
        bean7.setName(getResources().getString(R.string.cleared));
        Drawable drawable7 = getResources().getDrawable(R.drawable.greenyuandian);
        bean7.setDrawable(drawable7);
        handleTypeList.add(bean7);
    }
    @SuppressLint("SimpleDateFormat")
    private void initview() {
        context = AlarmAct.this;
        // Captured once, so the value saved on back is the time the screen opened, not the time it
        // was left.
        timenow = new SimpleDateFormat(FORMAT_TIME_DATE).format(new Date(System.currentTimeMillis()));
        noAlarmTv = findViewById(R.id.alarm_tv);

        startDateTv = findViewById(R.id.tv_start_time);
        endDateTv = findViewById(R.id.tv_end_time);
        endDateTv.setVisibility(View.GONE);
        calendarIv = findViewById(R.id.iv_calendar);
        dateSelect = findViewById(R.id.time_select);
        lv = (XListView) findViewById(R.id.lv);
        typle = (TextView) findViewById(R.id.typle);
        device = (TextView) findViewById(R.id.device);
        status = (TextView) findViewById(R.id.status);
        adapter = new OwnerAlarmAdapter(alarmDatas, context);
        backRl = findViewById(R.id.rl_back);
        lasttime = (TextView) findViewById(R.id.lasttime);
        lastTimeLay = (LinearLayout) findViewById(R.id.last_time_lay);
        // The last saved opening time fills lasttime, but the layout stays hidden in both
        // branches.
        String time = SharedPreferencesUtils.getData(context, "time");
        if (TextUtils.isEmpty(time)) {
            lastTimeLay.setVisibility(View.GONE);
        } else {
            lastTimeLay.setVisibility(View.GONE);
            lasttime.setText(time);
        }
        lv.setAdapter(adapter);
        // Both pull actions start off; handler enables refresh after a good reply and load-more
        // when the total exceeds one page.
        lv.setPullRefreshEnable(false);
        lv.setPullLoadEnable(false);
        lv.setXListViewListener(this);
        typle_lay = (RelativeLayout) findViewById(R.id.typle_lay);
        device_lay = (RelativeLayout) findViewById(R.id.device_lay);
        status_lay = (RelativeLayout) findViewById(R.id.status_lay);
        // Created once and shared by every request that asks for a dialog; handler dismisses it in
        // its finally block.
        if (dialog == null) {
            dialog = new CustomProgressDialog(this, getResources().getString(R.string.wanming),
                    R.drawable.frame);
        }
        listContainerView = findViewById(R.id.rl_alarm_list_container);
        listContainerView.setVisibility(View.VISIBLE);
        noAlarmTv.setVisibility(View.GONE);
        // 进入页面默认无筛选条件，告警列表显示当天的告警数据
        try {
            // Besides loading today's alarms, this initializes scal and ecal, which the day arrows
            // add to.
            queryTodayWarning();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListener() {

        backRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saves this screen's opening time so the next visit can show when the alarms were
                // last viewed.
                SharedPreferencesUtils.setData(context, "time", timenow);
                finish();
            }
        });
        typle_lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                currentPopType = TYPE_WARNING;
                // A new popup is built on every tap; all three popups drop down under the
                // alarm-type header, not under their own header.
                mSpinerPopWindow = new SpinnerPopwindow(context, warningTypeList, itemClickListener);
                mSpinerPopWindow.setOnDismissListener(dismissListener);
                mSpinerPopWindow.setWidth(LayoutParams.MATCH_PARENT);
                mSpinerPopWindow.showAsDropDown(typle_lay);

            }
        });
        device_lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                currentPopType = TYPE_DEVICE;
                mSpinerPopWindow = new SpinnerPopwindow(context, deviceTypeList, itemClickListener);
                mSpinerPopWindow.setOnDismissListener(dismissListener);
                mSpinerPopWindow.setWidth(LayoutParams.MATCH_PARENT);
                mSpinerPopWindow.showAsDropDown(typle_lay);


            }
        });
        status_lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                currentPopType = TYPE_HANDLE;
                mSpinerPopWindow = new SpinnerPopwindow(context, handleTypeList, itemClickListener);
                mSpinerPopWindow.setOnDismissListener(dismissListener);
                mSpinerPopWindow.setWidth(LayoutParams.MATCH_PARENT);
                mSpinerPopWindow.showAsDropDown(typle_lay);

            }
        });

        //前一天
        findViewById(R.id.leftview).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //结束时间显示时（按时间段查询），此处直接跳过不处理
                if (endDateTv.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Starts a fresh single-day query: page and list are reset before scal and ecal
                // move back one day together, so both stay on the same day.
                page = 0;
                alarmDatas.clear();
                adapter.notifyDataSetChanged();
                // Example: with scal on day D, the request covers D-1 00:00:00 to D-1 23:59:59.
                scal.add(Calendar.DATE, -1);
                ecal.add(Calendar.DATE, -1);
                sdate = formatSdate(scal);
                edate = formatEdate(ecal);
                startDateTv.setText(Utils.DateFormat(FORMAT_DATE, scal.getTime()));
                allDateMode = false;
                queryPlantsWarning(sdate, edate, true);
            }
        });
        //后一天
        findViewById(R.id.rightview).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //结束时间显示时（按时间段查询），此处直接跳过不处理
                if (endDateTv.getVisibility() == View.VISIBLE) {
                    return;
                }
                // The check reads the displayed date text, so the arrow stops once the shown day
                // is today and the range never moves into the future.
                String s = startDateTv.getText().toString();
                //如果开始时间是“今天”则不允许点击下一天
                if (Utils.isToday(s)) {
                    return;
                }
                page = 0;
                alarmDatas.clear();
                adapter.notifyDataSetChanged();
                // Both calendars move forward together, keeping start and end on the same day.
                scal.add(Calendar.DATE, 1);
                ecal.add(Calendar.DATE, 1);
                startDateTv.setText(Utils.DateFormat(FORMAT_DATE, scal.getTime()));
                sdate = formatSdate(scal);
                edate = formatEdate(ecal);
                allDateMode = false;
                queryPlantsWarning(sdate, edate, true);
            }
        });


        //Calendar 按钮监听
        dateSelect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap on the date area installs a fresh listener on the icon, and each icon
                // tap builds a new presets popup whose buttons all lead to queryWarning.
                calendarIv.setOnClickListener(new OnClickListener() {
                    public void onClick(View calendarView) {
                        //初始化 业务ui
                        dateSelectPopWindow = new DateSelectPopWindow(context, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    queryWarning(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Resets the window alpha to fully opaque when the presets popup closes.
                        dateSelectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                //PopupWindow消失后恢复透明度
                                WindowManager.LayoutParams lp = getWindow().getAttributes();
                                lp.alpha = 1f;
                                getWindow().setAttributes(lp);

                            }
                        });
                        dateSelectPopWindow.showAsDropDown(calendarView);
                    }
                });
                // The first tap on the date area opens the presets too, not only the icon's later taps.
                calendarIv.performClick();
            }
        });
        lv.setOnItemClickListener(new OnItemClickListener() {
            DeviceWarningBean bean;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Guards taps while the list is empty, such as between a filter change and its
                // reply.
                if (alarmDatas.size() <= 0) {
                    CustomToast.longToast(context, R.string.data_error);
                    return;
                }
                try {
                    // Row positions are one ahead of alarmDatas indexes, so position 1 reads index
                    // 0; an out-of-range index is caught, and because bean is a field of this
                    // listener it then keeps the previously tapped row.
                    bean = alarmDatas.get(position - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bean == null) {
                    return;
                }
                // A null alias falls back to the part number for the title passed to the detail
                // screen.
                String devicename = bean.getAlias() == null ? bean.getPn() : bean.getAlias();
                int devcode = bean.getDevcode();
                Class clzz = null;
                intent.putExtra("devicesn", bean.getSn());
                intent.putExtra("devicepn", bean.getPn());
                intent.putExtra("devicecode", devcode + "");
                intent.putExtra("devicename", devicename);
                intent.putExtra("deviceaddr", bean.getDevaddr() + "");
                // 根据设备类型跳转到对应的详情页面
                if (Utils.isshuibeng(devcode) || Utils.isSmallInverter(devcode)) {// 水泵
                    clzz = NibainqiinfoAct.class;
                } else if (Utils.isCollect(devcode)) {
                    // 采集器
                    clzz = CaijiqiinfoAct.class;
                } else if (Utils.isEnvMonitor(devcode)) {
                    // 环境云监测
                    clzz = JianceyiAct.class;
                } else if (Utils.isSupplyMeter(devcode)) {
                    // 智能电表
                    clzz = DianbiaoAct.class;
                } else if (Utils.isCombinerBox(devcode)) {
                    // 汇流箱
                    clzz = DeviceBoxesActivity.class;
                } else if (Utils.isfanggudao(devcode)) {
                    // 防孤岛
                    clzz = FanggudaoAct.class;
                } else if (Utils.isEnergyStorage(devcode)) {
                    //储能机
                    clzz = EnergyStorageActivity.class;
                } else if (Utils.isCharger(devcode)) {
                    //充电桩
                    clzz = ChargerActivity.class;
                }
                // Device codes matching none of the checks leave clzz null, so the tap does
                // nothing.
                if (clzz != null && context != null) {
                    intent.setClass(context, clzz);
                    context.startActivity(intent);
                }
            }
        });
    }

    private void queryWarning(View v) throws ParseException {
        // The popup is updated and closed before the query runs; the clicked button id selects the
        // range.
        dateSelectPopWindow.refreshBtnState(v);
        dimissPopWindow(dateSelectPopWindow);
        switch (v.getId()) {
            case R.id.btn_today://本日
                queryTodayWarning();
                break;
            case R.id.btn_yesterday://昨日
                queryYesterdayWarning();
                break;
            case R.id.btn_this_week://本周
                queryWeekWarning();
                break;
            case R.id.btn_this_month://本月
                queryMonthWarning();
                break;
            case R.id.btn_this_year://本年
                queryYearWarning();
                break;
            case R.id.btn_total://全时段
                queryTotalWarning();
                break;
            case R.id.btn_date_range://日期
                queryDateRangeWarning();
                break;
            default:
                break;
        }
    }

    //本日
    private void queryTodayWarning() throws ParseException {
        // Every query method clears the list, resets page to 0 and turns load-more off before
        // building its range, so a reply for page 0 never lands after stale rows.
        alarmDatas.clear();
        page = 0;
        lv.setPullLoadEnable(false);
        adapter.notifyDataSetChanged();

        //       本日的时间段
        scal = Calendar.getInstance();
        ecal = Calendar.getInstance();

        // Both ends come from the same day: the start pattern carries a fixed 00:00:00 time and
        // the end pattern a fixed 23:59:59.
        sdate = formatSdate(scal);
        edate = formatEdate(ecal);
        allDateMode = false;
        startDateTv.setText(Utils.formatDate(FORMAT_TIME_DATE, FORMAT_DATE, sdate));
        // Hiding the end date puts the screen in single-day mode, the only mode in which the day
        // arrows act.
        endDateTv.setVisibility(View.GONE);
        queryPlantsWarning(sdate, edate, true);
    }


    //昨日
    private void queryYesterdayWarning() throws ParseException {
        alarmDatas.clear();
        page = 0;
        lv.setPullLoadEnable(false);
        adapter.notifyDataSetChanged();
        //               昨日的时间段
        scal = Calendar.getInstance();
        ecal = Calendar.getInstance();
        // Yesterday is today's calendar minus one day on both ends, which also lets the arrows
        // step on from there.
        scal.add(Calendar.DAY_OF_MONTH, -1);
        ecal.add(Calendar.DAY_OF_MONTH, -1);
        sdate = formatSdate(scal);
        edate = formatEdate(ecal);
        startDateTv.setText(Utils.formatDate(FORMAT_TIME_DATE, FORMAT_DATE, sdate));
        endDateTv.setVisibility(View.GONE);
        allDateMode = false;
        queryPlantsWarning(sdate, edate, true);
    }

    //本周
    private void queryWeekWarning() throws ParseException {
        alarmDatas.clear();
        page = 0;
        lv.setPullLoadEnable(false);
        adapter.notifyDataSetChanged();
        //               本周的时间段
        scal = Calendar.getInstance();
        ecal = Calendar.getInstance();
        // Week, month and year ranges come from Utils as ready strings; scal and ecal are not
        // touched, and changeData shows the end date, which disables the day arrows.
        sdate = Utils.firstDayOfWeek(scal);
        edate = Utils.lastDayOfWeek(ecal);
        changeData(sdate, edate);
    }

    //本月
    private void queryMonthWarning() throws ParseException {
        alarmDatas.clear();
        page = 0;
        lv.setPullLoadEnable(false);
        adapter.notifyDataSetChanged();
        // Two separate Calendar instances are read for start and end.
        sdate = Utils.firstDayOfMonth(Calendar.getInstance());
        edate = Utils.lastDayOfMonth(Calendar.getInstance());
        changeData(sdate, edate);
    }

    //本年
    private void queryYearWarning() throws ParseException {
        alarmDatas.clear();
        page = 0;
        lv.setPullLoadEnable(false);
        adapter.notifyDataSetChanged();
        sdate = Utils.firstDayOfYear(Calendar.getInstance());
        edate = Utils.lastDayOfYear(Calendar.getInstance());
        changeData(sdate, edate);
    }

    //全时段
    private void queryTotalWarning() {
        alarmDatas.clear();
        page = 0;
        // All-dates mode drops sdate and edate from the request; the old values stay in the fields
        // and return as soon as any dated query clears the flag.
        allDateMode = true;
        lv.setPullLoadEnable(false);
        adapter.notifyDataSetChanged();
        startDateTv.setText(R.string.date_total);
        //全时段不显示结束时间
        endDateTv.setVisibility(View.VISIBLE);
        // The end date view is shown but empty, which is enough to block the day arrows in this
        // mode.
        endDateTv.setText("");
        queryPlantsWarning(sdate, edate, true);
    }

    //日期 选择自定义日期查询 开始日期晚于结束日期时提示
    private void queryDateRangeWarning() {
        final Calendar calendar = Calendar.getInstance();
        // The dialog starts with the same calendar for start and end, so both open on today.
        final DatePickerDialog dpd = new DatePickerDialog(context, calendar, calendar);
        dpd.setCanceledOnTouchOutside(true);
        dpd.setOnBtnClickListener(new DatePickerDialog.OnDialogButtonClickListener() {
            @Override
            public void onPositiveBtnClicked(View view) {
                Calendar s = dpd.getStartCal();
                Calendar e = dpd.getEndCal();
                // A start after the end shows a tip and returns without closing the dialog, so the
                // user can correct the dates.
                if (s.compareTo(e) > 0) {
                    Utils.showToast(context, R.string.date_compare_tip);
                    return;
                }
                // Full days are used: the start gets 00:00:00 and the end 23:59:59 of their chosen
                // days.
                Utils.dimissDialogSilently(dpd);
                sdate = formatSdate(s);
                edate = formatEdate(e);
                changeData(sdate, edate);
            }

            @Override
            public void onNegativeBtnClicked(View view) {
                Utils.dimissDialogSilently(dpd);
            }
        });

        dpd.show();
        Window win = dpd.getWindow();
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = win.getAttributes();
        // The size is applied after show() so the dialog window exists; on a 1080 by 1920 display
        // it becomes 972 wide and 1536 high.
        lp.height = (int) (d.getHeight() * 0.8);
        lp.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        win.setAttributes(lp);
    }


    /**
     * Shared by the range queries: shows "start" and "-end" as dates, makes the end visible so the
     * day arrows stop, leaves all-dates mode and requests page 0 with the dialog.
     */
    private void changeData(String sdate, String edate) {
        try {
            startDateTv.setText(Utils.formatDate(FORMAT_TIME_DATE, FORMAT_DATE, sdate));
            endDateTv.setVisibility(View.VISIBLE);
            endDateTv.setText("-" + Utils.formatDate(FORMAT_TIME_DATE, FORMAT_DATE, edate));
            allDateMode = false;
            queryPlantsWarning(sdate, edate, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from dismissing is swallowed, so a popup that cannot be dismissed does not
     * stop the query that follows.
     */
    private void dimissPopWindow(PopupWindow pp) {
        try {
            pp.dismiss();
        } catch (Exception e) {

        }
    }
    /**
     * Start of the given day, for example day D becomes "D 00:00:00" in yyyy-MM-dd form.
     */
    private String formatSdate(Calendar c) {
        return Utils.DateFormat("yyyy-MM-dd 00:00:00", c.getTime());
    }

    /**
     * End of the given day, "D 23:59:59", so the range includes the whole last day.
     */
    private String formatEdate(Calendar c) {
        return Utils.DateFormat("yyyy-MM-dd 23:59:59", c.getTime());
    }

    /**
     * Kept as a field so the last request address is available after the call.
     */
    private String queryPlantsWarningurl = "";
    private void queryPlantsWarning(String sdate, String edate, boolean showdialog) {
        try {
            // The dates contain a space and colons, so they are URL-encoded: the space becomes +
            // and each colon %3A; if encoding fails the raw values are used.
            sdate = URLEncoder.encode(sdate, "UTF-8");
            edate = URLEncoder.encode(edate, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String baseUrl = "&action=webQueryPlantsWarning";
        // Each filter is added only when its all-mode flag is false, so an untouched filter is not
        // sent at all.
        if (!allDeviceMode) {
            baseUrl = baseUrl + "&devtype=" + deviceType;
        }
        if (!allWarningMode) {
            baseUrl = baseUrl + "&level=" + warningType;
        }
        if (!allHandleMode) {
            baseUrl = baseUrl + "&handle=" + handleType;
        }
        if (!allDateMode) {
            baseUrl = baseUrl + "&sdate=" + sdate + "&edate=" + edate;
        }
        // Language and page are always appended and the page size is fixed at 10, which matches
        // the arithmetic in handler and onLoadMore.
        String format = "%s&i18n=%s&page=%s&pagesize=10";
        baseUrl = Misc.printf2Str(format, baseUrl, Utils.getLanguage(context), page);
        queryPlantsWarningurl = Utils.ownervenderfomaturl(context, baseUrl);
        if (showdialog) {
            // Refresh and load-more pass false, so only user-started queries show the blocking
            // dialog.
            Utils.showDialogSilently(dialog);
        }
        L.e("Data", "告警信息查询-----queryPlantsWarningurl------" + queryPlantsWarningurl);
        // The reply is delivered as a Message to handler, where the list is updated.
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantsWarningurl, false, "");
    }
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // The reply is parsed into a response wrapper; any parse or null failure falls to
                // the catch and the finally block.
                String result = msg.obj.toString();
                Rsp<PlantsWarningRsp> rsp = (Rsp<PlantsWarningRsp>) Misc.json2type(result, new TypeToken<Rsp<PlantsWarningRsp>>() {
                }.getType());
                // Only "ERR_NONE" counts as success; any other description is treated as no data.
                if (rsp.desc.equals("ERR_NONE")) {
                    allsize = rsp.dat.total;
                    // More than one page of 10 rows turns load-more on; the check after
                    // notifyDataSetChanged may turn it off again.
                    if (allsize > 10) {
                        lv.setPullLoadEnable(true);
                    }
                    List<DeviceWarningBean> items = rsp.dat.warning;
                    // The page number in the reply, not the local counter, decides when old rows
                    // are replaced, so a page-0 reply from refresh replaces the list instead of
                    // adding to it.
                    if (rsp.dat.page == 0) {
                        alarmDatas.clear();
                        listContainerView.setVisibility(View.VISIBLE);
                        noAlarmTv.setVisibility(View.GONE);
                    }
                    alarmDatas.addAll(items);
                    lv.setPullRefreshEnable(true);
                } else {
                    // A failed first page switches to the empty-list text; a failure on a later
                    // page keeps the rows already shown.
                    if (page == 0) {
                        noAlarmTv.setVisibility(View.VISIBLE);
                        listContainerView.setVisibility(View.GONE);
                    }
                    lv.setPullLoadEnable(false);
                    lv.setPullRefreshEnable(false);
                }
                adapter.notifyDataSetChanged();
                // Example with a total of 25: after page 0, 10 < 25 keeps load-more; after page 1,
                // 20 < 25 keeps it; after page 2, 30 >= 25 turns it off.
                if ((page + 1) * 10 >= allsize) {
                    lv.setPullLoadEnable(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Also when the request failed or its reply could not be read.
                lv.stopLoadMore();
                lv.stopRefresh();
                Utils.dimissDialogSilently(dialog);
            }
        }
    };

    @Override
    public void onRefresh() {
        // The query runs after a 200 ms delay on the handler's thread, with the current filters
        // and range.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Resetting page here makes the reply come back as page 0, which clears the list
                // in handler.
                page = 0;
                queryPlantsWarning(sdate, edate, false);
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The counter advances before the check, so with a total of 25 the call that sets
                // page 3 sends nothing because 30 is not below 25.
                page++;
                if ((page * 10) < allsize) {
                    queryPlantsWarning(sdate, edate, false);
                }
            }
        }, 200);
    }

    /**
     * 下拉框item的点击
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // The popup is closed first; the position is then read against the list that
            // currentPopType says was shown.
            mSpinerPopWindow.dismiss();
            if (currentPopType == TYPE_WARNING) {
                typle.setText(warningTypeList.get(pos).getName());
                // Position 0 of every list means no filter, so the value field is left as it was
                // but is no longer sent.
                if (pos == 0) {
                    allWarningMode = true;
                } else if (pos == 1) {
                    warningType = 2;
                    allWarningMode = false;
                } else if (pos == 2) {
                    warningType = 0;
                    allWarningMode = false;
                }
            } else if (currentPopType == TYPE_DEVICE) {
                device.setText(deviceTypeList.get(pos).getName());
                // Positions 1 to 5 each map to a fixed device type value; positions past the end
                // of deviceTypeList cannot be tapped.
                if (pos == 0) {
                    allDeviceMode = true;
                } else if (pos == 1) {
                    deviceType = 3585;
                    allDeviceMode = false;
                } else if (pos == 2) {
                    deviceType = 1280;
                    allDeviceMode = false;
                } else if (pos == 3) {
                    deviceType = 768;
                    allDeviceMode = false;
                } else if (pos == 4) {
                    deviceType = 1024;
                    allDeviceMode = false;
                } else if (pos == 5) {
                    deviceType = 2560;
                    allDeviceMode = false;
                }
            } else if (currentPopType == TYPE_HANDLE) {
                status.setText(handleTypeList.get(pos).getName());
                // Position 1 sends handle=false and position 2 sends handle=true.
                if (pos == 0) {
                    allHandleMode = true;
                } else if (pos == 1) {
                    handleType = false;
                    allHandleMode = false;
                } else if (pos == 2) {
                    handleType = true;
                    allHandleMode = false;
                }

            }
            // Any filter change restarts from page 0 with the current date range, and the date
            // mode is kept as it was.
            alarmDatas.clear();
            page = 0;
            lv.setPullLoadEnable(false);
            adapter.notifyDataSetChanged();
            queryPlantsWarning(sdate, edate, true);
        }
    };
    private OnDismissListener dismissListener = new OnDismissListener() {

        @Override
        public void onDismiss() {
        }
    };
}
