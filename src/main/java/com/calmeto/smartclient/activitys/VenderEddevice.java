/*
 * Lists the vendor's devices page by page and lets a tap rename or delete one of them. load builds
 * a query, filtered by the PN typed in the search box, and keeps its URL in devicesUrl before
 * sending it. The handler matches each reply by comparing msg.what with that URL's hash, appends
 * the rows and calls load again until the reported total is listed. edit and change send a single
 * request whose URL goes in changeUrl; a successful reply shows the text saved in doneText and
 * reloads from page 0.
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.adapter.Venderdeviceadapter;
import com.calmeto.smartclient.bean.VenderdeviceBean;
import com.calmeto.smartclient.bean.WebDeviceBean;
import com.calmeto.smartclient.custom.CommonDialog;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.eneity.Rsp;
import com.calmeto.smartclient.eneity.WebDeviceInfoRsp;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The vendor's devices of every type, found by collector PN: a tap renames a device
 * (editDeviceInfo) or deletes it from its plant (delDeviceFromPlant).
 */
public class VenderEddevice extends BaseActivity {
    private Context context;
    private EditText searchEt;
    private CustomProgressDialog dialog;
    /**
     * Backing list of the adapter. It is cleared only when page 0 arrives and grows with every
     * later page, so the adapter is notified after each reply.
     */
    private final List<VenderdeviceBean> devices = new ArrayList<>();
    private Venderdeviceadapter adapter;
    /**
     * Page of the request in flight. The handler reads it to decide whether to clear the list and
     * which page to ask for next.
     */
    private int page;
    /**
     * Both start empty. Each then holds the last URL sent for its kind of request, because the
     * handler tells the replies apart by these URLs' hashes.
     */
    private String devicesUrl = "", changeUrl = "";
    /**
     * String resource shown after the pending change succeeds; change sets it before each request.
     */
    private int doneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vender_eddevice);
        context = this;
        dialog = new CustomProgressDialog(context, getString(R.string.wanming), R.drawable.frame);
        searchEt = findViewById(R.id.et_search);
        ListView listView = findViewById(R.id.lv_devices);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        adapter = new Venderdeviceadapter(context, devices);
        listView.setAdapter(adapter);
        // The click position indexes devices directly, which lines up because the adapter is built
        // on this same list.
        listView.setOnItemClickListener((parent, view, position, id) -> edit(devices.get(position)));
        findViewById(R.id.back_lay).setOnClickListener(v -> finish());
        // A search always restarts at page 0, so the handler drops the earlier results.
        findViewById(R.id.tv_search).setOnClickListener(v -> load(0));
        load(0);
    }

    /** One page of the devices; the reply asks for the next until all are listed. */
    private void load(int page) {
        this.page = page;
        // Ten rows per page; the page number fills the page parameter of the query.
        String action = Misc.printf2Str("&action=webQueryDeviceInfo&page=%d&pagesize=10", page);
        try {
            String pn = searchEt.getText().toString().trim();
            // An empty box leaves out the pn filter, so every device is listed; a typed PN is
            // URL-encoded. UTF-8 is a charset every Java runtime must support.
            if (!pn.isEmpty()) action += "&pn=" + URLEncoder.encode(pn, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        // Kept in the field, since the handler recognises the reply by this URL's hash.
        devicesUrl = Utils.venderfomaturl(context, action);
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, devicesUrl, false, "");
    }

    private void edit(VenderdeviceBean device) {
        // Identifies the device by collector PN, device code, address and serial number; rename
        // and delete both reuse this fragment.
        String target = Misc.printf2Str("&pn=%s&devcode=%s&devaddr=%s&sn=%s", device.getCollector(), device.getTyple(), device.getDeviceadr(), device.getSn());
        EditText aliasEt = new EditText(context);
        // Pre-filled with the shown name, which is the alias or, when there is none, the serial
        // number.
        aliasEt.setText(device.getName());
        new AlertDialog.Builder(context).setTitle(device.getSn()).setView(aliasEt)
                .setPositiveButton(R.string.video_edit_alias, (d, w) -> {
                    try {
                        // The new alias is trimmed and URL-encoded; on success the toast shows
                        // update_alias_succ.
                        change("&action=editDeviceInfo" + target + "&alias=" + URLEncoder.encode(aliasEt.getText().toString().trim(), "UTF-8"), R.string.update_alias_succ);
                    } catch (UnsupportedEncodingException ignored) {
                    }
                })
                .setNegativeButton(R.string.delet, (d, w) -> new CommonDialog(context, R.style.CommonDialog, getString(R.string.delete_confirm), (c, confirm) -> {
                    // The confirmation dialog closes on either answer, and only a confirm sends
                    // the delete.
                    Utils.dimissDialogSilently(c);
                    if (confirm) change("&action=delDeviceFromPlant" + target, R.string.device_deleted);
                }).show())
                .setNeutralButton(R.string.cancel, null).show();
    }

    private void change(String action, int doneText) {
        // Kept for the handler, which shows it only when the server answers ERR_NONE.
        this.doneText = doneText;
        changeUrl = Utils.venderfomaturl(context, action);
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, changeUrl, false, "");
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == devicesUrl.hashCode()) {
                // Page 0 starts a fresh list; later pages append to it.
                if (page == 0) devices.clear();
                Rsp<WebDeviceInfoRsp> rsp = null;
                try {
                    // A reply that cannot be parsed into this type leaves rsp null, which is
                    // treated as an empty page.
                    rsp = Misc.json2type(msg.obj.toString(), new TypeToken<Rsp<WebDeviceInfoRsp>>() {
                    }.getType());
                } catch (RuntimeException ignored) {
                }
                // A null reply, data or device list all become an empty list, so the loop and the
                // paging test need no null checks.
                List<WebDeviceBean> rows = rsp == null || rsp.dat == null || rsp.dat.device == null ? new ArrayList<>() : rsp.dat.device;
                for (WebDeviceBean item : rows) {
                    VenderdeviceBean device = new VenderdeviceBean();
                    // Shows the alias, or the serial number when the alias is null or empty.
                    device.setName(TextUtils.isEmpty(item.alias) ? item.sn : item.alias);
                    device.setSn(item.sn);
                    device.setCollector(item.pn);
                    device.setStatus(item.status);
                    device.setDeviceadr(item.devaddr);
                    device.setTyple(item.devcode);
                    device.setPlant(item.plant);
                    device.setYonghu(item.usr);
                    devices.add(device);
                }
                adapter.notifyDataSetChanged();
                // Asks for the next page only if this page had rows and fewer than total are
                // listed. rsp.dat is non-null here, because rows is non-empty. An empty page stops
                // paging even if total is larger. Example: with total 23, pages 0, 1 and 2 bring
                // the list to 10, 20 and 23 rows, and the third reply stops.
                if (!rows.isEmpty() && devices.size() < rsp.dat.total) load(page + 1);
                else Utils.dimissDialogSilently(dialog);
            } else if (msg.what == changeUrl.hashCode()) {
                // Reply to a rename or delete; the progress dialog closes before the result is
                // shown.
                Utils.dimissDialogSilently(dialog);
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    // Success means desc is ERR_NONE; the list is then reloaded from page 0 so the
                    // renamed or removed device shows its new state.
                    if ("ERR_NONE".equals(json.optString("desc"))) {
                        CustomToast.longToast(context, doneText);
                        load(0);
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, json));
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON shows the generic failure text.
                    CustomToast.longToast(context, R.string.defailt);
                }
            }
        }
    };
}
