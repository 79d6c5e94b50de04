/*
 * Manages the owner's viewer accounts. query() loads them into a plain list, add() validates and
 * sends a new account, and a long press confirms and then sends a deletion. Every request goes
 * through send() to one handler, which matches msg.what against the hashCode of listUrl, addUrl or
 * delUrl. A successful add or delete shows a toast, clears both inputs and reloads the list.
 */
package com.calmeto.smartclient.activitys;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The owner's viewer accounts, which see the owner's plants and change nothing: the list, adding
 * one with a name and password, and deleting one by a long press on its row.
 */
public class SubadminorAct extends BaseActivity {
    /**
     * names and uids are index-aligned: the adapter shows names, and a long press at a position
     * deletes uids.get(position).
     */
    private final List<String> names = new ArrayList<>();
    private final List<Integer> uids = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText nameEdt, pwdEdt;
    /**
     * Each holds the latest request of its kind so the handler can tell which request a reply
     * answers.
     */
    private String listUrl = "", addUrl = "", delUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subadminor_main);
        nameEdt = (EditText) findViewById(R.id.viewer_name_edt);
        pwdEdt = (EditText) findViewById(R.id.viewer_pwd_edt);
        ListView lv = (ListView) findViewById(R.id.viewer_lv);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        lv.setAdapter(adapter);
        lv.setOnItemLongClickListener((parent, view, position, id) -> {
            confirmDelete(uids.get(position));
            return true;
        });
        findViewById(R.id.add_viewer_btn).setOnClickListener(v -> add());
        query();
    }

    private void send(String url) {
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(this, handler, url, false, "");
    }

    private void query() {
        listUrl = Utils.ownervenderfomaturl(this, "&action=queryAccountViewers");
        send(listUrl);
    }

    private void add() {
        String name = nameEdt.getText().toString().trim(), pwd = pwdEdt.getText().toString();
        // The name must be 2 to 32 characters after trimming, so "ab" passes and "a" fails. The
        // password must be 6 to 32 characters and is not trimmed.
        if (name.length() < 2 || name.length() > 32) {
            CustomToast.longToast(this, R.string.regpage_name_tip);
        } else if (pwd.length() < 6 || pwd.length() > 32) {
            CustomToast.longToast(this, R.string.regpage_pwd_length_tip);
        } else {
            try {
                // The name is URL-encoded. The password is sent only as the lowercase SHA-1 hex of
                // its default-charset bytes.
                addUrl = Utils.ownervenderfomaturl(this, Misc.printf2Str("&action=addAccountViewer&usr=%s&pwd=%s",
                        URLEncoder.encode(name, "UTF-8"), Misc.sha1StrLowerCase(pwd.getBytes())));
            } catch (Exception e) {
                // If encoding or hashing fails, the method returns without sending anything.
                return;
            }
            send(addUrl);
        }
    }

    private void confirmDelete(int uid) {
        Dialog confirm = new Dialog(this, R.style.MessageDialog);
        View view = View.inflate(this, R.layout.delete_plant_confirm, null);
        confirm.setContentView(view);
        view.findViewById(R.id.cancebtn).setOnClickListener(v -> Utils.dimissDialogSilently(confirm));
        view.findViewById(R.id.okbtn).setOnClickListener(v -> {
            Utils.dimissDialogSilently(confirm);
            // The uid is formatted as a plain integer into the delete action.
            delUrl = Utils.ownervenderfomaturl(this, Misc.printf2Str("&action=delAccountViewer&uid=%d", uid));
            send(delUrl);
        });
        confirm.show();
    }

    private final Handler handler = new Handler(msg -> {
        JSONObject json = Utils.toJsonObject(msg.obj);
        // A failed reply of any kind shows the server error and leaves the inputs as they are.
        if (!"ERR_NONE".equals(json.optString("desc"))) {
            CustomToast.longToast(this, Utils.getErrMsg(this, json));
        } else if (msg.what == listUrl.hashCode()) {
            names.clear();
            uids.clear();
            JSONArray rows = json.optJSONObject("dat").optJSONArray("account");
            // A missing account array leaves the list empty instead of throwing.
            for (int i = 0; rows != null && i < rows.length(); i++) {
                names.add(rows.optJSONObject(i).optString("usr"));
                uids.add(rows.optJSONObject(i).optInt("uid"));
            }
            adapter.notifyDataSetChanged();
        } else if (msg.what == addUrl.hashCode() || msg.what == delUrl.hashCode()) {
            // Add and delete show different success messages; both then clear the inputs and
            // reload the list.
            CustomToast.longToast(this, msg.what == addUrl.hashCode() ? R.string.add_succ : R.string.success);
            nameEdt.setText("");
            pwdEdt.setText("");
            query();
        }
        // Every message is consumed, including ones that match none of the URLs.
        return true;
    });
}
