/*
 * A LinearLayout that shows a plant's device warnings, fetched ten at a time from a web request
 * and filtered by level, device type, handled state and date. After construction, initView must be
 * called: it refills the filter option lists, binds the child views, wires the listeners and runs
 * the first query for today. Filter and date handlers reset the rows and paging, then call
 * queryPlantsWarning, which builds the URL from the filter fields and the all*Mode flags. The
 * response reaches handler, which fills alarmDatas (shared with the adapter) and turns load-more
 * on or off. sdate and edate are shared by the arrow buttons, the date popup and the paging
 * callbacks.
 */
package com.calmeto.smartclient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.activitys.CaijiqiinfoAct;
import com.calmeto.smartclient.activitys.ChargerActivity;
import com.calmeto.smartclient.activitys.DeviceBoxesActivity;
import com.calmeto.smartclient.activitys.DianbiaoAct;
import com.calmeto.smartclient.activitys.EnergyStorageActivity;
import com.calmeto.smartclient.activitys.FanggudaoAct;
import com.calmeto.smartclient.activitys.JianceyiAct;
import com.calmeto.smartclient.activitys.NibainqiinfoAct;
import com.calmeto.smartclient.adapter.OwnerAlarmAdapter;
import com.calmeto.smartclient.bean.DeviceWarningBean;
import com.calmeto.smartclient.bean.Popbean;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.eneity.PlantsWarningRsp;
import com.calmeto.smartclient.eneity.Rsp;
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

public class Plantalarmview extends LinearLayout implements XListView.IXListViewListener
{

    /**
     * Activity passed to initView and null before it; used to start detail screens, finish on
     * back, reset window alpha and format URLs.
     */
    private Activity context;
	/**
	 * FORMAT_TIME_DATE matches the sdate/edate strings; FORMAT_DATE is the shorter form shown in
	 * startDateTv and the form the right-arrow check reads back.
	 */
	private static final String FORMAT_TIME_DATE = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT_DATE = "yyyy/MM/dd";

	/**
	 * These values go into currentPopType, so setAnimationRote and itemClickListener know which
	 * arrow and which option list belong to the open popup.
	 */
	private static final int TYPE_WARNING = 0;
	private static final int TYPE_DEVICE = 1;
	private static final int TYPE_HANDLE = 2;

	/**
	 * Selected filter values; each one is sent only while its matching all*Mode flag is false.
	 */
	private int warningType;
	private int deviceType;
	private boolean handleType;

	private ImageView calendarIv;
	private TextView noAlarmTv;
	private TextView startDateTv;
	private TextView endDateTv;
	private XListView lv;
	private OwnerAlarmAdapter adapter;
	/** PopWindow */
	private DateSelectPopWindow dateSelectPopWindow;

	/**
	 * Rows the adapter renders; it is changed in place, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<DeviceWarningBean> alarmDatas = new ArrayList<DeviceWarningBean>();
	private List<Popbean> warningTypeList = new ArrayList<>();
	private List<Popbean> deviceTypeList = new ArrayList<>();
	private List<Popbean> handleTypeList = new ArrayList<>();

	/**
	 * Zero-based page index sent with every request; the page size is fixed at 10 here and in the
	 * paging arithmetic.
	 */
	private int page;


	/**
	 * Current range as "yyyy-MM-dd HH:mm:ss" strings, kept unencoded so paging, refresh and filter
	 * changes can resend them.
	 */
	private String sdate = "";
	private String edate = "";

	private View backRl;
	private TextView typle;
	private TextView device;
	private TextView status;
	TextView lasttime;
	private RelativeLayout typle_lay;
	private RelativeLayout device_lay;
	private RelativeLayout status_lay;
	private RelativeLayout leftView;
	private RelativeLayout rightView;

	private ImageButton typleIv;
	private ImageButton deviceIv;
	private ImageButton statusIv;

	private SpinnerPopwindow mSpinerPopWindow;

	/**
	 * Calendars for single-day mode; the today and yesterday queries set them, and the arrow
	 * buttons shift both by one day.
	 */
	private Calendar scal;
	private Calendar ecal;
	/**
	 * Time captured in initView; the back button stores it under "time", and the next initView
	 * shows it as the last viewed time.
	 */
	private String timenow;

	private int currentPopType = 0;
	/**
	 * True means that filter is left out of the request; allDateMode true drops sdate and edate so
	 * all dates are queried.
	 */
	private boolean allHandleMode = true;
	private boolean allWarningMode = true;
	private boolean allDeviceMode = true;
	private boolean allDateMode = false;
	private View listContainerView;
	/**
	 * Whether the current arrow is turned to 180 degrees; it flips when a popup opens and again
	 * when it is dismissed.
	 */
	private boolean isChange = false;
	private LinearLayout lastTimeLay;

	private String queryPlantsWarningurl = "";
	private String pid = "";

	/**
	 * The constructors only inflate the layout; no view fields are bound until initView runs.
	 */
	public Plantalarmview(Context context)
	{
		super(context);
		setContentView();
	}

	public Plantalarmview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setContentView();
	}


	/**
	 * Option lists for the three popups; the list order matches the pos branches in
	 * itemClickListener, with entry 0 meaning no filter.
	 */
	private void initdata(){
		Popbean bean1 = new Popbean();
		bean1.setName(getResources().getString(R.string.alltyple));
		bean1.setDrawable(getResources().getDrawable(R.drawable.all));
		warningTypeList.add(bean1);
		Popbean bean2 = new Popbean();
		bean2.setName(getResources().getString(R.string.alarm));
		bean2.setDrawable(getResources().getDrawable(R.drawable.yellowyuandian));
		warningTypeList.add(bean2);
		Popbean bean3 = new Popbean();
		bean3.setName(getResources().getString(R.string.error));
		bean3.setDrawable(getResources().getDrawable(R.drawable.redyuandian));
		warningTypeList.add(bean3);
		Popbean bean4 = new Popbean();
		bean4.setName(getResources().getString(R.string.alldevice));
		bean4.setDrawable(getResources().getDrawable(R.drawable.greenyuandian));
		deviceTypeList.add(bean4);
		Popbean bean5 = new Popbean();
		bean5.setName(getResources().getString(R.string.device_Water_pump));
		bean5.setDrawable(getResources().getDrawable(R.drawable.nibainqi));
		deviceTypeList.add(bean5);
		Popbean bean6 = new Popbean();
		bean6.setName(getResources().getString(R.string.allstatus));
		bean6.setDrawable(getResources().getDrawable(R.drawable.all));
		handleTypeList.add(bean6);
		Popbean bean7 = new Popbean();
		bean7.setName(getResources().getString(R.string.unclear));
		bean7.setDrawable(getResources().getDrawable(R.drawable.redyuandian));
		handleTypeList.add(bean7);
		Popbean bean8 = new Popbean();
		bean8.setName(getResources().getString(R.string.cleared));
		bean8.setDrawable(getResources().getDrawable(R.drawable.greenyuandian));
		handleTypeList.add(bean8);}




	  /**
	   * Inflates activity_alarm with this view as root, which lets initView find the children with
	   * findViewById.
	   */
	  void setContentView()
	  {
		View.inflate(getContext(), R.layout.activity_alarm, this);
	  }

	/**
	 * Empties the option lists and rows, so a repeated initView does not add the options a second
	 * time.
	 */
	private void clearData(){
		warningTypeList.clear();
		deviceTypeList.clear();
		handleTypeList.clear();
		alarmDatas.clear();
	}

	@SuppressLint("SimpleDateFormat")
	public void initView(Activity context,String pid)
	{
		// clearData must run before initdata, or each call would append a second copy of every
		// option.
		clearData();
		initdata();
		this.pid = pid;
		this.context = context;
		timenow = new SimpleDateFormat(FORMAT_TIME_DATE).format(new Date(System.currentTimeMillis()));
		noAlarmTv = (TextView) findViewById(R.id.alarm_tv);
		startDateTv = (TextView) findViewById(R.id.tv_start_time);
		endDateTv = (TextView) findViewById(R.id.tv_end_time);
		calendarIv = (ImageView) findViewById(R.id.iv_calendar);

		lv = (XListView) findViewById(R.id.lv);
		typle = (TextView) findViewById(R.id.typle);
		device = (TextView) findViewById(R.id.device);
		status = (TextView) findViewById(R.id.status);

		adapter = new OwnerAlarmAdapter(alarmDatas,context,1);

		backRl = findViewById(R.id.rl_back);

		lasttime = (TextView) findViewById(R.id.lasttime);
		lastTimeLay = (LinearLayout) findViewById(R.id.last_time_lay);

		leftView = (RelativeLayout) findViewById(R.id.leftview);
		rightView = (RelativeLayout) findViewById(R.id.rightview);

		typle_lay = (RelativeLayout) findViewById(R.id.typle_lay);
		device_lay = (RelativeLayout) findViewById(R.id.device_lay);
		status_lay = (RelativeLayout) findViewById(R.id.status_lay);

		listContainerView = findViewById(R.id.rl_alarm_list_container);
		
		listContainerView.setVisibility(View.VISIBLE);
		noAlarmTv.setVisibility(View.GONE);

		typleIv = (ImageButton) findViewById(R.id.typle_iv);
		deviceIv = (ImageButton) findViewById(R.id.device_iv);
		statusIv = (ImageButton) findViewById(R.id.status_iv);


		// The time saved when leaving the screen; its row stays hidden when nothing has been
		// stored yet.
		String time = SharedPreferencesUtils.getData(context, "time");
		if (TextUtils.isEmpty(time)){
			lastTimeLay.setVisibility(View.GONE);
		}else{
			lastTimeLay.setVisibility(View.VISIBLE);
			lasttime.setText(time);
		}

		

		lv.setAdapter(adapter);
		// Pull refresh and load-more stay off until a successful response turns them on in
		// handler.
		lv.setPullRefreshEnable(false);
		lv.setPullLoadEnable(false);
		lv.setXListViewListener(this);
		
		initListener();


		// The progress dialog is created only once and reused by later initView calls and queries.
		if (dialog == null) {
			dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.drawable.frame);
		}
		dialog.show();
		// Only the date parsing in the today query can throw here; the error is logged and no
		// query is made.
		try {
			queryTodayWarning();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles the rotation of the arrow belonging to the current filter popup.
	 */
	@SuppressLint("NewApi")
	private void setAnimationRote() {
		// typleIv is the default and belongs to TYPE_WARNING; the other two types choose their own
		// arrow.
		View view = typleIv;
		if (currentPopType == TYPE_DEVICE) {
			view = deviceIv;
		} else if (currentPopType == TYPE_HANDLE) {
			view = statusIv;
		}
		// Opening a popup turns its arrow to 180 degrees; dismissListener calls this again, which
		// turns it back to 0.
		if (isChange) {
			isChange = false;
			view.animate().setDuration(500).rotation(0).start();
		} else {
			isChange = true;
			view.animate().setDuration(500).rotation(180).start();
		}
	}

	private void initListener() {
		backRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the time this screen was opened before finishing, so the next visit can
				// show it.
				SharedPreferencesUtils.setData(context,"time",timenow);
				context.finish();
			}
		});
		
		typle_lay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPopType = TYPE_WARNING;
				// A new popup is built on each click, using the option list that matches
				// currentPopType.
				mSpinerPopWindow = new SpinnerPopwindow(context, warningTypeList, itemClickListener);
				mSpinerPopWindow.setOnDismissListener(dismissListener);
				mSpinerPopWindow.setWidth(LayoutParams.MATCH_PARENT);
				mSpinerPopWindow.showAsDropDown(typle_lay);
				setAnimationRote();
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
				setAnimationRote();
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
				setAnimationRote();
			}
		});

		leftView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The arrows only move single days; endDateTv is visible in range, week, month,
				// year and total modes, so they do nothing there.
				if (endDateTv.getVisibility() == View.VISIBLE)
					return;
				page = 0;
				alarmDatas.clear();
				adapter.notifyDataSetChanged();
				// Both calendars move back together: a start of day N becomes day N-1 at 00:00:00
				// and the end becomes day N-1 at 23:59:59.
				scal.add(Calendar.DAY_OF_MONTH, -1);
				ecal.add(Calendar.DAY_OF_MONTH, -1);
				sdate = formatSdate(scal);
				edate = formatEdate(ecal);
				startDateTv.setText(Utils.DateFormat(FORMAT_DATE, scal.getTime()));
				allDateMode = false;
				queryPlantsWarning(sdate, edate, true);
			}
		});

		rightView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (endDateTv.getVisibility() == View.VISIBLE)
					return;
				String dateStr = startDateTv.getText().toString();
				// Stepping stops at today; this relies on startDateTv holding a FORMAT_DATE string
				// that Utils.isToday can read.
				if (Utils.isToday(dateStr)) {
					return;
				}
				page = 0;
				alarmDatas.clear();
				adapter.notifyDataSetChanged();
				scal.add(Calendar.DAY_OF_MONTH, 1);
				ecal.add(Calendar.DAY_OF_MONTH, 1);
				startDateTv.setText(Utils.DateFormat(FORMAT_DATE, scal.getTime()));
				sdate = formatSdate(scal);
				edate = formatEdate(ecal);
				allDateMode = false;
				queryPlantsWarning(sdate, edate, true);
			}
		});

		calendarIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup's click listener passes the pressed button to queryWarning, which
				// picks the range from the button id.
				dateSelectPopWindow = new DateSelectPopWindow(context, new OnClickListener() {
					public void onClick(View v) {
						try {
							queryWarning(v);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				dateSelectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Sets the activity window's alpha back to 1 when the date popup closes.
						WindowManager.LayoutParams attributes = context.getWindow().getAttributes();
						attributes.alpha = 1;
						context.getWindow().setAttributes(attributes);
					}
				});

				dateSelectPopWindow.showAsDropDown(v);
			}

		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private DeviceWarningBean bean;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Class clazz;
				String alias = "";
				if (alarmDatas.size() > 0) {
					// The list position is shifted by one to get the alarmDatas index, so position
					// 1 reads alarmDatas.get(0).
					bean = alarmDatas.get(position - 1);
					alias = bean.getAlias();
					// Uses the pn value as the display name when the row has no alias.
					if (alias == null) {
						alias = bean.getPn();
					}
				}
				int devcode = bean.getDevcode();
				// The device code picks the detail screen; the first test that matches wins, and
				// an unknown code shows a toast and opens nothing.
				if (Utils.isshuibeng(devcode) || Utils.isSmallInverter(devcode)) {
					clazz = NibainqiinfoAct.class;
				} else if (Utils.isCollect(devcode)) {// 采集器
					clazz = CaijiqiinfoAct.class;
				} else if (Utils.isEnvMonitor(devcode)) {// 检测仪
					clazz = JianceyiAct.class;
				} else if (Utils.isSupplyMeter(devcode)) {// 电表
					clazz = DianbiaoAct.class;
				} else if (Utils.isCombinerBox(devcode)) {// 汇流箱
					clazz = DeviceBoxesActivity.class;
				} 
				 else if (Utils.isfanggudao(devcode)) {
				 clazz = FanggudaoAct.class;
				 } else if(Utils.isEnergyStorage(devcode)){
					clazz = EnergyStorageActivity.class;
				}else if (Utils.isCharger(devcode)) {
					clazz = ChargerActivity.class;} 
				else {
					CustomToast.longToast(context, R.string.device_type_error);
					return;
 				}
				// The detail screen gets the device's sn, pn, code (as a string), name and address
				// as extras.
				intent.putExtra("devicesn", bean.getSn());
				intent.putExtra("devicepn", bean.getPn());
				intent.putExtra("devicecode", devcode + "");
				intent.putExtra("devicename", alias);
				intent.putExtra("deviceaddr", bean.getDevaddr());
				if (context != null) {
					intent.setClass(context, clazz);
					context.startActivity(intent);
				}
			}
		});

		
	}

	/**
	 * Updates the popup's button state and closes it first; a button id with no branch below
	 * starts no query.
	 */
	private void queryWarning(View v) throws ParseException {
		dateSelectPopWindow.refreshBtnState(v);
		dimissPopWindow(dateSelectPopWindow);

		int viewId = v.getId();
		if (viewId == R.id.btn_today) {
			queryTodayWarning();
		} else if (viewId == R.id.btn_yesterday) {
			queryYesterdayWarning();
		} else if (viewId == R.id.btn_this_week) {
			queryWeekWarning();
		} else if (viewId == R.id.btn_this_month) {
			queryMonthWarning();
		} else if (viewId == R.id.btn_this_year) {
			queryYearWarning();
		} else if (viewId == R.id.btn_total) {
			queryTotalWarning();
		} else if (viewId == R.id.btn_date_range) {
			queryDateRangeWarning();
		}
	}

	/**
	 * Single-day mode for today: the start is 00:00:00 and the end 23:59:59 of the same day, and
	 * hiding endDateTv turns the arrows back on.
	 */
	private void queryTodayWarning() throws ParseException {
		alarmDatas.clear();
		page = 0;
		lv.setPullLoadEnable(false);
		adapter.notifyDataSetChanged();

		scal = Calendar.getInstance();
		ecal = Calendar.getInstance();
		sdate = formatSdate(scal);
		edate = formatEdate(ecal);
		startDateTv.setText(Utils.formatDate(FORMAT_TIME_DATE, FORMAT_DATE, sdate));
		endDateTv.setVisibility(View.GONE);
		allDateMode = false;
		queryPlantsWarning(sdate, edate, true);
	}

	/**
	 * Same as today but with both calendars moved back one day, so the arrows then step from
	 * yesterday.
	 */
	private void queryYesterdayWarning() throws ParseException {
		alarmDatas.clear();
		page = 0;
		lv.setPullLoadEnable(false);
		adapter.notifyDataSetChanged();

		scal = Calendar.getInstance();
		ecal = Calendar.getInstance();
		scal.add(Calendar.DAY_OF_MONTH, -1);
		ecal.add(Calendar.DAY_OF_MONTH, -1);

		sdate = formatSdate(scal);
		edate = formatEdate(ecal);
		startDateTv.setText(Utils.formatDate(FORMAT_TIME_DATE, FORMAT_DATE, sdate));
		endDateTv.setVisibility(View.GONE);
		allDateMode = false;
		queryPlantsWarning(sdate, edate, true);
	}

	/**
	 * Week, month and year get their bounds from Utils and go through changeData, which shows the
	 * end date and so disables the arrows.
	 */
	private void queryWeekWarning() throws ParseException {
		alarmDatas.clear();
		page = 0;
		lv.setPullLoadEnable(false);
		adapter.notifyDataSetChanged();

		scal = Calendar.getInstance();
		ecal = Calendar.getInstance();
		sdate = Utils.firstDayOfWeek(scal);
		edate = Utils.lastDayOfWeek(ecal);
		changeData(sdate, edate);
	}

	private void queryMonthWarning() throws ParseException {
		alarmDatas.clear();
		page = 0;
		lv.setPullLoadEnable(false);
		adapter.notifyDataSetChanged();

		sdate = Utils.firstDayOfMonth(Calendar.getInstance());
		edate = Utils.lastDayOfMonth(Calendar.getInstance());
		changeData(sdate, edate);
	}

	private void queryYearWarning() throws ParseException {
		alarmDatas.clear();
		page = 0;
		lv.setPullLoadEnable(false);
		adapter.notifyDataSetChanged();

		sdate = Utils.firstDayOfYear(Calendar.getInstance());
		edate = Utils.lastDayOfYear(Calendar.getInstance());
		changeData(sdate, edate);
	}

	/**
	 * Keeps the old sdate and edate but sets allDateMode, so the request carries no dates; later
	 * filter changes stay in total mode.
	 */
	private void queryTotalWarning() {
		alarmDatas.clear();
		page = 0;
		lv.setPullLoadEnable(false);
		adapter.notifyDataSetChanged();

		startDateTv.setText(R.string.date_total);
		endDateTv.setVisibility(View.VISIBLE);
		endDateTv.setText("");
		allDateMode = true;
		queryPlantsWarning(sdate, edate, true);
	}

	private void queryDateRangeWarning() {
		final Calendar tempCal = Calendar.getInstance();
		final DatePickerDialog dpd = new DatePickerDialog(context, tempCal, tempCal);
		dpd.setCanceledOnTouchOutside(true);
		dpd.setOnBtnClickListener(new DatePickerDialog.OnDialogButtonClickListener() {

			@Override
			public void onPositiveBtnClicked(View control) {
				Calendar sCal = dpd.getStartCal();
				Calendar eCal = dpd.getEndCal();
				// A start date after the end date shows a toast and leaves the dialog open for
				// another try.
				if (sCal.compareTo(eCal) > 0) {
					Utils.showToast(context, R.string.date_compare_tip);
					return;
				}
				// Only a valid range closes the dialog; changeData then shows it and queries.
				Utils.dimissDialogSilently(dpd);
				sdate = formatSdate(sCal);
				edate = formatEdate(eCal);
				changeData(sdate, edate);
			}

			@Override
			public void onNegativeBtnClicked(View control) {
				Utils.dimissDialogSilently(dpd);
			}
		});
		dpd.show();
		// Window attributes are set after show(), which sizes the dialog to 80% of the screen
		// height and 90% of its width.
		Window window = dpd.getWindow();
		Display d = context.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
		p.width = (int) (d.getWidth() * 0.9);
		window.setAttributes(p);
	}

	/**
	 * Shows "start -end" and makes endDateTv visible, which disables the day arrows; if date
	 * formatting throws, the error is logged and no query is sent.
	 */
	private void changeData(String startDate, String endDate) {
		try {
			startDateTv.setText(Utils.formatDate(FORMAT_TIME_DATE, FORMAT_DATE, startDate));
			endDateTv.setVisibility(View.VISIBLE);
			endDateTv.setText("-" + Utils.formatDate(FORMAT_TIME_DATE, FORMAT_DATE, endDate));
			allDateMode = false;
			queryPlantsWarning(startDate, endDate, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the popup and ignores any exception the dismiss throws.
	 */
	private void dimissPopWindow(PopupWindow frontPopWindow) {
		try {
			frontPopWindow.dismiss();
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Shared by all three spinner popups; on dismiss it turns the current arrow back.
	 */
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			setAnimationRote();
		}
	};

	/**
	 * The time part is a literal in the pattern, so any time on a day becomes that day at 00:00:00
	 * here and 23:59:59 in formatEdate.
	 */
	private String formatSdate(Calendar cal) {
		return Utils.DateFormat("yyyy-MM-dd 00:00:00", cal.getTime());
	}

	private String formatEdate(Calendar cal) {
		return Utils.DateFormat("yyyy-MM-dd 23:59:59", cal.getTime());
 	}

	/**
	 * Encodes the dates with URLEncoder, which turns the space into '+' and each ':' into "%3A". A
	 * filter is added only while its all*Mode flag is false. Misc.printf2Str fills the pattern
	 * with the language and page. flag shows the dialog for user-started queries, and the response
	 * goes to handler.
	 */
	private void queryPlantsWarning(String sd, String ed, boolean flag) {
		try {
			sd = URLEncoder.encode(sd, "UTF-8");
			ed = URLEncoder.encode(ed, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String urlTemp = "&action=webQueryPlantsWarning&plantid=" + pid;
		if (!allDeviceMode) {
			urlTemp += ("&devtype=" + deviceType);
		}
		if (!allWarningMode) {
			urlTemp += ("&level=" + warningType);
		}
		if (!allHandleMode) {
			urlTemp += ("&handle=" + handleType);
		}
		if (!allDateMode) {
			urlTemp += ("&sdate=" + sd + "&edate=" + ed);
		}
		String url3 = "%s&i18n=%s&page=%s&pagesize=10";
		urlTemp = Misc.printf2Str(url3, urlTemp, Utils.getLanguage(context), page);
		queryPlantsWarningurl = Utils.ownervenderfomaturl(context,urlTemp);
		if (flag) {
			Utils.showDialogSilently(dialog);
		}
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context,
				handler, queryPlantsWarningurl,
				false, "");
	}

	/**
	 * Re-queries page 0 after 200 ms without the dialog; handler replaces the rows because the
	 * response is for page 0.
	 */
	@Override
	public void onRefresh() {

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				page = 0;
				queryPlantsWarning(sdate, edate, false);
			}
		}, 200L);
	}

	/**
	 * page goes up before the check, even when no request is sent. Example with allsize 25: page 1
	 * gives 10<25 and page 2 gives 20<25, so both query; page 3 gives 30, and nothing is sent.
	 */
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (++page * 10 < allsize) {
					queryPlantsWarning(sdate, edate, false);
				}
			}
		}, 200L);
	}
	CustomProgressDialog dialog;

	/**
	 * Total number of warnings reported by the last successful response; used by the paging
	 * checks.
	 */
	private int allsize;

	Handler handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			try {
				// The JSON in msg.obj is parsed into Rsp<PlantsWarningRsp>; a failed parse or a
				// null field falls into the catch.
				String warningRspText = msg.obj.toString();
				Rsp<PlantsWarningRsp> warningRsp = Misc.json2type(warningRspText, new TypeToken<Rsp<PlantsWarningRsp>>() {
				}.getType());
				String desc = warningRsp.desc;
				// Only the desc value "ERR_NONE" counts as success; any other value is handled as
				// an error.
				if (desc.equals("ERR_NONE")) {
					allsize = warningRsp.dat.total;
					// More than one page of 10 turns load-more on; the check after the branch
					// turns it off again once all rows are loaded.
					if (allsize > 10) {
						lv.setPullLoadEnable(true);
					}
					lv.stopLoadMore();
					lv.stopRefresh();
					List<DeviceWarningBean> datlist = warningRsp.dat.warning;
					// A response for page 0 replaces the rows, and later pages are appended.
					if (warningRsp.dat.page == 0) {
						alarmDatas.clear();
						listContainerView.setVisibility(View.VISIBLE);
						noAlarmTv.setVisibility(View.GONE);
					}

					alarmDatas.addAll(datlist);
					lv.setPullRefreshEnable(true);
				} else {
					// A failure on the first page shows the empty-state text; on later pages the
					// rows already loaded stay.
					if (page == 0) {
						listContainerView.setVisibility(View.GONE);
						noAlarmTv.setVisibility(View.VISIBLE);
					}
					lv.setPullLoadEnable(false);
					lv.setPullRefreshEnable(false);
				}
				adapter.notifyDataSetChanged();
				// Turns load-more off once the loaded pages cover the total, for example page 2
				// with allsize 25 gives 30 >= 25.
				if ((page + 1) * 10 >= allsize) {
					lv.setPullLoadEnable(false);
				}
				Utils.dimissDialogSilently(dialog);
			} catch (Exception e) {
				// Stops the list's loading indicators and closes the dialog so the screen is not
				// left waiting.
				e.printStackTrace();
				lv.stopLoadMore();
				lv.stopRefresh();
				Utils.dimissDialogSilently(dialog);
			}
			return false;
		}
	});

	/**
	 * Shared by all three spinner popups; currentPopType tells which list pos refers to, and pos 0
	 * clears that filter.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {

			mSpinerPopWindow.dismiss();

			if(currentPopType == TYPE_WARNING) {
				typle.setText(warningTypeList.get(pos).getName());
				if (pos == 0) {
					allWarningMode = true;
				} else if (pos == 1) {
					// pos 1 sends level 0 and pos 2 sends level 2.
					warningType = 0; // alarm
					allWarningMode = false;
				} else if (pos == 2) {
					warningType = 2; // error
					allWarningMode = false;
				}
			} else if(currentPopType == TYPE_DEVICE) {
				device.setText(deviceTypeList.get(pos).getName());
				 if (pos == 0) {
					allDeviceMode = true;
				} else if (pos == 1) {
					deviceType = 0x0e01;
					allDeviceMode = false;
				} else if (pos == 2) {
					deviceType = 0x0500;
					allDeviceMode = false;
				} else if (pos == 3) {
					deviceType = 0x0300;
					allDeviceMode = false;
				} else if (pos == 4) {
					deviceType = 0x0400;
					allDeviceMode = false;
				} else if (pos == 5) {
					deviceType = 0x0a00;
					allDeviceMode = false;
				}
			} else if(currentPopType == TYPE_HANDLE) {
				status.setText(handleTypeList.get(pos).getName());
				if (pos == 0) {
					allHandleMode = true;
				}else if(pos == 1){
					// pos 1 sends handle=false and pos 2 sends handle=true.
					handleType = false;
					allHandleMode = false;
				} else if (pos == 2) {
					handleType = true;
					allHandleMode = false;
				}
			}
			// Every selection clears the rows and restarts at page 0 with the current dates, so
			// the new filter starts from the first page.
			alarmDatas.clear();
			page = 0;
			lv.setPullLoadEnable(false);
			adapter.notifyDataSetChanged();

			queryPlantsWarning(sdate, edate, true);
		}

	};
}
