/*
 * Shows a paged, pull-to-refresh list of plants, with a status filter popup, a sort popup, a name
 * search box and swipe-to-delete. Call initview after construction: it builds the popup entries,
 * finds the views, wires the listeners and sends the first query. Every query goes through
 * queryPlantList, which builds a URL from the shared page, status, orderBy and search-text state,
 * stores it in queryPlantListUrl and hands it to NetWorkUtil together with handler. The handler
 * matches msg.what against the hash code of the stored query or delete URL, then fills data or
 * removes a row and refreshes the adapter. Deletion runs from the swipe menu to the confirm
 * dialog, then deletePowerStation, then the handler.
 */
package com.calmeto.smartclient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.activitys.AddPlantAct;
import com.calmeto.smartclient.activitys.PlantInformationAct;
import com.calmeto.smartclient.adapter.Plantlistadapter;
import com.calmeto.smartclient.bean.MessageEvent;
import com.calmeto.smartclient.bean.Plantlistbean;
import com.calmeto.smartclient.bean.Popbean;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.utils.KeyBoardUtils;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenuItem;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnSwipeListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.SwipeMenuCreator;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor") public class Plantlistview extends LinearLayout implements IXListViewListener {
    private ImageButton top_rightview;
    private TextView time;
    /**
     * Shared with the adapter built in initview, which is handed this same list. The handler
     * clears it when a page-0 reply arrives and appends to it for later pages.
     */
    public List<Plantlistbean> data = new ArrayList<Plantlistbean>();
    private Plantlistadapter adapter;
    private Context context;
    private LinearLayout lay1, lay2;

    private SpinnerPopwindow mSpinerPopWindow, sortSpinerPopWindow;
    private TextView plant;
    private EditText plant_ed;
    private PullToRefreshSwipeMenuListView lv;
    List<Popbean> list; //下拉列表名称集合
    List<Popbean> plantSortList; //下拉列表名称集合
    CustomProgressDialog dialog;
    String plantname;
    /**
     * Total row count from the last successful reply. onLoadMore compares page * 10 against it to
     * decide whether another page exists.
     */
    int toal = 0;
    /**
     * -1 means no status filter, so the status parameter is left out. Otherwise it holds one of
     * the statusArray values.
     */
    private int status = -1;
    /**
     * Stays false until initview has run, so refershListData does nothing before the views and
     * listeners exist.
     */
    private Boolean isOpen = false;
    /**
     * Whether the active arrow is currently turned. setAnimationRote flips it on every call, so
     * each open and its matching dismiss form a pair.
     */
    private boolean isChange = false;
    /**
     * Picks which arrow setAnimationRote turns: false for the status filter arrow, true for the
     * sort arrow. The two header click listeners set it.
     */
    private boolean layoutRoteType = false;
    private ImageButton plantxiala;
    public TextView plantSortTv;
    public ImageButton plantSortIb;
    boolean isSearch = false;
    /**
     * Zero-based page number sent to the server. Each page holds 10 rows, the same pagesize used
     * in queryPlantList and in the load-more checks.
     */
    int page = 0;
    int index = 0;
    /**
     * List position of the row whose deletion is pending. A successful delete reply removes this
     * index from data.
     */
    private int deleteStationIndex = 0;
    private Dialog deletePlantDialog;
    /**
     * Index-aligned with plantSortList. orderBy is the popup position used to pick the value, -1
     * until a sort is picked.
     */
    private String[] sortTypeList = {"ascPlantName", "descPlantName", "ascInstall", "descInstall", "ascNominalPower", "descNominalPower"};
    /**
     * Index-aligned with the status popup entries built in initData and with statusResColorArray.
     * Entry 0 (-1) stands for all plants and sends no status parameter.
     */
    private int[] statusArray = {-1, 0, 4, 7, 1};
    private int[] statusResColorArray = null;
    private int orderBy = -1;

    /**
     * Closing either popup calls setAnimationRote again, so the arrow turned when the popup opened
     * turns back.
     */
    private PopupWindow.OnDismissListener dismissListener = () -> setAnimationRote();
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Sets the label text and colour from the same position, then resets paging to page 0,
        // turns off load-more, stores the status and queries again. For example, pos 2 gives
        // status 4, and the current sort order is kept.
        @Override public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            mSpinerPopWindow.dismiss();
            if (pos <= list.size()) {
                plant.setText(list.get(pos).getName());
                plant.setTextColor(getResources().getColor(statusResColorArray[pos]));
            }
            index = 0;
            page = 0;
            lv.setPullLoadEnable(false);
            status = statusArray[pos];
            queryPlantList();
        }
    };
    /**
     * The picked position becomes orderBy, so queryPlantList sends sortTypeList[pos]. For example,
     * pos 3 sends descInstall. The current status filter is kept.
     */
    private AdapterView.OnItemClickListener sortPlantItemClickListener = (parent, view, pos, id) -> {
        sortSpinerPopWindow.dismiss();
        orderBy = pos;
        try {
            if (pos <= plantSortList.size()) {
                plantSortTv.setText(plantSortList.get(pos).getName());
            }
            index = 0;
            page = 0;
            lv.setPullLoadEnable(false);
            queryPlantList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Both constructors call this, so the child views exist before initview looks them up by id.
     */
    void setContentView() {

        View.inflate(getContext(), R.layout.plantlist, this);

    }

    public Plantlistview(Context context) {
        super(context);
        setContentView();
    }

    public Plantlistview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentView();
    }

    /**
     * initData must run before the two popups are built, because they take list and plantSortList.
     * Both branches of the size check query page 0. The else branch also stops any pending
     * load-more first.
     */
    public void initview(Context context) {
        this.context = context;
        initData();
        lay1 = (LinearLayout) findViewById(R.id.lay1);
        lay2 = (LinearLayout) findViewById(R.id.lay2);
        mSpinerPopWindow = new SpinnerPopwindow(context, list, itemClickListener);
        sortSpinerPopWindow = new SpinnerPopwindow(context, plantSortList, sortPlantItemClickListener);
        mSpinerPopWindow.setOnDismissListener(dismissListener);
        sortSpinerPopWindow.setOnDismissListener(dismissListener);
        plant = (TextView) findViewById(R.id.plant);
        plant_ed = (EditText) findViewById(R.id.queryplant_ed);
        top_rightview = (ImageButton) findViewById(R.id.abbbtn);
        time = (TextView) findViewById(R.id.time);
        lv = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv);
        plantxiala = (ImageButton) findViewById(R.id.plant_xiala);
        plantSortTv = (TextView) findViewById(R.id.plant_sort);
        plantSortIb = (ImageButton) findViewById(R.id.plant_xiala_sort);
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.drawable.frame);
        plant_ed.setSelectAllOnFocus(true);
        adapter = new Plantlistadapter(data, context);
        lv.setAdapter(adapter);
        lv.setPullRefreshEnable(true);
        lv.setPullLoadEnable(false);
        lv.setXListViewListener(this);
        lv.setMenuCreator(createCreator());
        initListener();
        if (data.size() == 0) {
            queryPlantList();
        } else {
            index = 0;
            page = 0;
            lv.stopLoadMore();
            lv.setPullLoadEnable(false);
            queryPlantList();
        }
        isOpen = true;
        // The sort label shows the first entry, but orderBy stays -1, and no orderBy is sent,
        // until the user picks a sort.
        if (plantSortList != null && plantSortList.size() > 0) {
            plantSortTv.setText(plantSortList.get(0).getName());
        }
    }

    /**
     * Dismisses and clears the progress dialog only while it is showing. A dialog that is not
     * showing is kept.
     */
    public void destroyDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Turns the arrow chosen by layoutRoteType to 180 degrees, or back to 0, over 500 ms,
     * depending on isChange. It is called once when a popup opens and once from dismissListener
     * when it closes.
     */
    @SuppressLint("NewApi") private void setAnimationRote() {
        try {
            View xiala;
            if (!layoutRoteType) {
                xiala = plantxiala;
            } else {
                xiala = plantSortIb;
            }
            if (isChange) {
                isChange = false;
                xiala.animate().setDuration(500).rotation(0).start();
            } else {
                isChange = true;
                xiala.animate().setDuration(500).rotation(180).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Every row gets one red delete item, 90 dp wide after conversion by dp2px.
     */
    private SwipeMenuCreator createCreator() {
        return new SwipeMenuCreator() {
            @Override public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
    }

    private void initListener() {
        lv.setOnSwipeListener(new OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

        // This position indexes data directly, unlike the item-click listener below. A row with an
        // empty pid opens no dialog. The pid is parsed to an int for the delete request.
        lv.setOnMenuItemClickListener((position, menu, index) -> {
            Plantlistbean plantlistbean = data.get(position);
            if (!TextUtils.isEmpty(plantlistbean.getPid())) {
                deleteStationIndex = position;
                showPopWindow(Integer.parseInt(plantlistbean.getPid()));//删除电站
            }
        });

        // Any editor action on the search box restarts from page 0 with the current text and
        // consumes the action.
        plant_ed.setOnEditorActionListener((v, actionId, event) -> {
            page = 0;
            index = 0;
            queryPlantList();
            return true;
        });

        top_rightview.setOnClickListener(view -> {
            Intent intent = new Intent(context, AddPlantAct.class);
            context.startActivity(intent);
        });

        lay1.setOnClickListener(view -> {
            layoutRoteType = false;
            // The popup takes the full width.
            mSpinerPopWindow.setWidth(LayoutParams.MATCH_PARENT);
            mSpinerPopWindow.showAsDropDown(lay1);
            setAnimationRote();
        });
        // The sort popup is also anchored below lay1, so both popups drop from the same place.
        lay2.setOnClickListener(view -> {
            layoutRoteType = true;
            sortSpinerPopWindow.setWidth(LayoutParams.MATCH_PARENT);
            sortSpinerPopWindow.showAsDropDown(lay1);
            setAnimationRote();
        });
        lv.setOnItemClickListener((parent, view, position, id) -> {
            L.e("dwb", "position:" + position + "size:" + data.size());
            // Positions here are offset by one from data. Position 0 is ignored, and position - 1
            // indexes the list.
            if (position == 0) {
                return;
            }
            // Stores the row's status in preferences under "status", then opens the detail screen
            // with the pid and name as extras.
            SharedPreferencesUtils.setsum(context, "status", data.get(position - 1).getStatus());
            Intent it = new Intent();
            it.putExtra("qid", data.get(position - 1).getPid());
            it.putExtra("plantName", data.get(position - 1).getName());
            it.setClass(context, PlantInformationAct.class);
            context.startActivity(it);
        });
    }

    /**
     * Builds both popup lists from index-aligned resource arrays: five status entries and six sort
     * entries, in the same order as sortTypeList.
     */
    private void initData() {
        int[] nameres = {R.string.allplant, R.string.zcplant, R.string.ycplant, R.string.attention_plant, R.string.lxplant};
        int[] imgres = {R.drawable.all, R.drawable.greenyuandian, R.drawable.redyuandian, R.drawable.yellowyuandian, R.drawable.huiseyuandian};
        list = new ArrayList<>();
        for (int i = 0; i < nameres.length; i++) {
            Popbean bean = new Popbean();
            bean.setName(getResources().getString(nameres[i]));
            bean.setDrawable(getResources().getDrawable(imgres[i]));
            list.add(bean);
        }

        int[] tiemtp = {R.string.souzimuaz, R.string.souzimuza, R.string.timese, R.string.timees, R.string.admin_order_by_power, R.string.admin_order_by_power_desc};
        int[] tiemres = {R.drawable.shouzimuz, R.drawable.shouzimu, R.drawable.gonglv, R.drawable.gonglvg, R.drawable.sort_normal_power_down, R.drawable.sort_normal_power_up};
        statusResColorArray = new int[] {R.color.text_color, R.color.green,R.color.gz_color,R.color.jg_color,R.color.lx_color};
        plantSortList = new ArrayList<>();
        for (int i = 0; i < tiemtp.length; i++) {
            Popbean bean = new Popbean();
            bean.setName(getResources().getString(tiemtp[i]));
            bean.setDrawable(getResources().getDrawable(tiemres[i]));
            plantSortList.add(bean);
        }
    }

    /**
     * Shows the progress dialog, URL-encodes the trimmed search text and appends only the
     * parameters that are set. For example, page 1, empty text, orderBy 1 and status 0 give
     * "&action=webQueryPlants&page=1&pagesize=10&orderBy=descPlantName&status=0". If encoding or
     * formatting throws, the previous queryPlantListUrl is sent.
     */
    private void queryPlantList() {
        Utils.showDialogSilently(dialog);
        String plantname = plant_ed.getText().toString().trim();
        try {
            plantname = URLEncoder.encode(plantname, "utf-8");
            String params = "&action=webQueryPlants" + "&page=" + page + "&pagesize=" + 10;
            if (!TextUtils.isEmpty(plantname)) {
                params += "&plantName=" + plantname;
            }
            // orderBy is sent once a sort has been picked.
            if (orderBy != -1) {
                params += "&orderBy=" + sortTypeList[orderBy];
            }
            if (status != -1) {
                params += "&status=" + status;
            }
            queryPlantListUrl = Utils.ownervenderfomaturl(context, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The URL also serves as the reply key, because handler matches replies by the hash code
        // of queryPlantListUrl.
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantListUrl, false, "电站数据加载中...");
    }

    @Override
    public void onRefresh() {
        refershListData();
    }

    /**
     * Resets only page, not index, and does nothing before initview has set isOpen.
     */
    public void refershListData() {
        if (!isOpen) {
            return;
        }
        page = 0;
        queryPlantList();
    }

    /**
     * page is raised before the check. With toal 25: page 1 gives 10 < 25 and queries, page 2
     * gives 20 < 25 and queries, page 3 gives 30 and only turns off load-more.
     */
    @Override
    public void onLoadMore() {
        page++;
        if (page * 10 < toal) {
            queryPlantList();
        } else {
            lv.setPullLoadEnable(false);
        }
    }

    private String queryPlantListUrl = "";
    @SuppressLint("HandlerLeak") Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            // A message whose what matches neither the current query URL hash nor the delete URL
            // hash only dismisses the progress dialog at the end.
            if (msg.what == queryPlantListUrl.hashCode()) {
                try {
                    // Both indicators are stopped and load-more is turned off before parsing, so
                    // an error or an exception still leaves them stopped.
                    lv.stopLoadMore();
                    lv.stopRefresh();
                    lv.setPullLoadEnable(false);
                    // The cast requires the context passed to initview to be an Activity.
                    KeyBoardUtils.closeKeybord((Activity) context);
                    JSONObject result = new JSONObject(msg.obj.toString());
                    if (result.optString("desc").equals("ERR_NONE")) {
                        // A page-0 reply replaces the list and resets the refresh time. Later
                        // pages append to it.
                        if (page == 0) {
                            data.clear();
                            adapter.notifyDataSetChanged();
                            lv.setRefreshTime(Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                        }
                        JSONObject obj = result.optJSONObject("dat");
                        toal = obj.optInt("total");
                        lv.setPullRefreshEnable(true);
                        JSONArray array = obj.optJSONArray("plant");

                        // Load-more stays on only while rows remain beyond this page. With toal
                        // 25, page 1 gives 25 > 20, so it turns on. Page 2 gives 25 <= 30, so it
                        // turns off.
                        if (toal <= (page + 1) * 10) {
                            lv.setPullLoadEnable(false);
                        } else {
                            lv.setPullLoadEnable(true);
                        }
                        for (int i = 0; i < array.length(); i++) {
                            Plantlistbean bean = new Plantlistbean();
                            JSONObject plantObj = array.optJSONObject(i);
                            // optInt returns 0 for a missing pid or uid, so such rows carry "0",
                            // not an empty string.
                            bean.setPid(plantObj.optInt("pid") + "");
                            bean.setUid(plantObj.optInt("uid") + "");
                            bean.setName(plantObj.optString("name"));
                            bean.setStatus(plantObj.optInt("status"));
                            // The small picture is preferred. The big one is used only when the
                            // small one is empty.
                            String iviewpath = plantObj.optString("picSmall");
                            if (TextUtils.isEmpty(iviewpath)) {
                                iviewpath = plantObj.optString("picBig");
                            }
                            bean.setImageviewpath(iviewpath);
                            String dayCount = plantObj.optString("energy");
                            bean.setDaycount(Utils.decimalDeal(dayCount));
                            bean.setSimplegl(Utils.decimalDeal(plantObj.optString("outputPower")));
                            bean.setPumpToday(Utils.decimalDeal(plantObj.optString("pumpToday", "0.0")));
                            bean.setPumpTotal(Utils.decimalDeal(plantObj.optString("pumpTotal", "0.0")));
                            JSONObject address = plantObj.optJSONObject("address");
                            // Address parts are joined in this order with no separators, and empty
                            // parts are skipped. A plant without an address object leaves the
                            // address unset.
                            String[] addr = {"province", "city", "county", "town", "address"};
                            if (address != null) {
                                String addressString = "";
                                for (int j = 0; j < addr.length; j++) {
                                    String a = address.optString(addr[j]);
                                    if (!TextUtils.isEmpty(a)) {
                                        addressString += a;
                                    }
                                }
                                bean.setAddress(addressString);
                            }
                            JSONObject profitObj = plantObj.optJSONObject("profit");
                            // A missing profit object becomes empty. unitProfit is then "", and
                            // the currency defaults to "¥" before Utils.getmoney maps it.
                            if (profitObj == null) profitObj = new JSONObject();
                            bean.setProfit_money(profitObj.optString("unitProfit"));
                            bean.setCurrency(Utils.getmoney(profitObj.optString("currency", "¥")));
                            bean.setTotalPowerGeneration(plantObj.optString("energyTotal"));
                            // Today's saving is unitProfit times today's energy. For example, 0.5
                            // × 12.4 = 6.2. A non-numeric value leaves it at "0.0".
                            String todaysavemoney = "0.0";
                            try {
                                todaysavemoney = Utils.decimalDeal(Float.parseFloat(bean.getProfit_money()) * Float.parseFloat(dayCount) + "");
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            bean.setTodayshouyi(todaysavemoney);
                            data.add(bean);
                        }
                    } else {
                        // For error codes 260, 261 and 369 the list is emptied before the toast.
                        // Any other error keeps the rows already shown.
                        if (result.optInt("err") == 260 || result.optInt("err") == 261 || result.optInt("err") == 369) {
                            data.clear();
                        }
                        CustomToast.longToast(context, Utils.getErrMsg(context, result));
                    }
                    // Runs after both the success and the error branch, so a cleared or grown list
                    // is always redrawn.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == deletePowerStationUrl.hashCode()) {
                try {
                    JSONObject result = new JSONObject(msg.obj.toString());
                    if (result.optString("desc").equals("ERR_NONE")) {
                        if (deletePowerStationUrl != null) {
                            deletePlantDialog.dismiss();
                        }
                        data.remove(deleteStationIndex);
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new MessageEvent("plant_address_refersh_action"));
                        CustomToast.longToast(context, R.string.delete_station_succ);
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, result));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The progress dialog is dismissed after every message, matched or not.
            Utils.dimissDialogSilently(dialog);
        }
    };

    private String deletePowerStationUrl = "";

    /**
     * The plant id is formatted into delPlant parameters. The full URL is kept so handler can
     * recognise the reply by its hash code.
     */
    private void deletePowerStation(int pid) {
        String params = Misc.printf2Str("&action=delPlant&plantid=%s", pid);
        deletePowerStationUrl = Utils.ownervenderfomaturl(context, params);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, deletePowerStationUrl, false, "");
    }

    /**
     * Converts dp to pixels using the display metrics and truncates to int. For example, 90 dp at
     * density 2 gives 180.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Cancel only closes the dialog. OK sends the delete request, then closes it. The dialog is
     * kept in deletePlantDialog, and the handler also dismisses it when the delete succeeds.
     */
    @SuppressLint("NewApi") private void showPopWindow(int plandId) {
        deletePlantDialog = new Dialog(context, R.style.MessageDialog);
        View view = View.inflate(context, R.layout.delete_plant_confirm, null);
        deletePlantDialog.setContentView(view);
        deletePlantDialog.show();
        Button cancleBtn = (Button) view.findViewById(R.id.cancebtn);
        Button okBtn = (Button) view.findViewById(R.id.okbtn);
        cancleBtn.setOnClickListener(view1 -> {
            Utils.dimissDialogSilently(deletePlantDialog);
        });
        okBtn.setOnClickListener(view12 -> {
            deletePowerStation(plandId);
            Utils.dimissDialogSilently(deletePlantDialog);
        });
    }
}
