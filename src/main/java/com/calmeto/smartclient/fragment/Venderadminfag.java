/*
 * Shows a vendor's sub-accounts in three tabs (unclassified distributors, unclassified plant
 * owners and account groups) plus a search-result list, and opens the management, add-user,
 * add-group and account-detail screens from them. Each query builds its URL with
 * Utils.venderfomaturl, keeps that URL in a field, and starts a request through NetWorkUtil. The
 * response arrives at one of two Handlers, and the handler runs the branch whose stored URL has a
 * hashCode equal to msg.what. Paging starts at page 0 with a fixed page size of 10, and each
 * list's page index and server total decide whether XListView load-more stays enabled. Groups load
 * as a chain: first the group list, then each group's first member page, one request after
 * another.
 */
package com.calmeto.smartclient.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.activitys.AdddislActivity;
import com.calmeto.smartclient.activitys.GroupsManageAct;
import com.calmeto.smartclient.activitys.HomeActivi;
import com.calmeto.smartclient.activitys.VenderSubAccountManageActivity;
import com.calmeto.smartclient.activitys.VenderedadminAct;
import com.calmeto.smartclient.adapter.GroupAccountExpandableAdapter;
import com.calmeto.smartclient.adapter.JingxiaoshangAdapter;
import com.calmeto.smartclient.bean.GroupBean;
import com.calmeto.smartclient.bean.Jingxiaoshangbean;
import com.calmeto.smartclient.constant.ConstantData;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.vender.UsermanagementAct;
import com.calmeto.smartclient.xlistview.XListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One listener instance is registered on all three XListViews, so onRefresh and onLoadMore cannot
 * tell which list fired; they branch on currentMode and currentType instead.
 */
public class Venderadminfag extends Fragment implements XListView.IXListViewListener {

    private static final String TAG = "Venderadminfag";
    private ImageView iv;
    private TextView jingxiaos, dianzhanyezhu, jxslb, groupTitleTv;
    private XListView jingxiaolistview;
    private TextView guanlitv;
    private RelativeLayout top_lfet, topright_view;
    /**
     * Assigned in onAttach, which the fragment lifecycle runs before onCreateView, so the progress
     * dialog and adapters built in onCreateView receive a non-null Context.
     */
    private Context context;
    private int uid;
    /**
     * Shared progress dialog. The search and add-group paths replace it with a new instance before
     * showing it, and the handlers dismiss whatever instance the field holds when a response
     * arrives.
     */
    CustomProgressDialog dialog;
    private JingxiaoshangAdapter jingadapter, yezhuadapter;
    /**
     * Group headers, kept in server order; childIndex walks this list while the member pages load
     * one after another.
     */
    private List<GroupBean> groupData = new ArrayList<>();
    private GroupAccountExpandableAdapter groupExpandAdapter;
    /**
     * Members already loaded for each group, keyed by group id; load-more pages are appended to
     * the same list.
     */
    private Map<String, List<Jingxiaoshangbean>> childData = new HashMap<>();
    /**
     * Backs jingadapter; an XListView row at position p maps to index p - 1 here.
     */
    private List<Jingxiaoshangbean> jingxiaodata = new ArrayList<Jingxiaoshangbean>(); //经销商数据
    /**
     * True only while the distributor tab is selected (set in setTitleSelected); passed to
     * AdddislActivity so it knows which kind of user to add.
     */
    private boolean usertyple = false;
    /**
     * Server totals from the queryDists and queryPlantOwners responses, compared against distpage
     * and ownerpage to switch off load-more.
     */
    private int alldistsize, allownersize;
    private List<Jingxiaoshangbean> yezhudata = new ArrayList<Jingxiaoshangbean>(); //电站业主数据
    private XListView yezhulistview;
    private TextView sousuo;
    private EditText edtext;
    private PullToRefreshExpandableListView groupListView;
    private Dialog addGroupDialog;
    private ImageView iv_add;
    private ImageView manageIv;
    /**
     * Shared by all three search kinds; switchToSearchMode empties it before each new search term.
     */
    private List<Jingxiaoshangbean> searchResultData = new ArrayList<>();
    private JingxiaoshangAdapter searchResultAdapter;
    private XListView searchResultLv;
    /**
     * Marks the first pass through the chained queryPlantOwners → queryDists → queryAccountGroup
     * load; only the queryDists branch of the handler sets it to false.
     */
    private boolean isfirst = true;
    /**
     * Result code for both the group-management screen and VenderedadminAct; an OK result reloads
     * the groups and the visible unclassified list.
     */
    private final static int REQUEST_CODE_MANAGEMENT = 2;
    /**
     * Result code for AdddislActivity; an OK result reloads only the visible unclassified list.
     */
    private final static int REQUEST_CODE_ADD_USER = 5;

    /**
     * Public tab identifiers, also sent to VenderedadminAct as EXTRA_TYPE so that screen knows
     * which account kind to manage.
     */
    public final static int TYPE_OWNER = 1;
    public final static int TYPE_DISTRIBUTOR = 2;
    public final static int TYPE_GROUP = 3;
    private int currentType = TYPE_DISTRIBUTOR;

    /**
     * In MODE_SEARCH, searchResultLv replaces the tab's list, refresh is ignored, and load-more
     * pages through the search instead of the unclassified list.
     */
    private final static int MODE_NORMAL = 1;
    private final static int MODE_SEARCH = 2;

    private int currentMode = MODE_NORMAL;

    private String addNewGroupUrl = "";

    /**
     * Sent as the orderBy parameter of queryAccountFromGroup requests.
     */
    private final static String ORDER_BY_ASC = "ascAccountName";
    private final static String ORDER_BY_DESC = "descAccountName";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vender_admin, container, false);
        top_lfet = (RelativeLayout) view.findViewById(R.id.top_lfet);
        topright_view = (RelativeLayout) view.findViewById(R.id.topright_view);
        jingxiaos = (TextView) view.findViewById(R.id.jingxiaos);
        dianzhanyezhu = (TextView) view.findViewById(R.id.dianzhanyezhu);
        groupTitleTv = view.findViewById(R.id.tv_group);
        jxslb = (TextView) view.findViewById(R.id.jxslb);
        jingxiaolistview = (XListView) view.findViewById(R.id.jingxiaolistview);
        guanlitv = (TextView) view.findViewById(R.id.guanlitv);
        manageIv = (ImageView) view.findViewById(R.id.iv_manage);
        iv = (ImageView) view.findViewById(R.id.iv);
        iv_add = view.findViewById(R.id.iv_add_group);
        edtext = (EditText) view.findViewById(R.id.edtext);
        sousuo = (TextView) view.findViewById(R.id.sousuo);
        // Built with the Context stored by onAttach; later code may swap this instance for a new
        // one.
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.drawable.frame);

        // Hidden from the start, so its UsermanagementAct click handler can only run if the view
        // is shown elsewhere.
        top_lfet.setVisibility(View.GONE);
        yezhulistview = (XListView) view.findViewById(R.id.yezhulistview);
        searchResultLv = view.findViewById(R.id.xlv_search_result);
        groupListView = view.findViewById(R.id.pull_refresh_expandable_list);
        // The group and child dividers are both drawn in horizontallinecolor at 1dp, converted to
        // pixels for the device density.
        groupListView.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.horizontallinecolor)));
        groupListView.getRefreshableView().setDividerHeight(Utils.dip2px(getActivity(), 1));
        groupListView.getRefreshableView().setChildDivider(new ColorDrawable(getResources().getColor(R.color.horizontallinecolor)));
        // A cache color hint of 0 is transparent, so the list keeps its own background while
        // scrolling.
        groupListView.getRefreshableView().setCacheColorHint(0);
        // Only pull-down refresh is allowed. A refresh reloads every group and then each group's
        // first member page through queryAccountGroup.
        groupListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        groupListView.setEmptyView(newEmptyView());
        // Shows the time the list was built; the group handler updates this label when a refresh
        // finishes.
        groupListView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.xlistview_header_last_time) + Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
        groupListView.setOnRefreshListener(refreshView -> queryAccountGroup());
        groupListView.getRefreshableView().setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            Jingxiaoshangbean child = groupExpandAdapter.getChild(groupPosition, childPosition);
            if (child == null) {  //加载更多点击
                // The adapter gives the next page number for the group's load-more row, or -1 when
                // that group has no further page; in that case only a redraw happens.
                long nextPageIndex = groupExpandAdapter.getLoadMorePageIndex(groupPosition, childPosition);
                if (nextPageIndex == -1) {
                    groupExpandAdapter.notifyDataSetChanged();
                    return true;
                }
                // The next page goes through the general handler, not groupHandler; loadMoreMap
                // records which group the request URL belongs to so the rows can be appended to
                // that group.
                queryMoreGroupMember(groupData.get(groupPosition).id, ORDER_BY_ASC, nextPageIndex);
                return true;
            }
            startAccountDetailPage(child);
            return true;
        });
        // A null indicator removes the default expand/collapse arrow next to each group header.
        groupListView.getRefreshableView().setGroupIndicator(null);
        // The adapter calls back with a group position when a header's own button is tapped. That
        // opens VenderedadminAct scoped to the group's id, and any failure (for example a bad
        // position) is only logged.
        groupExpandAdapter = new GroupAccountExpandableAdapter(context, groupData, childData, new GroupAccountExpandableAdapter.MyClickListener() {
            @Override
            public void myOnClick(int position, View v) {
                try {
                    startVenderAdminAct(currentType, groupExpandAdapter.getGroup(position).id);
                } catch (Exception e) {
                    L.e(TAG, "group member manage error:" + e.toString());
                }
            }
        });
        groupListView.getRefreshableView().setAdapter(groupExpandAdapter);
        // Must run after every view above has been found, because it attaches listeners to all of
        // them.
        setOnclick();
        jingadapter = new JingxiaoshangAdapter(jingxiaodata, context);
        jingxiaolistview.setAdapter(jingadapter);
        // Both refresh and load-more are enabled so the shared onRefresh/onLoadMore callbacks fire
        // for this list; the response handler later turns load-more off once the total is reached.
        jingxiaolistview.setPullRefreshEnable(true);//设置上拉加载和下拉刷新是否可用（是否调用了功能的监听接口）
        jingxiaolistview.setPullLoadEnable(true);
        jingxiaolistview.setRefreshTime(Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));// 隐藏时间，或显示时间
        jingxiaolistview.setXListViewListener(this);


        // The plant-owner list uses the same setup as the distributor list, with its own data list
        // and adapter.
        yezhuadapter = new JingxiaoshangAdapter(yezhudata, context);
        yezhulistview.setAdapter(yezhuadapter);
        yezhulistview.setPullRefreshEnable(true);//设置上拉加载和下拉刷新是否可用（是否调用了功能的监听接口）
        yezhulistview.setPullLoadEnable(true);
        yezhulistview.setRefreshTime(Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));// 隐藏时间，或显示时间
        yezhulistview.setXListViewListener(this);

        searchResultAdapter = new JingxiaoshangAdapter(searchResultData, this.getActivity());
        searchResultLv.setAdapter(searchResultAdapter);
        // The search list takes no pull-to-refresh. Load-more is switched on by the search
        // response handlers only when the server total exceeds the pages already fetched.
        searchResultLv.setPullRefreshEnable(false);//设置上拉加载和下拉刷新是否可用（是否调用了功能的监听接口）
        searchResultLv.setPullLoadEnable(false);
        searchResultLv.setRefreshTime(Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));// 隐藏时间，或显示时间
        searchResultLv.setXListViewListener(this);

        // Starts on the distributor tab with its label and icon. No data is loaded here; dataInit
        // issues the first query.
        iv_add.setVisibility(View.GONE);
        setTitleSelected();
        jxslb.setText(context.getResources().getString(R.string.group_unclassified_dist));
        iv.setImageResource(R.drawable.jingxiaoshang);
        return view;
    }

    /**
     * Public entry point for the first load. It recreates the progress dialog if the field is
     * null, then requests page 0 of unclassified distributors whatever tab is selected.
     */
    public void dataInit() {
        if (dialog == null) {
            dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.drawable.frame);
        }
        queryUnclassfiedDists(0);
    }

    /**
     * Shown by the group list in place of the expandable list whenever the adapter has no groups.
     */
    private View newEmptyView() {
        TextView emptyTv = new TextView(context);
        emptyTv.setGravity(Gravity.CENTER);
        emptyTv.setText(R.string.no_data);
        return emptyTv;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    /**
     * setTitleSelected runs on every resume, so coming back from another screen leaves search
     * mode, clears the search box and re-applies the skin colour, but does not reload any list.
     */
    @Override
    public void onResume() {
        setTitleSelected();
        Utils.isCh(context);
        super.onResume();
    }

    /**
     * Wires every click handler; the tab handlers set currentType first because the queries and
     * setTitleSelected both read it.
     */
    private void setOnclick() {
        iv_add.setOnClickListener(v -> {
            showDialog();
        });

        sousuo.setOnClickListener(v -> {
            // The raw text is stored in the name field, which onLoadMore reuses for later search
            // pages.
            name = edtext.getText().toString();
            // A blank or whitespace-only term leaves search mode and restores the current tab's
            // list instead of searching.
            if (TextUtils.isEmpty(name.trim())) {
                setTitleSelected();
                return;
            }
            // Switching first clears the previous results and resets searchPageIndex and
            // searchResultSize to 0 before the new page 0 request.
            switchToSearchMode();
            try {
                // The encoded term replaces name, so load-more pages send the same encoded string.
                // Every Java platform supports UTF-8, so this catch does not run in practice.
                name = URLEncoder.encode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.drawable.frame);
            dialog.show();
            // The kind of search follows the tab: distributors by name, plant owners by name, and
            // on the group tab all accounts through webQueryAccounts.
            if (currentType == TYPE_DISTRIBUTOR) {
                queryDistsByName(0, name);
            } else if (currentType == TYPE_OWNER) {
                queryPlantOwnersByName(0, name);
            } else if (currentType == TYPE_GROUP) {
                queryAllAccount(0, name);
            }
        });
        top_lfet.setOnClickListener(v -> {
            Intent intent = new Intent(context, UsermanagementAct.class);
            startActivity(intent);
        });
        // Opens the add-user screen for a result. A successful add reloads the visible
        // unclassified list from page 0 in onActivityResult.
        topright_view.setOnClickListener(v -> {
            Intent intent = new Intent(context, AdddislActivity.class);
            Bundle bb = new Bundle();
            bb.putBoolean("usertyple", usertyple);
            intent.putExtras(bb);
            startActivityForResult(intent, REQUEST_CODE_ADD_USER);
        });
        // Position 0 is not a data row, so taps there are ignored and other rows are shifted by
        // one. For example, a tap at position 3 opens jingxiaodata.get(2).
        jingxiaolistview.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                return;
            }

            Jingxiaoshangbean jingxiaoshangbean = jingxiaodata.get(position - 1);
            Intent intent = new Intent(context, VenderSubAccountManageActivity.class);
            intent.putExtra("com.calmeto.smartclient.activitys.VenderSubAccountManageActivity.EXTRA_USER", jingxiaoshangbean);
            startActivity(intent);
        });

        yezhulistview.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                return;
            }

            Jingxiaoshangbean jingxiaoshangbean = yezhudata.get(position - 1);
            Intent intent = new Intent(context, VenderSubAccountManageActivity.class);
            intent.putExtra("com.calmeto.smartclient.activitys.VenderSubAccountManageActivity.EXTRA_USER", jingxiaoshangbean);
            startActivity(intent);
        });

        // Uses the same position-1 mapping into searchResultData for every search kind.
        searchResultLv.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                return;
            }
            startAccountDetailPage(searchResultData.get(position - 1));
        });

        // Every tap on the distributor tab reloads unclassified distributors from page 0, which
        // clears the old rows when the response arrives.
        jingxiaos.setOnClickListener(v -> {
            currentType = TYPE_DISTRIBUTOR;
            queryUnclassfiedDists(0);
            edtext.setHint(context.getResources().getString(R.string.search_tips_vender));
            setTitleSelected();
            jxslb.setText(context.getResources().getString(R.string.group_unclassified_dist));
            iv.setImageResource(R.drawable.jingxiaoshang);
        });

        // Every tap on the owner tab reloads unclassified plant owners from page 0, in the same
        // way as the distributor tab.
        dianzhanyezhu.setOnClickListener(v -> {
            currentType = TYPE_OWNER;
            setTitleSelected();

            queryUnclassfiedOwners(0);
            edtext.setHint(context.getResources().getString(R.string.search_tips));
            jxslb.setText(context.getResources().getString(R.string.group_unclassified_plant_owner));
            iv.setImageResource(R.drawable.yezhutitle);
        });

        // Every tap on the group tab reloads all groups and, one by one, each group's first page
        // of members.
        groupTitleTv.setOnClickListener(v -> {
            currentType = TYPE_GROUP;
            setTitleSelected();

            queryAccountGroup();
            edtext.setHint(context.getResources().getString(R.string.search_tips_group));
            jxslb.setText(context.getResources().getString(R.string.group_list));
            iv.setImageResource(R.drawable.icon_group);
        });
        // On the group tab the manage control opens group management; on the other tabs it opens
        // VenderedadminAct for the current account type with no group id.
        guanlitv.setOnClickListener(v -> {
            if (currentType == TYPE_GROUP) {
                startGroupsManageAct();
            } else {
                startVenderAdminAct(currentType);
            }
        });

        // Same behaviour as the text label above, for the icon.
        manageIv.setOnClickListener(v -> {
            if (currentType == TYPE_GROUP) {
                startGroupsManageAct();
            } else {
                startVenderAdminAct(currentType);
            }
        });
    }

    /**
     * Builds a new dialog on each call and overwrites addGroupDialog. Confirm does not close it;
     * groupHandler dismisses it only when the server reports success, so after a failure the
     * dialog stays open for another try.
     */
    private void showDialog() {
        addGroupDialog = new Dialog(getActivity(), R.style.MessageDialog);
        View dialogV = View.inflate(context, R.layout.dialog_group_add, null);
        final Button confirmBtn = dialogV.findViewById(R.id.btn_confirm);
        final Button cancelBtn = dialogV.findViewById(R.id.btn_cancel);
        final EditText nameEt = dialogV.findViewById(R.id.et_group_name);
        confirmBtn.setOnClickListener(v -> {
            if (nameEt != null) {
                String groupName = nameEt.getText().toString().trim();
                // An empty or whitespace-only name shows a toast and sends no request.
                if (TextUtils.isEmpty(groupName)) {
                    Utils.showToast(context, R.string.group_name_not_empty_tip);
                    return;
                }
                addNewGroup(groupName);
            }
        });
        cancelBtn.setOnClickListener(v -> {
            if (addGroupDialog != null) {
                addGroupDialog.dismiss();
            }
        });
        addGroupDialog.setContentView(dialogV);
        addGroupDialog.show();
    }

    private void startGroupsManageAct() {
        Intent intent = new Intent(context, GroupsManageAct.class);
        startActivityForResult(intent, REQUEST_CODE_MANAGEMENT);
    }

    /**
     * Opens the management screen for a whole account type, not a single group.
     */
    private void startVenderAdminAct(int type) {
        startVenderAdminAct(type, null);
    }

    private void startVenderAdminAct(int type, String groupId) {
        Intent intent = new Intent(context, VenderedadminAct.class);
        intent.putExtra("com.calmeto.smartclient.activitys.VenderedadminAct.EXTRA_TYPE", type);
        // The group id extra is sent only for the group-header button, which passes a group id.
        if (groupId != null) {
            intent.putExtra("com.calmeto.smartclient.activitys.VenderedadminAct.EXTRA_GROUP_ID", groupId);
        }
        startActivityForResult(intent, REQUEST_CODE_MANAGEMENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen triggers no reload.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Both branches reload only the distributor or owner tab's list. On the group tab, only a
        // management result reloads anything, and that reload is the group list.
        if (requestCode == REQUEST_CODE_MANAGEMENT && resultCode == Activity.RESULT_OK) {
            queryAccountGroup();
            if (currentType == TYPE_DISTRIBUTOR) {
                // The manage screen returned OK. Groups are reloaded, and the visible unclassified
                // list is loaded again from its first page. The other tab's index is reset to 0.
                unclassfiedOwnersPageIndex = 0;
                queryUnclassfiedDists(0);
            } else if (currentType == TYPE_OWNER) {
                unclassfiedDistPageIndex = 0;
                queryUnclassfiedOwners(0);
            }
        } else if (requestCode == REQUEST_CODE_ADD_USER && resultCode == Activity.RESULT_OK) {
            // After adding a user, only the visible unclassified list is reloaded; the group list
            // is left as it is.
            if (currentType == TYPE_DISTRIBUTOR) {
                unclassfiedOwnersPageIndex = 0;
                queryUnclassfiedDists(0);
            } else if (currentType == TYPE_OWNER) {
                unclassfiedDistPageIndex = 0;
                queryUnclassfiedOwners(0);
            }
        }
    }


    /**
     * Used by both group-member taps and search-result taps; the account bean travels as the
     * EXTRA_USER extra.
     */
    private void startAccountDetailPage(Jingxiaoshangbean jingxiaoshangbean) {
        Intent intent = new Intent(context, VenderSubAccountManageActivity.class);
        intent.putExtra("com.calmeto.smartclient.activitys.VenderSubAccountManageActivity.EXTRA_USER", jingxiaoshangbean);
        startActivity(intent);
    }

    /**
     * Reads the saved skin index and returns the matching drawable from ConstantData.skinResource.
     * For example, a stored "2" gives skinResource[2], and a missing or empty value gives index 0.
     * A non-numeric value throws from parseInt.
     */
    private int getSkinData() {
        String skinStrData = SharedPreferencesUtils.get(context, "venderSkinData");
        int index = 0;
        if (!TextUtils.isEmpty(skinStrData)) {
            index = Integer.parseInt(skinStrData);
        }
        int resId = ConstantData.skinResource[index];
        return resId;
    }

    /**
     * Derives the whole tab UI from currentType and always returns to normal mode. The selected
     * tab gets the skin drawable and white text, and the other two tabs get a transparent
     * background and green text.
     */
    private void setTitleSelected() {
        currentMode = MODE_NORMAL;
        int skinResId = getSkinData();
        dianzhanyezhu.setBackgroundResource(currentType == TYPE_OWNER ? skinResId : android.R.color.transparent);
        jingxiaos.setBackgroundResource(currentType == TYPE_DISTRIBUTOR ? skinResId : android.R.color.transparent);
        groupTitleTv.setBackgroundResource(currentType == TYPE_GROUP ? skinResId : android.R.color.transparent);

        int whiteColor = getResources().getColor(R.color.white);
        int greenColor = getResources().getColor(R.color.green);
        dianzhanyezhu.setTextColor(currentType == TYPE_OWNER ? whiteColor : greenColor);
        jingxiaos.setTextColor(currentType == TYPE_DISTRIBUTOR ? whiteColor : greenColor);
        groupTitleTv.setTextColor(currentType == TYPE_GROUP ? whiteColor : greenColor);

        yezhulistview.setVisibility(currentType == TYPE_OWNER ? View.VISIBLE : View.GONE);
        jingxiaolistview.setVisibility(currentType == TYPE_DISTRIBUTOR ? View.VISIBLE : View.GONE);
        groupListView.setVisibility(currentType == TYPE_GROUP ? View.VISIBLE : View.GONE);
        // Clearing the box means a later search starts from an empty term on every tab switch or
        // resume.
        edtext.setText("");
        searchResultLv.setVisibility(View.GONE);
        usertyple = currentType == TYPE_DISTRIBUTOR;
        // The add-group icon is shown only on the group tab, and the add-user view only on the
        // other two tabs.
        iv_add.setVisibility(currentType == TYPE_GROUP ? View.VISIBLE : View.GONE);
        topright_view.setVisibility(currentType == TYPE_GROUP ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends addAccountGroup through groupHandler, which closes the input dialog and reloads all
     * groups on success, or shows a failure toast otherwise.
     */
    private void addNewGroup(String groupName) {
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.drawable.frame);
        dialog.show();
        String groupNameEncode = "";
        try {
            // If encoding failed the request would go out with an empty name; for UTF-8 that
            // cannot happen.
            groupNameEncode = URLEncoder.encode(groupName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String asyn = Misc.printf2Str("&action=addAccountGroup&groupName=%s", groupNameEncode);
        addNewGroupUrl = Utils.venderfomaturl(context, asyn);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, groupHandler, addNewGroupUrl, false, "");
    }


    private String queryPlantOwnersByNameUrl = "";

    /**
     * Page p of plant owners whose name matches the encoded term, 10 per page; the handler appends
     * the page to searchResultData.
     */
    private void queryPlantOwnersByName(int page, String name) {
        String asyn = Misc.printf2Str("&action=queryPlantOwners&page=%s&pagesize=10&usr=%s", page, name);
        queryPlantOwnersByNameUrl = Utils.venderfomaturl(context, asyn);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, queryPlantOwnersByNameUrl, false, "");
    }

    private String queryAllAccountUrl = "";

    /**
     * Account search used on the group tab. The handler keeps only accounts that carry a group
     * name.
     */
    private void queryAllAccount(final int page, String name) {
        String asyn = Misc.printf2Str("&action=webQueryAccounts&page=%s&pagesize=10&usr=%s", page, name);
        queryAllAccountUrl = Utils.venderfomaturl(context, asyn);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, queryAllAccountUrl, false, "");
    }

    private String queryDistsByNameUrl = "";

    /**
     * Page p of distributors whose name matches the encoded term; the response is appended to
     * searchResultData.
     */
    private void queryDistsByName(final int page, String name) {
        String asyn = Misc.printf2Str("&action=queryDists&page=%s&pagesize=10&usr=%s", page, name);
        queryDistsByNameUrl = Utils.venderfomaturl(context, asyn);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, queryDistsByNameUrl, false, "");
    }

    /**
     * Page index compared against alldistsize in the queryDists response branch.
     */
    private int distpage = 0;
    String queryDistsurl = "";

    /**
     * Full distributor listing used by the first chained load; its response appends to
     * jingxiaodata and, on the first pass, continues with queryAccountGroup.
     */
    private void queryDists(int page) {
        String asyn = Misc.printf2Str("&action=queryDists&page=%s&pagesize=10", page);
        queryDistsurl = Utils.venderfomaturl(context, asyn);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, queryDistsurl, false, "电站数据加载中...");
    }

    /**
     * Page index compared against allownersize in the queryPlantOwners response branch.
     */
    private int ownerpage = 0;
    String queryPlantOwnersurl = "";

    /**
     * Full plant-owner listing. On the first pass its response continues the chain with
     * queryDists(distpage).
     */
    private void queryPlantOwners(int page) {
        String asyn = Misc.printf2Str("&action=queryPlantOwners&page=%s&pagesize=10", page);
        queryPlantOwnersurl = Utils.venderfomaturl(context, asyn);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantOwnersurl, false, "电站数据加载中...");
    }

    String applyBrowsePermissionurl = "";

    /**
     * Asks for browse access to the given user id. The response stores token, secret and dat in
     * preferences and opens HomeActivi for that account.
     */
    private void QueryapplyBrowsePermission(int userid) {
        String asyn = Misc.printf2Str("&action=applyBrowsePermission&uid=%s", userid);
        applyBrowsePermissionurl = Utils.venderfomaturl(context, asyn);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, applyBrowsePermissionurl, false, "电站数据加载中...");
    }

    /**
     * Page index of the last unclassified-distributor request, and the server total from its last
     * successful response; onLoadMore compares the two.
     */
    private int unclassfiedDistPageIndex = 0;
    private int unclassifiedDistsSize = 0;

    /**
     * The same paging pair for unclassified plant owners.
     */
    private int unclassfiedOwnersPageIndex = 0;
    private int unclassifiedOwnersSize = 0;


    private String queryUnclassfiedDistsUrl = "";

    /**
     * role=2 asks for distributors without a group. The page index is stored before the request so
     * the response knows whether it is page 0 and must clear jingxiaodata first.
     */
    public void queryUnclassfiedDists(int page) {
        String asyn = Misc.printf2Str("&action=queryAccountNoGroup&page=%d&pagesize=10&role=2", page);
        queryUnclassfiedDistsUrl = Utils.venderfomaturl(context, asyn);
        unclassfiedDistPageIndex = page;
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryUnclassfiedDistsUrl, false, "");
    }

    private String queryUnclassfiedOwnersUrl = "";

    /**
     * role=0 asks for plant owners without a group; the page index is stored before sending for
     * the same reason as the distributor query.
     */
    public void queryUnclassfiedOwners(int page) {
        String asyn = Misc.printf2Str("&action=queryAccountNoGroup&page=%d&pagesize=10&role=0", page);
        queryUnclassfiedOwnersUrl = Utils.venderfomaturl(context, asyn);
        unclassfiedOwnersPageIndex = page;
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryUnclassfiedOwnersUrl, false, "");
    }

    private String queryGroupUrl = "";

    /**
     * Starts the group reload chain; its response clears all group state before the member pages
     * are requested.
     */
    public void queryAccountGroup() {
        L.e("debug", "刷新分组");
        String asyn = Misc.printf2Str("&action=queryAccountGroup");
        queryGroupUrl = Utils.venderfomaturl(context, asyn);
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, groupHandler, queryGroupUrl, false, "");
    }

    private String queryGroupMemberUrl = "";

    /**
     * Only one member request is tracked at a time in queryGroupMemberUrl, so the chain in
     * groupHandler must wait for each response before requesting the next group.
     */
    private void queryGroupMember(String groupId, String orderBy, long page) {
        String asyn = Misc.printf2Str("&action=queryAccountFromGroup&id=%s&orderBy=%s&page=%d&pagesize=10", groupId, orderBy, page);
        queryGroupMemberUrl = Utils.venderfomaturl(context, asyn);
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, groupHandler, queryGroupMemberUrl, false, "");
    }


    private String queryLoadMoreUrl = "";

    /**
     * Maps each load-more request URL to its group id, because the general handler's fallback
     * branch has only msg.what to go on. A group reload clears this map, so any load-more response
     * still in flight is then ignored.
     */
    private HashMap<String, String> loadMoreMap = new HashMap<>();

    /**
     * Unlike queryGroupMember, the response goes to the general handler, whose final else branch
     * appends the rows to the group named in loadMoreMap.
     */
    private void queryMoreGroupMember(String groupId, String orderBy, long page) {
        String asyn = Misc.printf2Str("&action=queryAccountFromGroup&id=%s&orderBy=%s&page=%d&pagesize=10", groupId, orderBy, page);
        queryLoadMoreUrl = Utils.venderfomaturl(context, asyn);
        loadMoreMap.put(queryLoadMoreUrl, groupId);
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryLoadMoreUrl, false, "");
    }


    /**
     * Position in groupData of the group whose member page is currently being requested during a
     * reload chain.
     */
    private int childIndex = 0;

    /**
     * 分组数据
     */
    private Handler groupHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Branches on which stored URL's hashCode equals msg.what: the group list, the current
            // member page, or the add-group request.
            if (msg.what == queryGroupUrl.hashCode()) {
                try {
                    // A refresh drops every group, member list and pending load-more mapping
                    // before parsing, so the new response fully replaces the old state.
                    groupData.clear();
                    childData.clear();
                    loadMoreMap.clear();
                    childIndex = 0;
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        JSONObject objDat = jsonObject.optJSONObject("dat");
                        JSONArray groupArray = objDat.optJSONArray("group");
                        for (int i = 0; i < groupArray.length(); i++) {
                            JSONObject tempObj = groupArray.optJSONObject(i);
                            String id = tempObj.optString("id");
                            String name = tempObj.optString("name");
                            long memberCount = tempObj.optLong("memberCount");
                            GroupBean group = new GroupBean();
                            group.id = id;
                            group.name = name;
                            group.memberCount = memberCount;
                            groupData.add(group);
                        }
                    }
                    // Starts the member chain at the first group. With no groups there is nothing
                    // to chain, so the pull-to-refresh is finished here.
                    if (groupData.size() > 0) {
                        queryGroupMember(groupData.get(childIndex).id, ORDER_BY_ASC, 0);
                    } else {
                        groupListView.onRefreshComplete();
                        groupListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                getString(R.string.xlistview_header_last_time) + Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                    }
                    // Redraws right away so group headers appear before any member page arrives.
                    groupExpandAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    L.e(TAG, "" + e.toString());
                    groupListView.onRefreshComplete();
                    groupExpandAdapter.notifyDataSetChanged();
                } finally {
                    dismissDialog();
                }
            } else if (msg.what == queryGroupMemberUrl.hashCode()) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    // Member rows go to the group at childIndex; its list is created on first use
                    // so the adapter can find it by id.
                    List<Jingxiaoshangbean> children = childData.get(groupData.get(childIndex).id);
                    if (children == null) {
                        children = new ArrayList<>();
                        childData.put(groupData.get(childIndex).id, children);
                    }
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        JSONObject objDat = jsonObject.optJSONObject("dat");
                        JSONArray accountArray = objDat.optJSONArray("account");
                        for (int i = 0; i < accountArray.length(); i++) {
                            // getJSONObject throws for a non-object entry, which drops to the
                            // catch and stops the chain at this group.
                            JSONObject tempObj = accountArray.getJSONObject(i);
                            children.add(newInstance(tempObj));
                        }
                        // Moves on to the next group. For example, with 3 groups the responses for
                        // childIndex 0 and 1 each request the next group, and the response for 2
                        // ends the refresh.
                        if (groupData.size() > childIndex + 1) {
                            childIndex++;
                            queryGroupMember(groupData.get(childIndex).id, ORDER_BY_ASC, 0);

                        } else {
                            groupListView.onRefreshComplete();
                            groupListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                    getString(R.string.xlistview_header_last_time) + Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                            groupExpandAdapter.notifyDataSetChanged();
                            dismissDialog();
                        }
                    } else {
                        // A failed member page still advances the chain, so that group keeps an
                        // empty list and the later groups still load.
                        if (groupData.size() > childIndex + 1) {
                            childIndex++;
                            queryGroupMember(groupData.get(childIndex).id, ORDER_BY_ASC, 0);

                        } else {
                            groupListView.onRefreshComplete();
                            groupListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                    getString(R.string.xlistview_header_last_time) + Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                            groupExpandAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    // An exception ends the chain; groups after childIndex keep no members until
                    // the next refresh.
                    L.e(TAG, "" + e.toString());
                    groupListView.onRefreshComplete();
                    groupExpandAdapter.notifyDataSetChanged();
                } finally {
                    dismissDialog();
                }
            } else if (msg.what == addNewGroupUrl.hashCode()) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    // Only a success closes the input dialog and reloads all groups so the new one
                    // appears.
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        if (addGroupDialog != null && addGroupDialog.isShowing()) {
                            addGroupDialog.dismiss();
                        }
                        queryAccountGroup();
                    } else {
                        Utils.showToast(context, R.string.group_add_fail_tip);
                    }
                } catch (Exception e) {
                    L.e(TAG, "" + e.toString());
                } finally {
                    dismissDialog();
                }
            }
            // Runs after any branch, including messages that matched none, and returns false.
            Utils.dimissDialogSilently(dialog);
            return false;
        }
    });


    /**
     * Handles every other response: the first-load chain, searches, unclassified lists, browse
     * permission and group load-more. Branches are checked in order and the first matching URL
     * hash wins; the final else handles load-more.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == queryDistsurl.hashCode()) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        jingxiaolistview.stopLoadMore();
                        jingxiaolistview.stopRefresh();
                        JSONObject objDat = jsonObject.optJSONObject("dat");
                        alldistsize = objDat.optInt("total");
                        JSONArray distArray = objDat.optJSONArray("dist");
                        for (int i = 0; i < distArray.length(); i++) {
                            JSONObject temObj = distArray.optJSONObject(i);
                            Jingxiaoshangbean jingxiaoshangbean = newInstance(temObj);
                            jingxiaodata.add(jingxiaoshangbean);
                        }
                        // Turns off load-more once the pages fetched cover the total. For example,
                        // total 25 with distpage 0 gives 25 <= 10, which is false, so load-more
                        // stays on.
                        if (alldistsize <= (distpage + 1) * 10) {
                            jingxiaolistview.setPullLoadEnable(false);
                        }
                        L.e("dwb", "jingxiaodata.size:" + jingxiaodata.size());
                    }
                    jingadapter.notifyDataSetChanged();
                    // On the first pass, continues the chained load with the group list; later
                    // responses only close the dialog.
                    if (isfirst) {
                        queryAccountGroup();
                        isfirst = false;
                    } else {
                        dismissDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e("dwb", "出异常了");
                }
            } else if (queryPlantOwnersurl.hashCode() == msg.what) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    yezhulistview.stopLoadMore();
                    yezhulistview.stopRefresh();
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        JSONObject objDat = jsonObject.optJSONObject("dat");
                        allownersize = objDat.optInt("total");
                        JSONArray plantOwnerArray = objDat.optJSONArray("plantOwner");
                        for (int i = 0; i < plantOwnerArray.length(); i++) {
                            JSONObject temObj = plantOwnerArray.optJSONObject(i);
                            Jingxiaoshangbean jingxiaoshangbean = newInstance(temObj);
                            yezhudata.add(jingxiaoshangbean);
                        }
                    }
                    yezhuadapter.notifyDataSetChanged();
                    dismissDialog();
                    // With allownersize 8 and ownerpage 0, 8 <= 10 holds, so load-more is turned
                    // off for the owner list.
                    if (allownersize <= (ownerpage + 1) * 10) {
                        yezhulistview.setPullLoadEnable(false);
                    }
                    // On the first pass, the owner response chains into the distributor listing at
                    // distpage.
                    if (isfirst) {
                        queryDists(distpage);
                    } else {
                        dismissDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (applyBrowsePermissionurl.hashCode() == msg.what) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    // On success the new token, secret and the raw dat JSON are stored before
                    // HomeActivi opens with canback true and qid set to uid.
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        SharedPreferencesUtils.setData(context, "token", jsonObject.optJSONObject("dat").optString("token"));
                        SharedPreferencesUtils.setData(context, "secret", jsonObject.optJSONObject("dat").optString("secret"));
                        SharedPreferencesUtils.setData(context, "dat", jsonObject.optString("dat").toString());
                        Intent intent = new Intent();
                        Bundle bb = new Bundle();
                        bb.putBoolean("canback", true);
                        bb.putInt("qid", uid);
                        intent.putExtras(bb);
                        intent.setClass(context, HomeActivi.class);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissDialog();
                }
            } else if (msg.what == queryPlantOwnersByNameUrl.hashCode()) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    searchResultLv.stopLoadMore();
                    searchResultLv.stopRefresh();
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        JSONObject objDat = jsonObject.optJSONObject("dat");
                        searchResultSize = objDat.optInt("total");
                        JSONArray plantOwnerArray = objDat.optJSONArray("plantOwner");
                        for (int i = 0; i < plantOwnerArray.length(); i++) {
                            JSONObject temObj = plantOwnerArray.optJSONObject(i);
                            Jingxiaoshangbean jingxiaoshangbean = newInstance(temObj);
                            searchResultData.add(jingxiaoshangbean);
                        }
                    }
                    // Load-more is set both ways on each response. For example, searchResultSize
                    // 25 at searchPageIndex 2 gives 25 <= 30, so it is switched off.
                    if (searchResultSize <= (searchPageIndex + 1) * 10) {
                        searchResultLv.setPullLoadEnable(false);
                    } else {
                        searchResultLv.setPullLoadEnable(true);
                    }
                    searchResultAdapter.notifyDataSetChanged();
                    dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == queryDistsByNameUrl.hashCode()) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    // Here the list's loading indicators stop only on success, unlike the other
                    // search branches, which stop them before checking desc.
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        searchResultLv.stopLoadMore();
                        searchResultLv.stopRefresh();
                        JSONObject objDat = jsonObject.optJSONObject("dat");
                        searchResultSize = objDat.optInt("total");
                        JSONArray distArray = objDat.optJSONArray("dist");
                        for (int i = 0; i < distArray.length(); i++) {
                            JSONObject temObj = distArray.optJSONObject(i);
                            Jingxiaoshangbean jingxiaoshangbean = newInstance(temObj);
                            searchResultData.add(jingxiaoshangbean);
                        }
                        if (searchResultSize <= (searchPageIndex + 1) * 10) {
                            searchResultLv.setPullLoadEnable(false);
                        } else {
                            searchResultLv.setPullLoadEnable(true);
                        }
                    }
                    searchResultAdapter.notifyDataSetChanged();
                    dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e("dwb", "出异常了");
                }
            } else if (msg.what == queryAllAccountUrl.hashCode()) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    searchResultLv.stopLoadMore();
                    searchResultLv.stopRefresh();
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        JSONObject objDat = jsonObject.optJSONObject("dat");
                        searchResultSize = objDat.optInt("total");
                        JSONArray accountArray = objDat.optJSONArray("account");
                        for (int i = 0; i < accountArray.length(); i++) {
                            JSONObject temObj = accountArray.optJSONObject(i);
                            // Only accounts with a non-empty group name are kept, but the paging
                            // check still uses the server total. A page can therefore add fewer
                            // than 10 rows while load-more stays on.
                            if (!TextUtils.isEmpty(temObj.optString("group"))) {
                                Jingxiaoshangbean jingxiaoshangbean = newInstance(temObj);
                                searchResultData.add(jingxiaoshangbean);
                            }
                        }
                    }
                    searchResultAdapter.notifyDataSetChanged();
                    dismissDialog();
                    if (searchResultSize <= (searchPageIndex + 1) * 10) {
                        searchResultLv.setPullLoadEnable(false);
                    } else {
                        searchResultLv.setPullLoadEnable(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == queryUnclassfiedDistsUrl.hashCode()) {//未分组经销商
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    jingxiaolistview.stopLoadMore();
                    jingxiaolistview.stopRefresh();
                    // A page-0 response replaces the list; later pages append. The clear happens
                    // before desc is checked, so a failed page-0 response leaves the list empty.
                    if (unclassfiedDistPageIndex == 0) {
                        jingxiaodata.clear();
                    }
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        JSONObject objDat = jsonObject.optJSONObject("dat");
                        unclassifiedDistsSize = objDat.optInt("total");
                        JSONArray accountArray = objDat.optJSONArray("account");
                        for (int i = 0; i < accountArray.length(); i++) {
                            JSONObject temObj = accountArray.optJSONObject(i);
                            Jingxiaoshangbean jingxiaoshangbean = newInstance(temObj);
                            jingxiaodata.add(jingxiaoshangbean);
                        }
                    } else {
                        // The failure toast depends on the shared REFERSH_FAILUE_TAG flag that
                        // onRefresh sets around its request.
                        if (ConstantData.REFERSH_FAILUE_TAG) {
                            CustomToast.longToast(context, R.string.refersh_tips);
                        }
                    }
                    // For example, a total of 23 keeps load-more on after page 1 (23 <= 20 is
                    // false) and turns it off after page 2 (23 <= 30).
                    if (unclassifiedDistsSize <= (unclassfiedDistPageIndex + 1) * 10) {
                        jingxiaolistview.setPullLoadEnable(false);
                    } else {
                        jingxiaolistview.setPullLoadEnable(true);
                    }
                    L.e("dwb", "jingxiaodata.size:" + jingxiaodata.size());
                    jingadapter.notifyDataSetChanged();
                    Utils.dimissDialogSilently(dialog);
                } catch (Exception e) {
                    Utils.dimissDialogSilently(dialog);
                    e.printStackTrace();
                    L.e("dwb", "出异常了");
                }
            } else if (msg.what == queryUnclassfiedOwnersUrl.hashCode()) {//未分组电站业主
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    yezhulistview.stopLoadMore();
                    yezhulistview.stopRefresh();
                    // Same replace-on-page-0 rule as the distributor branch; this branch shows no
                    // failure toast.
                    if (unclassfiedOwnersPageIndex == 0) {
                        yezhudata.clear();
                    }
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        JSONObject objDat = jsonObject.optJSONObject("dat");
                        unclassifiedOwnersSize = objDat.optInt("total");
                        JSONArray accountArray = objDat.optJSONArray("account");
                        for (int i = 0; i < accountArray.length(); i++) {
                            JSONObject temObj = accountArray.optJSONObject(i);
                            Jingxiaoshangbean jingxiaoshangbean = newInstance(temObj);
                            yezhudata.add(jingxiaoshangbean);
                        }
                    }
                    yezhuadapter.notifyDataSetChanged();
                    // Uses the same total-versus-(page+1)*10 rule as the distributor list.
                    if (unclassifiedOwnersSize <= (unclassfiedOwnersPageIndex + 1) * 10) {
                        yezhulistview.setPullLoadEnable(false);
                    } else {
                        yezhulistview.setPullLoadEnable(true);
                    }
                    Utils.dimissDialogSilently(dialog);
                } catch (Exception e) {
                    Utils.dimissDialogSilently(dialog);
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    String groupId = null;
                    // Looks for the load-more request this message belongs to, removing the
                    // mapping once it is found.
                    Iterator<Map.Entry<String, String>> iterator = loadMoreMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        String key = entry.getKey();
                        // An entry matches only if its URL hash equals msg.what and it is also the
                        // latest load-more URL. When two load-more requests overlap, the earlier
                        // response finds no group here.
                        if (key != null && msg.what == key.hashCode() && entry.getKey().equals(queryLoadMoreUrl)) {
                            groupId = entry.getValue();
                            iterator.remove();
                        }
                    }
                    // An unmatched message returns at once, leaving the lists untouched and
                    // skipping the final dialog dismissal below.
                    if (groupId == null) {
                        return false;
                    }
                    List<Jingxiaoshangbean> children = childData.get(groupId);
                    if (children == null) {
                        children = new ArrayList<>();
                        childData.put(groupId, children);
                    }
                    if (jsonObject.optString("desc").equals("ERR_NONE")) {
                        JSONObject objDat = jsonObject.optJSONObject("dat");
                        JSONArray accountArray = objDat.optJSONArray("account");
                        // New rows go after the members already shown; the adapter then works out
                        // from the list whether another load-more row is needed.
                        for (int i = 0; i < accountArray.length(); i++) {
                            JSONObject tempObj = accountArray.optJSONObject(i);
                            children.add(newInstance(tempObj));
                        }
                        groupExpandAdapter.notifyDataSetChanged();
                        dismissDialog();
                    } else {
                        groupExpandAdapter.notifyDataSetChanged();
                        dismissDialog();
                    }
                } catch (Exception e) {
                    L.e(TAG, "load more query error:" + e.toString());
                    groupExpandAdapter.notifyDataSetChanged();
                }
            }
            Utils.dimissDialogSilently(dialog);
            return false;
        }
    });


    private Jingxiaoshangbean newInstance(JSONObject jsonObject) {
        // Converts one account object from any response into a bean. Missing fields take
        // org.json's opt defaults: 0 for numbers, false for enable and an empty string for text.
        Jingxiaoshangbean jingxiaoshangbean = new Jingxiaoshangbean();
        int uid = jsonObject.optInt("uid");
        String usr = jsonObject.optString("usr");
        String qname = jsonObject.optString("qname");
        boolean enable = jsonObject.optBoolean("enable");
        int role = jsonObject.optInt("role");
        String groupId = jsonObject.optString("groupid");
        String groupName = jsonObject.optString("group");
        String mobile = jsonObject.optString("mobile");
        String email = jsonObject.optString("email");
        String desc = jsonObject.optString("desc");
        String photo = jsonObject.optString("photo");

        jingxiaoshangbean.setGroupId(groupId);
        jingxiaoshangbean.setGroupName(groupName);
        jingxiaoshangbean.setMobile(mobile);
        jingxiaoshangbean.setEmail(email);
        jingxiaoshangbean.setDesc(desc);
        jingxiaoshangbean.setPhoto(photo);

        jingxiaoshangbean.setEnable(enable);
        jingxiaoshangbean.setUid(uid);
        jingxiaoshangbean.setRole(role);
        jingxiaoshangbean.setQname(qname);
        // Role 2, the same value the unclassified-distributor query sends, gets the distributor
        // label; every other role gets the plant-owner label.
        if (role == 2) {
            jingxiaoshangbean.setTyple(getString(R.string.jinxiaos));
        } else {
            jingxiaoshangbean.setTyple(getString(R.string.dianzhanyezhu));
        }
        // The vcode list is filled only when the account carries a dist object; otherwise the
        // bean's vcode is not set here.
        JSONObject distObj = jsonObject.optJSONObject("dist");
        if (distObj != null) {
            List<String> vcode = new ArrayList<>();
            JSONArray vcodeArray = distObj.optJSONArray("vcode");
            for (int i = 0; i < vcodeArray.length(); i++) {
                vcode.add(vcodeArray.optString(i));
            }
            jingxiaoshangbean.setVcode(vcode);
        }

        jingxiaoshangbean.setUesr(usr);
        return jingxiaoshangbean;
    }

    //如果有正在加载的，就要取消掉
    private void dismissDialog() {
        // Any exception thrown by dismiss is printed and swallowed, so a response that arrives
        // late cannot crash the handler here.
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }


    /**
     * Resets search paging to page 0 with total 0 and empties the result list before the new
     * request, so results from an earlier term never mix with the new ones.
     */
    private void switchToSearchMode() {
        currentMode = MODE_SEARCH;
        searchPageIndex = 0;
        searchResultSize = 0;
        searchResultData.clear();
        searchResultAdapter.notifyDataSetChanged();
        // Load-more stays off until the first response shows that the total exceeds one page.
        searchResultLv.setPullLoadEnable(false);
        searchResultLv.setVisibility(View.VISIBLE);
        jingxiaolistview.setVisibility(View.GONE);
        yezhulistview.setVisibility(View.GONE);
        groupListView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh does nothing while search results are shown, and nothing on the group
        // tab, which refreshes through its own pull-to-refresh listener.
        if (currentMode == MODE_SEARCH) {
            return;
        }
        // The flag is true only while the page-0 request is being issued and is reset right after;
        // the distributor response reads it to decide on the failure toast.
        ConstantData.REFERSH_FAILUE_TAG = true;
        if (currentType == TYPE_DISTRIBUTOR) {
            unclassfiedDistPageIndex = 0;
            queryUnclassfiedDists(unclassfiedDistPageIndex);
            ConstantData.REFERSH_FAILUE_TAG = false;
        } else if (currentType == TYPE_OWNER) {
            unclassfiedOwnersPageIndex = 0;
            queryUnclassfiedOwners(unclassfiedOwnersPageIndex);
            ConstantData.REFERSH_FAILUE_TAG = false;
        }
    }

    /**
     * Search paging state and the encoded search term, shared by the search click handler,
     * switchToSearchMode and onLoadMore.
     */
    private int searchPageIndex = 0;
    private int searchResultSize = 0;
    private String name = "";

    @Override
    public void onLoadMore() {
        if (currentMode == MODE_SEARCH) {
            // The index is raised before the check. For example, with searchResultSize 25, pages 1
            // and 2 are requested (25 < 10 and 25 < 20 are false) and page 3 stops (25 < 30).
            searchPageIndex++;
            if (searchResultSize < searchPageIndex * 10) { //已经到没有了
                searchResultLv.stopLoadMore();
                return;
            }

            if (currentType == TYPE_OWNER) {
                queryPlantOwnersByName(searchPageIndex, name);
            } else if (currentType == TYPE_DISTRIBUTOR) {
                queryDistsByName(searchPageIndex, name);
            } else if (currentType == TYPE_GROUP) {
                queryAllAccount(searchPageIndex, name);
            }
            return;
        }
        if (currentMode == MODE_NORMAL) {
            if (currentType == TYPE_OWNER) {
                unclassfiedOwnersPageIndex++;
                // With unclassifiedOwnersSize 23, the index rises to 1 and then 2 and both pages
                // are requested; at 3, 23 >= 30 fails and loading stops. The index stays raised
                // until the next page-0 load resets it.
                if (unclassifiedOwnersSize >= unclassfiedOwnersPageIndex * 10) {
                    queryUnclassfiedOwners(unclassfiedOwnersPageIndex);
                } else {
                    yezhulistview.stopLoadMore();
                }
            } else if (currentType == TYPE_DISTRIBUTOR) {
                unclassfiedDistPageIndex++;
                // The distributor list uses the same rule: request the next page only while the
                // total is at least the new page index times 10.
                if (unclassifiedDistsSize >= unclassfiedDistPageIndex * 10) {
                    queryUnclassfiedDists(unclassfiedDistPageIndex);
                } else {
                    jingxiaolistview.stopLoadMore();
                }
            }
        }
    }
}
