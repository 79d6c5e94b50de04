/*
 * Shows one charging device's details, taken from Intent extras, and loads its data from the
 * server in two views. One is a paged list of a day's readings, where the seek bar picks a single
 * record per page; the other is a one-day line chart of a parameter picked from a drop-down. Every
 * request goes through NetWorkUtil with the shared handler, which tells replies apart by comparing
 * msg.what with the hash code of the URL last built for each request type. A single Calendar holds
 * the shown day for both views. The parameter list must load before the chart, because the chart
 * query reads the selected entry from it.
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
 * 充电桩页面
 */
public class ChargerActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
  /**
   * Request code for the alias editor; onActivityResult only reacts to results carrying this code.
   */
  private static final int REQUEST_CODE_EDIT_ALIAS = 2;
  /**
   * Rows shown by the list adapter; the data reply clears this list and refills it in place, so
   * the adapter must keep the same list instance.
   */
  private List<Databean> shujumx = new ArrayList<>();
  private Dataadapter adapter;
  private Context context;
  /**
   * Day shown in both views; getTime resets it or shifts it by whole days, so moving the chart a
   * day also moves the list's date.
   */
  private Calendar calendar = null;
  private TextView edpower_tv;
  private TextView nibainqinametv;
  private TextView pn;
  private TextView timetv;
  private TextView datatimetv;
  private TextView timeLeftTv;
  private ListView lv;

  private LinearLayout leftLayout;
  private LinearLayout rightLayout;
  private View view1, view2;
  private ImageView iv_setting;
  private EditText name_edt;
  private MLineChart lineChart;
  private TextView leftTimeTv;
  private TextView updateTime;
  private TextView no_data;
  private SeekBar seekbar;

  /**
   * Read from the preferences key "deviceindex" at start-up.
   */
  private int index = 0;
  /**
   * Zero-based page of the list, sent as the page parameter with a page size of 1, so each page is
   * one record; kept in 0..total-1 by the seek bar and buttons.
   */
  int progress = 0;
  /**
   * Record count for the shown day, parsed from the data reply's "total"; it becomes the seek
   * bar's max and the denominator of the "n/total" label.
   */
  int total = 0;

  private String devicesn = "";
  private String devicepn = "";
  private String devicecode = "";
  private String devicename = "";
  private String deviceaddr = "";

  /**
   * Chart parameters from the parameter-list reply: each entry keeps the field key sent as
   * "field", a display name and a unit for the chart axis.
   */
  private List<Popbean> paramList = new ArrayList<>();
  private SpinerPopWindow<Popbean> mSpinerPopWindow;
  /**
   * Arrow state for the drop-down label: 1 means the up arrow is showing, 0 the down arrow;
   * setTextImage flips it on every call.
   */
  private int popShowIndex = 0;
  /**
   * Position of the chosen parameter in paramList; it stays 0 until the user picks another entry.
   */
  private int paramIndex = 0;

  @Nullable
  @BindView(R.id.tv_data_param)
  public TextView paramType;

  CustomProgressDialog dialog;
  List<String> x = new ArrayList<>();
  List<Float> y = new ArrayList<>();

  /**
   * Runs when a drop-down entry is picked: it stores the position, shows the entry's name, flips
   * the arrow back and reloads the chart for today.
   */
  private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
      mSpinerPopWindow.dismiss();
      paramIndex = position;
      if (paramList != null || position < paramList.size()) {
        Popbean sitem = paramList.get(position);
        paramType.setText(sitem.getName());
        setTextImage(paramType);
        queryDeviceDataByFilter(0);
      }
    }
  };

  /**
   * The URL is kept as a field because its hashCode is the key the handler matches replies
   * against; it is rebuilt on each call.
   */
  private String queryParamListUrl = "";
  private String queryDeviceDataByFilterUrl = "";

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  /**
   * Only the released position triggers a load, so dragging does not send one request per step.
   * With total 5 the max is 5; releasing at 5 gives progress 4 and the label "5/5".
   */
  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    progress = seekBar.getProgress();
    if (progress == seekBar.getMax()) {
      progress = progress - 1;
    }

    datatimetv.setText((progress + 1) + "/" + total);
    // A drag on an empty bar (max 0) gives progress -1 and sends no request.
    if (progress >= 0) {
      getData(8);
    }
  }

  /**
   * ButterKnife.bind must run before initv, so that paramType is bound before the parameter-list
   * reply writes into it.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_charger);
    ButterKnife.bind(this);
    context = this;
    initv();
  }

  /**
   * Reads the device identity from the Intent, finds the views, fills the header and date labels
   * with the current day, and draws an empty chart. It then starts the parameter-list request,
   * whose reply triggers the first chart query.
   */
  private void initv() {
    calendar = Calendar.getInstance();
    dialog = new CustomProgressDialog(this, getResources().getString(R.string.wanming), R.drawable.frame);
    Intent intent = getIntent();
    if (intent != null) {
      devicesn = intent.getStringExtra("devicesn");
      devicepn = intent.getStringExtra("devicepn");
      devicecode = intent.getStringExtra("devicecode");
      devicename = intent.getStringExtra("devicename");
      deviceaddr = intent.getStringExtra("deviceaddr");
    }

    seekbar = findViewById(R.id.seekbar_def);
    datatimetv = findViewById(R.id.datatimetv);
    name_edt = findViewById(R.id.name_edt);
    iv_setting = findViewById(R.id.iv_setting);
    // Stored from shared preferences under "deviceindex".
    index = SharedPreferencesUtils.getsum(context, "deviceindex");
    no_data = findViewById(R.id.nodata);
    nibainqinametv = findViewById(R.id.nibainqinametv);
    pn = findViewById(R.id.pn);
    edpower_tv = findViewById(R.id.edpower_tv);
    timetv = findViewById(R.id.timetv);
    lv = findViewById(R.id.lv);
    leftTimeTv = findViewById(R.id.time);
    leftLayout = findViewById(R.id.left_layout);
    rightLayout = findViewById(R.id.right_lay);
    view1 = findViewById(R.id.view1);
    view2 = findViewById(R.id.view2);
    timeLeftTv = findViewById(R.id.time);
    updateTime = findViewById(R.id.udata_time);
    lineChart = findViewById(R.id.chartlin);

    adapter = new Dataadapter(shujumx, context);
    lv.setAdapter(adapter);

    String nowDate = Utils.DateFormat("yyyy-MM-dd", calendar.getTime());
    String nowDatetime = Utils.DateFormat("yyyy-MM-dd HH:mm:ss", calendar.getTime());
    updateTime.setText(nowDatetime);
    timeLeftTv.setText(nowDate);
    timetv.setText(nowDate);

    // The header falls back to the serial number when the device has no name.
    nibainqinametv.setText(TextUtils.isEmpty(devicename) ? devicesn : devicename);
    name_edt.setText(devicename);
    pn.setText(devicepn);
    edpower_tv.setText(deviceaddr);
    leftTimeTv.setText(nowDate);

    lineChart.initview(x, y, "", "kWh");

    // The popup shares paramList, so filling that list in the handler is enough for the drop-down
    // to show the new entries.
    mSpinerPopWindow = new SpinerPopWindow<>(context, paramList, popItemClickListener, true);
    seekbar.setOnSeekBarChangeListener(this);
    queryParamList();
  }

  /**
   * Sizes the drop-down to the label's width before showing it under the label, then flips the
   * label's arrow; any exception is printed and swallowed.
   */
  @OnClick(R.id.tv_data_param)
  public void paramTypeOnclick() {
    try {
      mSpinerPopWindow.setWidth(paramType.getWidth());
      mSpinerPopWindow.update();
      mSpinerPopWindow.showAsDropDown(paramType);
      setTextImage(paramType);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 查询设备参数列表
   */
  private void queryParamList() {
    // Asks for the chart fields of this device code; the reply fills paramList.
    String androClientDevice = Misc.printf2Str("&action=queryDeviceChartField&devcode=%s", devicecode);
    queryParamListUrl = Utils.ownervenderfomaturl(context, androClientDevice);
    Utils.showDialogSilently(dialog);
    NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryParamListUrl, false, "电站数据加载中...");
  }

  /**
   * 过滤查询设备数据
   */
  private void queryDeviceDataByFilter(int num) {
    // Guards against an empty or stale list, for example when the parameter reply has not arrived
    // yet; in that case no request is sent.
    if (paramIndex >= paramList.size()) return;
    String field = paramList.get(paramIndex).getIndex();
    // num follows getTime: 0 resets to today, -1 and 1 move the shared calendar a day back or
    // forward, and the query covers that whole day.
    String date = getTime(num);
    String stime = date + " 00:00:00";
    String etime = date + " 23:59:59";
    String androClientDevice = "";

    try {
      // URLEncoder turns the space into "+" and each ":" into "%3A", so "00:00:00" becomes
      // "00%3A00%3A00"; the following replace turns "+" into "%20".
      stime = URLEncoder.encode(stime, "UTF-8");
      etime = URLEncoder.encode(etime, "UTF-8");
      stime = stime.replace("+", "%20");
      etime = etime.replace("+", "%20");

      // If encoding throws, androClientDevice stays empty and the request is still sent with only
      // the base URL built from it.
      androClientDevice = Misc.printf2Str("&action=queryDeviceChartFieldDetailData&pn=%s&devcode=%s&sn=%s&devaddr=%s&field=%s&precision=%s&sdate=%s&edate=%s",
          devicepn, devicecode, devicesn, deviceaddr, field, 5, stime, etime);
    } catch (Exception e) {
      e.printStackTrace();
    }
    queryDeviceDataByFilterUrl = Utils.ownervenderfomaturl(context, androClientDevice);
    NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryDeviceDataByFilterUrl, false, "数据加载中...");
  }

  /**
   * Handles every tapped view. lianjieshbei and canshu switch between the record list and the
   * chart layout; leftview, rightview, last and next move the list by day or by page; left_chart
   * and right_chart move the chart by day; set_lay opens the settings popup; sure_tv saves the
   * typed name.
   */
  @OnClick({R.id.back_lay, R.id.set_lay, R.id.rightview, R.id.sure_tv, R.id.lianjieshbei, R.id.leftview, R.id.canshu, R.id.last, R.id.next, R.id.left_chart, R.id.right_chart})
  public void onClickListener(View v) {
    switch (v.getId()) {
      case R.id.lianjieshbei:
        leftLayout.setVisibility(View.GONE);
        view1.setVisibility(View.INVISIBLE);
        rightLayout.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);
        // Opening the list resets the calendar to today and loads page progress for that day.
        getData(0);
        break;
      case R.id.canshu:
        leftLayout.setVisibility(View.VISIBLE);
        view1.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.GONE);
        view2.setVisibility(View.INVISIBLE);
        break;
      case R.id.back_lay:
        finish();
        break;
      case R.id.leftview:
        leftViewClick();
        break;
      case R.id.rightview:
        String date = timetv.getText().toString();
        Boolean b = Utils.isToday(date);
        // Stops moving past today: the forward day button does nothing while the shown date is
        // today.
        if (b) return;
        rightViewClick();
        break;
      case R.id.next:
        // With max = total, the last valid page is max-1; at total 3, pages 0,1,2 load and the
        // label runs "1/3" to "3/3". At the end only the bar is pushed to max, and progress stays
        // unchanged.
        if (progress < seekbar.getMax() - 1) {
          progress++;
          seekbar.setProgress(progress);
          datatimetv.setText((progress + 1) + "/" + total);
          getData(8);
        } else {
          seekbar.setProgress(seekbar.getMax());
        }
        break;
      case R.id.last:
        // Going back stops at page 0; at the first page only the bar is reset, and nothing is
        // reloaded.
        if (progress > 0) {
          progress--;
          seekbar.setProgress(progress);
          datatimetv.setText((progress + 1) + "/" + total);
          getData(8);
        } else {
          seekbar.setProgress(0);
        }
        break;
      case R.id.set_lay:
        showPopupWindow(v);
        break;
      case R.id.left_chart:
        queryDeviceDataByFilter(-1);
        break;
      case R.id.right_chart:
        String text = leftTimeTv.getText().toString();
        // The chart date is read from leftTimeTv, which getTime keeps equal to timetv, and the
        // chart cannot move past today.
        if (Utils.isToday(text)) {
          return;
        }
        queryDeviceDataByFilter(1);
        break;
      case R.id.sure_tv:
        EdDevicename();
        break;
    }
  }

  /**
   * Any state other than 0, -1 or 1 leaves the calendar as it is; the result is always written to
   * both date labels before it is returned.
   */
  private String getTime(int state) {
    if (state == 0) {
      calendar = Calendar.getInstance();
    } else if (state == -1) {
      calendar.add(Calendar.DAY_OF_MONTH, -1);
    } else if (state == 1) {
      calendar.add(Calendar.DAY_OF_MONTH, 1);
    }
    String date = Utils.DateFormat("yyyy-MM-dd", calendar.getTime());
    timetv.setText(date);
    leftTimeTv.setText(date);
    return date;
  }

  /**
   * State 8 reloads another page of the day already shown, reading it from timetv without touching
   * the calendar; any other state goes through getTime first. progress is sent as the page, so
   * callers must set it before calling.
   */
  private void getData(int state) {
    String date;
    if (state == 8) {
      date = timetv.getText().toString();
    } else {
      date = getTime(state);
    }

    try {
      date = URLEncoder.encode(date, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    String language = Utils.getLanguage(context);
    String androClientDevice = Misc.printf2Str("&action=queryDeviceDataOneDayPaging&pn=%s&devcode=%s&sn=%s&devaddr=%s&date=%s&i18n=%s&page=%s&pagesize=%s", devicepn, devicecode, devicesn, deviceaddr, date, language, progress, 1);
    dataurl = Utils.ownervenderfomaturl(context, androClientDevice);
    Utils.dimissDialogSilently(dialog);

    NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, dataurl, false, "数据加载中...");
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
  }

  /**
   * Builds the settings menu with four actions: rename, delete, open data debug and open device
   * control. Each action dismisses the popup first.
   */
  private void showPopupWindow(View view) {
    View contentView = LayoutInflater.from(context).inflate(
        R.layout.setting_lay, null);
    final PopupWindow popupWindow = new PopupWindow(
        contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, true);

    LinearLayout xiugaimingzi_lay = (LinearLayout) contentView
        .findViewById(R.id.xiugaimingzi_lay);
    LinearLayout delet_lay = (LinearLayout) contentView
        .findViewById(R.id.delet_lay);
    LinearLayout shujutiaoshi_lay = (LinearLayout) contentView
        .findViewById(R.id.shujutiaoshi_lay);
    LinearLayout shujukongzi_lay = (LinearLayout) contentView
        .findViewById(R.id.shujukongzhi_lay);

    xiugaimingzi_lay.setOnClickListener(v -> {
      popupWindow.dismiss();
      // The alias editor gets the current header text and the device identity; its result comes
      // back through onActivityResult under REQUEST_CODE_EDIT_ALIAS.
      Intent intent = new Intent(ChargerActivity.this, EditDeviceAliasAct.class);
      intent.putExtra(EditDeviceAliasAct.EXTRA_VALUE, nibainqinametv.getText().toString());
      intent.putExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_PN", devicepn);
      intent.putExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_DEVICE_CODE", devicecode);
      intent.putExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_DEVICE_ADDR", deviceaddr);
      intent.putExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_DEVICE_SN", devicesn);
      startActivityForResult(intent, REQUEST_CODE_EDIT_ALIAS);
    });
    delet_lay.setOnClickListener(v -> {
      popupWindow.dismiss();

      // Deleting asks for confirmation in a title-less dialog, and only the confirm button sends
      // the delete request.
      final Dialog dialog2 = new Dialog(context);
      dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog2.setCanceledOnTouchOutside(true);
      View viewa = View.inflate(context, R.layout.makesure, null);
      Button btn_cancel = (Button) viewa.findViewById(R.id.cancelbtn);
      Button btn_sure = (Button) viewa.findViewById(R.id.surebtn);
      btn_sure.setOnClickListener(sureView -> {
        Utils.dimissDialogSilently(dialog2);
        deletdeice();
      });
      btn_cancel.setOnClickListener(cancelView -> Utils.dimissDialogSilently(dialog2));
      dialog2.setContentView(viewa);
      dialog2.show();
    });
    shujutiaoshi_lay.setOnClickListener(v -> {
      popupWindow.dismiss();
      Intent intent = new Intent();
      // The debug screen gets pn, addr and sn joined by "%", in that order, in the "message"
      // extra.
      String b = devicepn + "%" + deviceaddr + "%" + devicesn;
      Bundle bundle = new Bundle();
      bundle.putString("message", b);
      intent.putExtras(bundle);
      intent.setClass(context, DatatiaoshiAct.class);
      startActivity(intent);
    });
    shujukongzi_lay.setOnClickListener(v -> {
      popupWindow.dismiss();
      Intent intent = new Intent();
      // The control screen gets four values in the order pn, code, addr, sn, joined by "%".
      String b = devicepn + "%" + devicecode + "%" + deviceaddr + "%" + devicesn;
      intent.putExtra("com.calmeto.smartclient.activitys.DeviceCtrlAct.EXTRA_CTRL_PARAMS", b);
      intent.setClass(context, DeviceCtrlAct.class);
      startActivity(intent);
    });
    popupWindow.setTouchable(true);
    popupWindow.setTouchInterceptor((v, motionEvent) -> false);
    Drawable drawable = getResources().getDrawable(
        R.drawable.set_bg);
    popupWindow.setBackgroundDrawable(drawable);
    popupWindow.showAsDropDown(view);
  }

  /**
   * 名称修改
   */
  private void EdDevicename() {
    String name = name_edt.getText().toString();

    try {
      name = URLEncoder.encode(name, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    String androClientDevice = Misc.printf2Str("&action=editDeviceInfo&pn=%s&devcode=%s&devaddr=%s&sn=%s&alias=%s", devicepn, devicecode, deviceaddr, devicesn, name);
    eddeviceurl = Utils.ownervenderfomaturl(context, androClientDevice);

    NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, eddeviceurl, false, "数据加载中...");
  }

  String eddeviceurl = "";

  /**
   * 删除设备
   */
  private void deletdeice() {
    String androClientDevice = Misc.printf2Str("&action=delDeviceFromPlant&pn=%s&devcode=%s&sn=%s&devaddr=%s", devicepn, devicecode, devicesn, deviceaddr);
    deleturl = Utils.ownervenderfomaturl(context, androClientDevice);
    Utils.showDialogSilently(dialog);
    NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, deleturl, false, "数据加载中...");
  }

  String deleturl = "";

  String dataurl = "";

  @SuppressLint("HandlerLeak")
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == dataurl.hashCode()) {
        // The list is emptied before parsing, so a failed or malformed reply leaves it blank.
        shujumx.clear();
        adapter.notifyDataSetChanged();
        try {
          JSONObject obj = new JSONObject(msg.obj.toString());
          String desc = obj.optString("desc");
          if (desc.equals("ERR_NONE")) {
            JSONObject dat = obj.optJSONObject("dat");
            JSONArray title = dat.optJSONArray("title");
            String totalStr = dat.optString("total");
            total = Integer.parseInt(totalStr);
            JSONArray rows = dat.optJSONArray("row");
            JSONArray field = rows.optJSONObject(0).optJSONArray("field");
            // Setting the max to total keeps the seek bar in step with the server count, for
            // example max 5 when the day has five records.
            seekbar.setMax(total);
            datatimetv.setText(((progress + 1) + "/" + total));
            // Index 0 of title and field is skipped; every later title pairs with the field value
            // at the same index in the first row.
            for (int i = 1; i < title.length(); i++) {
              JSONObject jsonObject = title.getJSONObject(i);
              Databean mx = new Databean();
              String unitNew = "";
              // kWh and kW values go through Utils.unitConversion with a flag of 1 for Wh and 0
              // for W, and the unit it returns as format[1] becomes the title's suffix. Other
              // units are appended as given, and an empty unit adds no brackets.
              boolean unit_kwh = "kWh".equals(jsonObject.optString("unit"));
              if (unit_kwh) {
                unitNew = "Wh";
              }

              boolean unit_kw = "kW".equals(jsonObject.optString("unit"));
              if (unit_kw) {
                unitNew = "W";
              }
              String unit = jsonObject.optString("unit");
              if (unitNew.length() > 0) {
                String[] format = Utils.unitConversion(field.optString(i), (unitNew.equals("Wh") ? 1 : 0));
                mx.setTitle(jsonObject.optString("title") + "(" + format[1] + ")");
              } else {
                if (!TextUtils.isEmpty(unit)) {
                  mx.setTitle(jsonObject.optString("title") + "(" + unit + ")");
                } else {
                  mx.setTitle(jsonObject.optString("title"));
                }
              }

              // The row's text is the raw field string, whatever unit label the title got.
              mx.setMessage(field.getString(i));
              shujumx.add(mx);
            }
            adapter.notifyDataSetChanged();
          } else {
            no_data.setVisibility(View.VISIBLE);
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          Utils.dimissDialogSilently(dialog);
        }
      } else if (msg.what == queryParamListUrl.hashCode()) {
        try {
          JSONObject obj = new JSONObject(msg.obj.toString());
          String desc = obj.optString("desc");
          if (desc.equals("ERR_NONE")) {
            JSONArray dataArr = obj.optJSONArray("dat");
            // e0 becomes the field key, e1 the name and e3 the unit. The label shows the first
            // entry and the chart is loaded at once for today.
            paramList.clear();
            for (int i = 0; i < dataArr.length(); i++) {
              Popbean bean = new Popbean();
              bean.setName(dataArr.optJSONObject(i).optString("e1"));
              bean.setIndex(dataArr.optJSONObject(i).optString("e0"));
              bean.setUnit(dataArr.optJSONObject(i).optString("e3"));
              paramList.add(bean);
            }
            paramType.setText(dataArr.optJSONObject(0).optString("e1"));
            queryDeviceDataByFilter(0);
          } else {
            CustomToast.longToast(context, Utils.getErrMsg(context, obj));
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          Utils.dimissDialogSilently(dialog);
        }
      } else if (msg.what == eddeviceurl.hashCode()) {
        try {
          JSONObject obj = new JSONObject(msg.obj.toString());
          String desc = obj.optString("desc");
          if (desc.equals("ERR_NONE")) {
            // On success the edit box is hidden and the header shows the typed name again, along
            // with the settings icon.
            nibainqinametv.setVisibility(View.VISIBLE);
            nibainqinametv.setText(name_edt.getText().toString());
            name_edt.setVisibility(View.GONE);
            iv_setting.setVisibility(View.VISIBLE);
          } else if (obj.optString("desc").equals("ERR_NOT_FOUND_DEVICE")) {
            CustomToast.longToast(context, R.string.no_device);
          } else {
            Utils.getErrMsg(context, obj);
          }
        } catch (Exception e) {
          e.printStackTrace();

        } finally {
          Utils.dimissDialogSilently(dialog);
        }
      } else if (msg.what == deleturl.hashCode()) {
        try {
          JSONObject obj = new JSONObject(msg.obj.toString());
          String desc = obj.optString("desc");
          if (desc.equals("ERR_NONE")) {
            CustomToast.longToast(context, R.string.success);
          } else {
            CustomToast.longToast(context, Utils.getErrMsg(context, obj));
          }
        } catch (Exception e) {
          e.printStackTrace();

        } finally {
          Utils.dimissDialogSilently(dialog);
        }
      } else if (msg.what == queryDeviceDataByFilterUrl.hashCode()) {
        try {
          // x and y are cleared first, so a reply without "ERR_NONE" redraws the chart empty. Each
          // "key" timestamp is cut to its "HH:mm" part for the x axis.
          x.clear();
          y.clear();
          JSONObject obj = new JSONObject(msg.obj.toString());
          String desc = obj.optString("desc");
          float val;
          if (desc.equals("ERR_NONE")) {
            L.e("Data", obj.optJSONArray("dat").toString());
            for (int i = 0; i < obj.optJSONArray("dat").length(); i++) {
              JSONObject jsonObject = obj.optJSONArray("dat").optJSONObject(i);
              val = Float.valueOf(jsonObject.optString("val"));
              String time = Utils.getFormatDate(jsonObject.optString("key"), "yyyy-MM-dd HH:mm:ss", "HH:mm");
              x.add(time);
              y.add(val);
            }
          }
          // The axis unit comes from the selected parameter, so paramIndex must still point into
          // paramList when the reply arrives.
          lineChart.initview(x, y, "", paramList.get(paramIndex).getUnit());
          lineChart.setDrawFilled(true);
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          Utils.dimissDialogSilently(dialog);
        }
      }
      // Runs for every message, including ones no branch matched, so the progress dialog is closed
      // in every case.
      Utils.dimissDialogSilently(dialog);
    }
  };

  /**
   * 右侧界面按钮点击
   */
  private void rightViewClick() {
    progress = 0;
    seekbar.setProgress(progress);
    getData(1);
  }

  /**
   * 左侧界面按钮点击
   */
  private void leftViewClick() {
    progress = 0;
    seekbar.setProgress(progress);
    getData(-1);
  }

  /**
   * 设置下拉框箭头方向
   */
  private void setTextImage(TextView textView) {
    if (textView == null) return;
    Drawable drawable;
    if (popShowIndex == 1) {
      drawable = getResources().getDrawable(R.drawable.icon_down);
      popShowIndex = 0;
    } else {
      drawable = getResources().getDrawable(R.drawable.icon_up);
      popShowIndex = 1;
    }

    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    textView.setCompoundDrawables(null, null, drawable, null);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only a successful return from the alias editor updates the header; a missing alias extra
    // shows an empty name.
    if (REQUEST_CODE_EDIT_ALIAS == requestCode && Activity.RESULT_OK == resultCode) {
      if (null != data) {
        String extra = data.getStringExtra("com.calmeto.smartclient.activitys.EditDeviceAliasAct.EXTRA_ALIAS");
        if (null == extra) {
          extra = "";
        }
        nibainqinametv.setText(extra);
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops all queued messages so that no reply is handled after the activity is gone.
    handler.removeCallbacksAndMessages(null);    //清除所有消息
  }
}
