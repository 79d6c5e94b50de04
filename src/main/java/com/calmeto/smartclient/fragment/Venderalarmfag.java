/*
 * Pages a vendor's alarms from the server into the alarms list, and opens a tapped alarm's device
 * after a browse-permission request. Both requests go through NetWorkUtil to one Handler. The
 * Handler tells the replies apart by comparing msg.what with the hash code of the URL last built
 * for each kind of request. A tap first stores the alarm in opening, and only a successful browse
 * reply saves the owner's session and starts the device screen.
 */
package com.calmeto.smartclient.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.calmeto.smartclient.eneity.PlantsWarningRsp;
import com.calmeto.smartclient.eneity.Rsp;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.vender.MonthAlarmAct;
import com.calmeto.smartclient.xlistview.XListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The vendor's alarm tab: the alarms of all its plants, newest first, 10 a page (pull to refresh,
 * load more). A row opens its device's screen, chosen by the device code as on the owner's alarm
 * list, with a session of the plant's owner (applyBrowsePermission), as the device tab does. The
 * button at the top right opens the alarm statistics (MonthAlarmAct).
 */
public class Venderalarmfag extends Fragment implements XListView.IXListViewListener {
    private Context context;
    private XListView lv;
    private TextView noAlarmTv;
    private OwnerAlarmAdapter adapter;
    private final List<DeviceWarningBean> alarms = new ArrayList<>();
    /**
     * The alarm whose browse request is pending; it is cleared once a reply is handled, so a
     * repeated reply opens nothing.
     */
    private DeviceWarningBean opening;
    /**
     * page is the last page requested, counting from 0; total is the alarm count the server last
     * reported, and it decides whether load more stays on.
     */
    private int page, total;
    /**
     * The URLs of the latest alarm request and browse request; their hash codes identify the
     * replies in the handler.
     */
    private String alarmsUrl = "", browseUrl = "";

    private final Handler handler = new Handler(msg -> {
        // Only a reply tagged with the current alarm URL's hash is handled, so a reply to a query
        // that a newer one has replaced is dropped.
        if (msg.what == alarmsUrl.hashCode()) {
            // Both indicators are stopped, whichever of them started the query.
            lv.stopRefresh();
            lv.stopLoadMore();
            Rsp<PlantsWarningRsp> rsp = null;
            try {
                rsp = Misc.json2type(msg.obj.toString(), new TypeToken<Rsp<PlantsWarningRsp>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (rsp != null && "ERR_NONE".equals(rsp.desc) && rsp.dat != null) {
                total = rsp.dat.total;
                // The reply's own page number decides the reset: page 0 replaces the list and any
                // later page appends to it.
                if (rsp.dat.page == 0) alarms.clear();
                if (rsp.dat.warning != null) alarms.addAll(rsp.dat.warning);
            } else if (page == 0) {
                alarms.clear();
            }
            noAlarmTv.setVisibility(alarms.isEmpty() ? View.VISIBLE : View.GONE);
            // Example: with total 23, page 0 leaves 10 rows, so load more stays on; after page 2
            // there are 23 rows, so it turns off.
            lv.setPullLoadEnable(alarms.size() < total);
            adapter.notifyDataSetChanged();
        } else if (msg.what == browseUrl.hashCode() && opening != null) {
            try {
                JSONObject json = new JSONObject(msg.obj.toString());
                // On success the owner's token, secret and dat are saved under the same keys as
                // the stored session, and the device opens with that session.
                if ("ERR_NONE".equals(json.optString("desc"))) {
                    JSONObject dat = json.optJSONObject("dat");
                    SharedPreferencesUtils.setData(context, "token", dat.optString("token"));
                    SharedPreferencesUtils.setData(context, "secret", dat.optString("secret"));
                    SharedPreferencesUtils.setData(context, "dat", dat.toString());
                    openDevice(opening);
                } else {
                    // Any other desc shows the no-permission toast and opens nothing.
                    Utils.showToast(context, R.string.account_no_permission);
                }
            } catch (Exception e) {
                // A reply without dat throws at dat.optString and lands here, so nothing opens;
                // opening is still cleared below.
                e.printStackTrace();
            }
            opening = null;
        }
        return false;
    });

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vender_alarm, container, false);
        noAlarmTv = view.findViewById(R.id.alarm_tv);
        lv = view.findViewById(R.id.lv);
        adapter = new OwnerAlarmAdapter(alarms, context);
        lv.setAdapter(adapter);
        lv.setPullRefreshEnable(true);
        lv.setPullLoadEnable(false);
        lv.setXListViewListener(this);
        lv.setOnItemClickListener((parent, row, position, id) -> {
            // Position 0 is the list header.
            if (position < 1 || position > alarms.size()) return;
            // Row n of the list is alarms[n-1]; the check above ignores positions past the end of
            // the list.
            opening = alarms.get(position - 1);
            // Asks for a session of the plant owner uid; the handler acts on the reply.
            browseUrl = Utils.venderfomaturl(context, Misc.printf2Str("&action=applyBrowsePermission&uid=%s", opening.uid));
            NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, browseUrl, false, "");
        });
        view.findViewById(R.id.month_alarm_tv).setOnClickListener(v -> startActivity(new Intent(context, MonthAlarmAct.class)));
        // A hidden tab loads nothing here.
        if (!isHidden()) dataInit();
        return view;
    }

    /** Loads the first page again (nothing before the view exists). */
    public void dataInit() {
        if (lv == null) return;
        // The list is not cleared here but when page 0's reply arrives, so the old rows stay
        // visible while it loads.
        page = 0;
        query();
    }

    private void query() {
        // Each query replaces alarmsUrl, so replies to earlier queries no longer match in the
        // handler.
        alarmsUrl = Utils.venderfomaturl(context, Misc.printf2Str("&action=webQueryPlantsWarning&i18n=%s&page=%s&pagesize=10", Utils.getLanguage(context), page));
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, alarmsUrl, false, "");
    }

    @Override
    public void onRefresh() {
        dataInit();
    }

    @Override
    public void onLoadMore() {
        // A next page is requested only while fewer rows than total are loaded; otherwise the
        // indicator is just stopped.
        if (alarms.size() < total) {
            page++;
            query();
        } else {
            lv.stopLoadMore();
        }
    }

    private void openDevice(DeviceWarningBean bean) {
        int devcode = bean.getDevcode();
        // The first device-code test that matches picks the screen, so the order of the tests
        // decides for a code that more than one test accepts; a code that no test accepts opens
        // nothing.
        Class<?> screen = null;
        if (Utils.isshuibeng(devcode) || Utils.isSmallInverter(devcode)) screen = NibainqiinfoAct.class;
        else if (Utils.isCollect(devcode)) screen = CaijiqiinfoAct.class;
        else if (Utils.isEnvMonitor(devcode)) screen = JianceyiAct.class;
        else if (Utils.isSupplyMeter(devcode)) screen = DianbiaoAct.class;
        else if (Utils.isCombinerBox(devcode)) screen = DeviceBoxesActivity.class;
        else if (Utils.isfanggudao(devcode)) screen = FanggudaoAct.class;
        else if (Utils.isEnergyStorage(devcode)) screen = EnergyStorageActivity.class;
        else if (Utils.isCharger(devcode)) screen = ChargerActivity.class;
        if (screen == null) return;
        Intent intent = new Intent(context, screen);
        intent.putExtra("devicesn", bean.getSn());
        intent.putExtra("devicepn", bean.getPn());
        // The code and address are passed as String extras, and the name falls back to the PN when
        // the alias is null.
        intent.putExtra("devicecode", devcode + "");
        intent.putExtra("devicename", bean.getAlias() == null ? bean.getPn() : bean.getAlias());
        intent.putExtra("deviceaddr", bean.getDevaddr() + "");
        startActivity(intent);
    }
}
