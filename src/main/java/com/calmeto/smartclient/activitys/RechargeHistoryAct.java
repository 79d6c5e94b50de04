/*
 * Lists the user's recharge orders page by page in an XListView. onCreate builds the views, wires
 * the adapter to the shared orders list, shows a loading dialog and requests page 0; onLoadMore
 * requests the later pages. Responses arrive on WeakHandler, which forwards them to handleMessage.
 * That method parses the JSON, replaces or appends orders, and decides whether load-more stays
 * enabled by comparing the list size with the server's total.
 */
package com.calmeto.smartclient.activitys;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.adapter.RechargeHistoryAdapter;
import com.calmeto.smartclient.bean.RechargeOrderBean;
import com.calmeto.smartclient.eneity.RechargeHistoryRsp;
import com.calmeto.smartclient.eneity.Rsp;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.xlistview.XListView;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RechargeHistoryAct extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {

    private XListView xlv;
    /**
     * Shared with the adapter, so it is changed in place and followed by notifyDataSetChanged
     * rather than replaced.
     */
    private List<RechargeOrderBean> orders = new ArrayList<RechargeOrderBean>();
    private Handler handler;
    private BaseAdapter adapter;
    private View backView;
    private Dialog loadingDialog;
    private TextView noRecordTv;
    /**
     * Kept so handleMessage can match a response to the latest request by the URL's hash code.
     */
    private String queryOrderHistoryUrl = "";
    /**
     * Order count reported by the server; compared with orders.size() to tell whether another page
     * exists.
     */
    private int total;
    /**
     * Zero-based page index; while it is 0, a successful response replaces the list instead of
     * appending to it.
     */
    private int page = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_history);
        initView();
        initData();
        queryOrderHistory(page);
    }

    private void initView() {
        xlv = (XListView) findViewById(R.id.xlv_recharge_history);
        backView = findViewById(R.id.rl_back);
        noRecordTv = (TextView) findViewById(R.id.tv_no_record);
        loadingDialog = new CustomProgressDialog(RechargeHistoryAct.this, getResources().getString(R.string.wanming), R.drawable.frame);
    }


    private void setNoRecordTvEnable(boolean enable){
        if (enable){
            noRecordTv.setText(R.string.no_data);
            noRecordTv.setTextColor(getResources().getColor(R.color.green));
        }else {
            noRecordTv.setText("");
        }
    }

    private void initData() {
        adapter = new RechargeHistoryAdapter(this, orders);
        xlv.setAdapter(adapter);
        xlv.setXListViewListener(this);
        // Both gestures start disabled; load-more is turned on only after a response shows fewer
        // orders than the total.
        xlv.setPullRefreshEnable(false);
        xlv.setPullLoadEnable(false);
        setNoRecordTvEnable(false);
        backView.setOnClickListener(this);
        handler = new WeakHandler(RechargeHistoryAct.this);
        Utils.showDialogSilently(loadingDialog);
    }

    @SuppressWarnings("unchecked")
    private void queryOrderHistory(int page) {
        queryOrderHistoryUrl = Utils
                .ownervenderfomaturl(
                        this,
                        Misc.printf2Str(
                                "&action=queryGprsRechargeQrCodeOrderHistory&page=%s&pagesize=10",
                                page));
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(
                RechargeHistoryAct.this,
                handler,
                queryOrderHistoryUrl,
                false,
                "");
    }

    @SuppressWarnings({"unchecked"})
    private void handleMessage(Message m) {
        // Messages for any other URL, including an earlier page's request, are ignored.
        if (m.what == queryOrderHistoryUrl.hashCode()) {
            try {
                String jsData = m.obj.toString();
                Rsp<RechargeHistoryRsp> rsp = (Rsp<RechargeHistoryRsp>) Misc
                        .json2type(
                                jsData,
                                new TypeToken<Rsp<RechargeHistoryRsp>>() {
                                }.getType());
                // The empty-list hint is cleared first and only shown again when page 0 fails.
                setNoRecordTvEnable(false);
                Utils.dimissDialogSilently(loadingDialog);
                if ("ERR_NONE".equals(rsp.desc)) {
                    List<RechargeOrderBean> ordersNew = rsp.dat.order;
                    total = rsp.dat.total;
                    if (RechargeHistoryAct.this.page == 0) {
                        orders.clear();
                    }
                    orders.addAll(ordersNew);
                } else {
                    if (RechargeHistoryAct.this.page == 0) {
                        orders.clear();
                        setNoRecordTvEnable(true);
                    } else {
                        xlv.setPullLoadEnable(false);
                    }
                }
                xlv.stopLoadMore();
                xlv.stopRefresh();
                // Runs after both branches above, so this comparison sets the final load-more
                // state. Example: with total 25, page 0 leaves 10 orders and page 1 leaves 20, so
                // load-more stays on; page 2 brings 25 and turns it off.
                if (orders.size() < total) {
                    xlv.setPullLoadEnable(true);
                } else {
                    xlv.setPullLoadEnable(false);
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static and holding only a WeakReference, so a queued network message does not keep a
     * finished activity alive; once the activity is collected, messages are dropped.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<RechargeHistoryAct> activity;

        public WeakHandler(RechargeHistoryAct act) {
            activity = new WeakReference<RechargeHistoryAct>(act);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (activity.get() == null) {
                return;
            }
            activity.get().handleMessage(msg);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            // Clears queued responses so none reach handleMessage after finish.
            handler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The counter advances before the request, and handleMessage reads it to know the response
        // must be appended rather than replace the list.
        page++;
        queryOrderHistory(page);
    }
}
