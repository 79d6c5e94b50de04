/*
 * Shows a vendor's plant list with plant counts by state, a pie chart, a status filter, a sort
 * choice, a name search and ten-per-page loading through pull-to-refresh and load-more. Two
 * requests are built here, one for the counts and one for a page of plants. Both answers reach one
 * Handler, which tells them apart by comparing msg.what with the hashCode of the last URL built
 * for each. The popup listener, search button, refresh callbacks and onResume share the filter,
 * sort index, page and total fields, and each resets page to 0 before asking for a fresh list.
 * onAttach must store the context before onCreateView runs initdata.
 */
package com.calmeto.smartclient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.activitys.PlantInformationAct;
import com.calmeto.smartclient.adapter.VenderplantsAdapter;
import com.calmeto.smartclient.bean.Popbean;
import com.calmeto.smartclient.bean.VenderplantBean;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.ui.PieChart;
import com.calmeto.smartclient.ui.SpinnerPopwindow;
import com.calmeto.smartclient.utils.Comparatosdr;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Venderplantfag extends Fragment implements XListView.IXListViewListener {
    /**
     * Adapter over plantdata, not over data, so every change to plantdata needs a
     * notifyDataSetChanged call.
     */
    private VenderplantsAdapter adapter;
    private XListView lv;
    private PieChart piechar;
    private Context context;
    private List<VenderplantBean> data = new ArrayList<>();
    private TextView statustv, paixutv;
    private List<Popbean> paixu = new ArrayList<>();
    private List<Popbean> satatus = new ArrayList<>();
    private SpinnerPopwindow mSpinerPopWindow;
    /**
     * Filled from the count response and 0 until it succeeds; the pie chart takes four of them in
     * the order normal, warning, attention, offline.
     */
    private int zcplantcount = 0, lxplantcount = 0, gzplantcount = 0, attentionPlantCount = 0, allplantcount = 0;
    private TextView zcplant, gzplant, lxplant, allplant, attentionPlant;
    private int typle = 0;//点击的状态为0或者排序为1
    /**
     * Rows shown in the list. A response for page 0 replaces them, and a response for a later page
     * appends to them.
     */
    private List<VenderplantBean> plantdata = new ArrayList<>();
    /**
     * Indexed by orderBy, and the sort popup's positions map straight onto it, so its six entries
     * must stay in the same order as sort_txt and sort_img.
     */
    private String[] sortTypeList = {"ascPlantName", "descPlantName", "ascInstall", "descInstall", "ascNominalPower", "descNominalPower"};
    private int status = -1;//-1为全部
    private int orderBy = 0;//sortTypeList的下标
    private String pid = "";
    Comparatosdr comparator;
    private boolean isChange;
    private boolean searchFlag = false;
    private String searchStr = null;
    private int[] sort_txt = null;
    private int[] sort_img = null;
    private int[] status_txt = null;
    private int[] status_img = null;
    /**
     * Maps a status popup position to the status value sent to the server, so position 0 sends -1
     * (no status parameter) and position 2 sends 4.
     */
    private int[] status_index = null;
    @BindView(R.id.et_search_plant)
    public EditText etSearchName;
    @BindView(R.id.rightview)
    public RelativeLayout rlSearchBtn;//搜索按钮
    private RelativeLayout leftview;
    private CustomProgressDialog dialog;
    private TextView allPlantPercentView, zcPlantPercentView, gjPlantPercentView, lxPlantPercentView, attentionPlantPercentView, stationName;
    private LinearLayout status_lay, paixu_lay;
    private ImageView statusIv, sortIv;
    /**
     * Runs when either popup closes, turning the same arrow back that was turned when the popup
     * opened.
     */
    private PopupWindow.OnDismissListener dismissListener = this::setAnimationRote;
    private Unbinder unbinder;

    /**
     * 展示一个PopupWindow的监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        // Handles a pick in whichever popup is open, using typle to decide whether the position is
        // a status or a sort index, then starts again from an empty first page.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            mSpinerPopWindow.dismiss();
            // Refreshes the summary counts on every pick, not just on status picks.
            queryPlantEventCount();
            if (typle == 0) {
                statustv.setText(satatus.get(position).getName());
                status = status_index[position];
            } else if (typle == 1) {
                paixutv.setText(paixu.get(position).getName());
                orderBy = position;
            }

            // The list is emptied and page reset before the request, so the answer is treated as
            // page 0 and replaces the rows.
            plantdata.clear();
            adapter.notifyDataSetChanged();
            plantindex = 0;
            page = 0;
            dialog.show();
            searchStr = etSearchName.getText().toString();
            // Load-more stays off until the page response decides from the total whether more
            // pages exist.
            lv.setPullLoadEnable(false);
            // An empty search box becomes null so that no plantName parameter is added to the
            // query.
            if (TextUtils.isEmpty(searchStr)) {
                searchStr = null;
            }
            Queryplantinfobyindex(orderBy, status, searchStr);
            L.e("order 》》》》》status:" + status + "----orderby:" + sortTypeList[orderBy]);
        }
    };
    /**
     * Empty until the first count request. Its hashCode is the message id the handler matches, so
     * only the answer to the latest count request is recognised.
     */
    String queryPlantEventCountUrl = "";
    private int page = 0;
    private int plantall;
    /**
     * Same role for the plant-page request: an answer to an earlier request whose URL differs no
     * longer matches once this field is replaced.
     */
    String Queryplantinfobyindexurl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.vender_plants, container, false);
        // Builds the popup entries before the views exist. It needs the context set in onAttach.
        initdata();
        unbinder = ButterKnife.bind(this, inflate);
        lv = (XListView) inflate.findViewById(R.id.listview);

        // The empty-result view is added to the list's own parent, so setEmptyView can swap it in
        // whenever the adapter has no rows.
        RelativeLayout emptyView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.resultempty, null);//添加结果为空提示
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ((ViewGroup) (lv.getParent())).addView(emptyView);
        lv.setEmptyView(emptyView);

        adapter = new VenderplantsAdapter(plantdata, context);
        comparator = new Comparatosdr();
        lv.setAdapter(adapter);
        lv.setPullRefreshEnable(true);
        lv.setPullLoadEnable(true);
        lv.setRefreshTime(Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
        lv.setXListViewListener(this);
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.drawable.frame);
        statustv = inflate.findViewById(R.id.statustv);
        piechar = inflate.findViewById(R.id.piechart);
        allplant = inflate.findViewById(R.id.allplantsums);
        zcplant = inflate.findViewById(R.id.zcplantsums);
        gzplant = inflate.findViewById(R.id.gzplantsums);
        lxplant = inflate.findViewById(R.id.lxplantsums);

        stationName = inflate.findViewById(R.id.station_name);
        String userName = SharedPreferencesUtils.get(context, "userNameVender");
        // Uses the vendor user name stored in preferences as the title, falling back to a fixed
        // string when none is saved.
        stationName.setText(TextUtils.isEmpty(userName) ? getResources().getString(R.string.dianzhanguanli) : userName);

        attentionPlant = inflate.findViewById(R.id.attention_plant_sum);
        allPlantPercentView = inflate.findViewById(R.id.all_plant_percent);
        zcPlantPercentView = inflate.findViewById(R.id.zc_plant_percent);
        gjPlantPercentView = inflate.findViewById(R.id.gj_plant_percent);
        lxPlantPercentView = inflate.findViewById(R.id.lx_plant_percent);
        attentionPlantPercentView = inflate.findViewById(R.id.attention_plant_percent);
        leftview = inflate.findViewById(R.id.leftview);
        status_lay = inflate.findViewById(R.id.status_lay);
        paixu_lay = inflate.findViewById(R.id.paixu_lay);
        paixutv = inflate.findViewById(R.id.paixutv);
        statusIv = inflate.findViewById(R.id.status_iv);
        sortIv = inflate.findViewById(R.id.sort_iv);

        // Draws the chart with the current counts, all 0 at first, until the count response
        // redraws it.
        piechar.initview(new int[]{zcplantcount, gzplantcount, attentionPlantCount, lxplantcount}, false);
        initListener();
        return inflate;
    }

    /**
     * 显示电站个数及数据
     */
    public void dataInit() {
        // Requests the counts and the first page with sort index 0 and no name filter, whatever
        // sort is currently chosen.
        if (plantdata != null && data.size() > 0) {
            plantdata.clear();
        }
        queryPlantEventCount();
        L.e("电站状态》》》》》》》》：" + status);
        Queryplantinfobyindex(0, status, null);//动态显示电站信息//按状态请求动态显示电站信息
    }

    /**
     * The button toggles the search box: the first tap shows it, and the second hides it and runs
     * a search from page 0 only when the trimmed text is not empty.
     */
    @OnClick(R.id.rightview)
    public void searchPlant() {
        if (!searchFlag) {
            searchFlag = true;
            etSearchName.setVisibility(View.VISIBLE);
        } else {
            searchFlag = false;
            etSearchName.setVisibility(View.INVISIBLE);
            searchStr = etSearchName.getText().toString().trim();
            if (!TextUtils.isEmpty(searchStr)) {
                page = 0;
                Queryplantinfobyindex(orderBy, status, searchStr);
            }
        }
    }

    //设置小箭头动画
    @SuppressLint("NewApi")
    private void setAnimationRote() {
        // typle picks which arrow turns, so it has to be set before this is called when a popup
        // opens.
        ImageView rote = statusIv;
        if (typle == 1) {
            rote = sortIv;
        }
        // isChange flips on each call, so the open call turns the arrow to 180 degrees and the
        // dismiss call turns it back to 0.
        if (isChange) {
            isChange = false;
            rote.animate().setDuration(500)
                    .rotation(0)
                    .start();
        } else {
            isChange = true;
            rote.animate().setDuration(500)
                    .rotation(180)
                    .start();
        }
    }

    private void initListener() {
        // Each tap builds a new popup over the matching list, so itemClickListener always
        // dismisses the latest one.
        status_lay.setOnClickListener(v -> {
            mSpinerPopWindow = new SpinnerPopwindow(context, satatus, itemClickListener);
            mSpinerPopWindow.setOnDismissListener(dismissListener);
            mSpinerPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mSpinerPopWindow.showAsDropDown(status_lay);
            typle = 0;
            setAnimationRote();
        });
        paixu_lay.setOnClickListener(v -> {
            mSpinerPopWindow = new SpinnerPopwindow(context, paixu, itemClickListener);
            mSpinerPopWindow.setOnDismissListener(dismissListener);
            mSpinerPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mSpinerPopWindow.showAsDropDown(status_lay);
            typle = 1;
            setAnimationRote();
        });
        lv.setOnItemClickListener((adapterView, view, position, l) -> {//跳到电站下
            // The list offsets positions by one, so position 0 is ignored and position n reads
            // plantdata[n - 1].
            if (position == 0) {
                return;
            }
            // Saves the plant's status in preferences and passes its pid as "qid" and its uid to
            // the plant detail screen.
            SharedPreferencesUtils.setsum(context, "status", plantdata.get(position - 1).getStatus());
            pid = plantdata.get(position - 1).getPid();
            int uid = plantdata.get(position - 1).getUid();
            Intent intent = new Intent();
            intent.putExtra("qid", pid);
            intent.putExtra("uid", uid);
            intent.setClass(context, PlantInformationAct.class);
            context.startActivity(intent);
        });
    }

    /**
     * 根据分子和分母计算百分率
     *
     * @param numerator   分子
     * @param denominator 分母
     */
    public static String myPercent(int numerator, int denominator) {
        // A zero total yields "0.0%" and avoids dividing by zero.
        if (denominator == 0) {
            return "0.0%";
        }
        // For 3 of 8 plants the string form of 37.5 goes to Utils.decimalDeal for formatting, and
        // "%" is appended.
        return Utils.decimalDeal("" + numerator * 1.0 / (denominator * 1.0) * 100) + "%";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for every later resource lookup, request and intent in this fragment.
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initdata() {
        // Parallel arrays: each index pairs a label with an icon. The six sort entries follow
        // sortTypeList and the five status entries follow status_index.
        sort_txt = new int[]{R.string.souzimuaz, R.string.souzimuza, R.string.timese, R.string.timees, R.string.admin_order_by_power, R.string.admin_order_by_power_desc};
        sort_img = new int[]{R.drawable.shouzimuz, R.drawable.shouzimu, R.drawable.gonglv, R.drawable.gonglvg, R.drawable.sort_normal_power_down, R.drawable.sort_normal_power_up};
        status_txt = new int[]{R.string.allplant, R.string.zcplant, R.string.ycplant, R.string.attention_plant, R.string.lxplant};
        status_img = new int[]{R.drawable.all, R.drawable.greenyuandian, R.drawable.redyuandian, R.drawable.yellowyuandian, R.drawable.huiseyuandian};
        status_index = new int[]{-1, 0, 4, 7, 1};
        for (int i = 0; i < sort_txt.length; i++) {
            Popbean bean = new Popbean();
            bean.setName(context.getResources().getString(sort_txt[i]));
            bean.setDrawable(getResources().getDrawable(sort_img[i]));
            paixu.add(bean);
        }
        for (int i = 0; i < status_txt.length; i++) {
            Popbean bean = new Popbean();
            bean.setName(context.getResources().getString(status_txt[i]));
            bean.setDrawable(getResources().getDrawable(status_img[i]));
            satatus.add(bean);
        }
    }

    //动态更新电站的数量
    private void queryPlantEventCount() {
        // Shows the shared progress dialog. The handler dismisses it after any message.
        Utils.showDialogSilently(dialog);
        String queryFormatStr = "&action=webQueryPlantsCountView";
        // The count query takes no arguments and has no page or filter; it covers all of the
        // vendor's plants.
        queryPlantEventCountUrl = Utils.venderfomaturl(context, Misc.printf2Str(queryFormatStr));
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantEventCountUrl, false, "电站数据加载中...");
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Matches the reply to the count request by the hashCode of the URL that was sent.
            if (msg.what == queryPlantEventCountUrl.hashCode()) {
                try {
                    JSONObject response = new JSONObject(msg.obj.toString());
                    // On an error reply the counts keep their earlier values, and only the total's
                    // percentage shows "0.0%".
                    if (response.optString("desc").equals("ERR_NONE")) {
                        JSONObject dat = response.optJSONObject("dat");
                        allplantcount = getCount(dat.optString("total"));
                        allPlantPercentView.setText("100.0%");
                        lxplantcount = getCount(dat.optString("offCount"));
                        zcplantcount = getCount(dat.optString("normalCount"));
                        gzplantcount = getCount(dat.optString("warningCount"));
                        attentionPlantCount = getCount(dat.optString("attention"));
                    } else {
                        allPlantPercentView.setText("0.0%");
                    }
                    allplant.setText(allplantcount + "");

                    // Each state's percentage is worked out against the total, for example 2
                    // offline out of 10 gives 20 percent.
                    lxPlantPercentView.setText(myPercent(lxplantcount, allplantcount) + "");
                    lxplant.setText(lxplantcount + "");
                    zcPlantPercentView.setText(myPercent(zcplantcount, allplantcount) + "");
                    zcplant.setText(zcplantcount + "");
                    gjPlantPercentView.setText(myPercent(gzplantcount, allplantcount) + "");
                    gzplant.setText(gzplantcount + "");
                    attentionPlantPercentView.setText(myPercent(attentionPlantCount, allplantcount) + "");
                    attentionPlant.setText(attentionPlantCount + "");
                    //图表
                    int counts[] = {zcplantcount, gzplantcount, attentionPlantCount, lxplantcount};
                    piechar.setDrawSliceText(false);
                    piechar.initview(counts, false);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The dialog closes even when parsing throws.
                    Utils.dimissDialogSilently(dialog);
                }
            } else if (msg.what == Queryplantinfobyindexurl.hashCode()) {//动态显示电站信息
                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    if (obj.optString("desc").equals("ERR_NONE")) {
                        JSONObject dat = obj.optJSONObject("dat");
                        plantall = dat.optInt("total");
                        // A page-0 reply replaces the rows and updates the refresh time shown in
                        // the list header.
                        if (page == 0) {
                            plantdata.clear();
                            adapter.notifyDataSetChanged();
                            //默认第一次进来为刷新状态
                            lv.setRefreshTime(Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                        }
                        lv.setPullRefreshEnable(true);
                        // Page size is 10, as in the query. With a total of 25, page 1 keeps
                        // load-more on because 25 > 20, and page 2 turns it off because 25 <= 30.
                        if (plantall <= (page + 1) * 10) {
                            lv.setPullLoadEnable(false);
                        } else {
                            lv.setPullLoadEnable(true);
                        }

                        JSONArray plantarr = dat.optJSONArray("plant");
                        for (int i = 0; i < plantarr.length(); i++) {
                            VenderplantBean bean = new VenderplantBean();
                            JSONObject object = plantarr.optJSONObject(i);
                            // The numeric pid is stored as text; it later goes out as the "qid"
                            // extra.
                            bean.setPid(object.optInt("pid") + "");
                            bean.setUid(object.optInt("uid"));
                            bean.setName(object.optString("name"));
                            bean.setStatus(object.optInt("status"));
                            bean.setEnergyTotal(object.optString("energyTotal"));
                            String picSmall = object.optString("picSmall");
                            // Falls back to the large picture when no small one is given.
                            if (TextUtils.isEmpty(picSmall)) {
                                picSmall = object.optString("picBig");
                            }
                            bean.setPath(picSmall);
                            String installTime = object.optString("install");
                            // A leading "0" in the install value is replaced with "2", and the
                            // rest is kept.
                            if (installTime.startsWith("0")) {
                                installTime = "2" + installTime.substring(1, installTime.length());
                            }
                            bean.setInstalltime(installTime);
                            String todaypower = object.optString("energy");
                            // Keeps one digit after the decimal point, so "12.345" becomes "12.3";
                            // a whole number such as "12" is kept as it is.
                            String sub1 = todaypower.indexOf(".") == -1 ? todaypower : todaypower.substring(0, todaypower.indexOf(".") + 2);
                            bean.setTodaypower(sub1);
                            String simpower = object.optString("outputPower");
                            // Output power is cut to one decimal place the same way as energy.
                            bean.setSimplepower(simpower.indexOf(".") == -1 ? simpower : simpower.substring(0, simpower.indexOf(".") + 2));
                            JSONObject address = object.optJSONObject("address");
                            String[] foers = {"province", "city", "county", "town", "address"};
                            String sub = "";
                            if (address != null) {
                                for (int j = 0; j < foers.length; j++) {
                                    String tString = address.optString(foers[j]);
                                    if (!TextUtils.isEmpty(tString)) {
                                        sub += tString;
                                    }
                                }
                            }

                            JSONObject profit = object.optJSONObject("profit") != null ? object.optJSONObject("profit") : new JSONObject();
                            // A missing currency defaults to "¥". A missing profit object or an
                            // empty unit profit counts as a unit profit of 0.
                            String charge = profit.optString("currency", "¥");
                            bean.setCurrency(charge);
                            String unitProfit = profit.optString("unitProfit");
                            bean.setUnitProfit(unitProfit);
                            // The day's profit is unit profit times energy, for example 0.5 times
                            // "12.345" gives 6.1725. Only one decimal is kept, so it becomes
                            // "6.1".
                            float power = Float.parseFloat(TextUtils.isEmpty(unitProfit) ? "0" : unitProfit) * Float.parseFloat(todaypower);
                            String floatTostr = power + "";
                            bean.setTodaysy(floatTostr.substring(0, floatTostr.indexOf(".") + 2));
                            plantdata.add(bean);
                        }
                    } else {
                        // An error 260 on page 0 empties the list. Other errors leave the rows as
                        // they are.
                        if (obj.optInt("err") == 260) {
                            if (page == 0) {//点击排序会是页数为零
                                plantdata.clear();
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Ends both the refresh and load-more animations, whatever the reply was.
                    if (lv != null) {
                        lv.stopLoadMore();
                        lv.stopRefresh();
                    }
                }
            }
            // Runs for every message, matched or not, so any reply closes the dialog.
            Utils.dimissDialogSilently(dialog);
            // Returning false lets the Handler still pass the message on to its own handleMessage.
            return false;
        }
    });

    /**
     * queryPlants 获取电站列表
     *
     * @param orderby 排序
     * @param st      电站当前状态
     */
    private void Queryplantinfobyindex(int orderby, int st, String plantName) {
        Utils.showDialogSilently(dialog);
        String queryFormatStr = "";
        // Status -1 means all plants, so the status parameter is left out and only sort and page
        // are sent.
        if (st == -1) {//排序
            queryFormatStr = "&action=webQueryPlants&orderBy=%s&page=%s&pagesize=10";
            queryFormatStr = Misc.printf2Str(queryFormatStr, sortTypeList[orderby], page);
        } else {//状态
            queryFormatStr = "&action=webQueryPlants&status=%s&orderBy=%s&page=%s&pagesize=10";
            queryFormatStr = Misc.printf2Str(queryFormatStr, st, sortTypeList[orderby], page);
        }
        if (plantName != null) {
            try {
                // The name is URL-encoded as UTF-8 so spaces and non-ASCII characters arrive
                // intact.
                queryFormatStr += "&plantName=" + URLEncoder.encode(plantName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Storing the URL here is what lets the handler recognise the matching reply later.
        Queryplantinfobyindexurl = Utils.venderfomaturl(context, queryFormatStr);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, Queryplantinfobyindexurl, false, "电站数据加载中...");
    }

    /**
     * Returns 0 for an empty or unparseable value rather than failing the whole count update.
     */
    private int getCount(String st) {
        int count = 0;
        if (TextUtils.isEmpty(st)) {
            return 0;
        }
        try {
            count = Integer.parseInt(st);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public void onRefresh() {
        // Resets paging and turns off load-more until the page-0 reply sets it again from the new
        // total.
        page = 0;
        plantall = 0;
        lv.stopLoadMore();
        lv.setPullLoadEnable(false);
        queryPlantEventCount();
        getPlantList();

    }

    @Override
    public void onLoadMore() {
        // page is increased before the check. With a total of 25 and page at 2, page becomes 3,
        // and 30 < 25 fails, so loading stops without a request.
        page++;
        if (page * 10 < plantall) {
            getPlantList();
        } else {
            lv.stopLoadMore();
            lv.setPullLoadEnable(false);
        }
    }

    private void getPlantList() {
        String plantName;
        // etSearchName is null until ButterKnife binds the views, and then no name filter is used.
        if (etSearchName == null) {
            plantName = null;
        } else {
            plantName = etSearchName.getText().toString().trim();
        }
        // A blank or whitespace-only name is sent as no filter.
        if (!TextUtils.isEmpty(plantName)) {
            Queryplantinfobyindex(orderBy, status, plantName);
        } else {
            Queryplantinfobyindex(orderBy, status, null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // Releases the ButterKnife bindings made in onCreateView.
            unbinder.unbind();
        }
    }

    @Override
    public void onResume() {
        try {
            if (plantdata != null && data.size() > 0) {
                plantdata.clear();
            }
            // Every time the fragment resumes it reloads the counts and the first page with the
            // current filter, sort and search text.
            page = 0;
            queryPlantEventCount();
            L.e("电站状态》》》》》》》》：" + status);
            getPlantList();//动态显示电站信息
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    private int plantindex = 0;
}
