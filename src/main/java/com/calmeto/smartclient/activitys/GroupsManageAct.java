/*
 * Lists the vendor's account groups and lets a tap rename or delete one. load() queries the
 * groups, and change() sends a rename or delete action. A single handler routes the replies by
 * comparing msg.what with the hashCode of groupsUrl or changeUrl. After a successful change the
 * rename dialog closes, RESULT_OK is set and the list is reloaded, so the screen reflects the
 * server's state again. The progress dialog is shown before each request and dismissed at the
 * start of every reply.
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.custom.CommonDialog;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The vendor's account groups with their member counts: a tap renames the group (not to an empty
 * name) or deletes it, which leaves its members without a group. RESULT_OK after a change.
 */
public class GroupsManageAct extends BaseActivity {
    private Context context;
    private CustomProgressDialog dialog;
    private Dialog renameDialog;
    /**
     * Backing data of the SimpleAdapter. Each row maps "id", "name" and "count"; the adapter shows
     * name and count on two lines, and id is only used to build actions.
     */
    private final List<Map<String, String>> groups = new ArrayList<>();
    private SimpleAdapter adapter;
    /**
     * changeUrl holds the most recent edit or delete request, so only that request's reply is
     * handled as a change result.
     */
    private String groupsUrl = "", changeUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groups_manage);
        context = this;
        dialog = new CustomProgressDialog(context, getString(R.string.wanming), R.drawable.frame);
        ListView listView = findViewById(R.id.lv_groups);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        adapter = new SimpleAdapter(context, groups, android.R.layout.simple_list_item_2, new String[]{"name", "count"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        // The dialog offers two items: index 0 renames, and the other item (delete) asks for
        // confirmation before sending anything.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Map<String, String> group = groups.get(position);
            new AlertDialog.Builder(context).setTitle(group.get("name"))
                    .setItems(new String[]{getString(R.string.group_rename), getString(R.string.delet)}, (d, which) -> {
                        if (which == 0) rename(group);
                        else new CommonDialog(context, R.style.CommonDialog, getString(R.string.delete_confirm), (c, confirm) -> {
                            Utils.dimissDialogSilently(c);
                            // The group's id goes into the delete action, which then takes the
                            // same change() path as a rename.
                            if (confirm) change(Misc.printf2Str("&action=delAccountGroup&id=%s", group.get("id")));
                        }).show();
                    }).show();
        });
        findViewById(R.id.back_lay).setOnClickListener(v -> finish());
        load();
    }

    private void load() {
        // The URL is rebuilt on every load so the handler compares against the latest one.
        groupsUrl = Utils.venderfomaturl(context, "&action=queryAccountGroup");
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, groupsUrl, false, "");
    }

    private void rename(Map<String, String> group) {
        renameDialog = new Dialog(context, R.style.MessageDialog);
        View view = View.inflate(context, R.layout.dialog_group_add, null);
        EditText nameEt = view.findViewById(R.id.et_group_name);
        // The field is pre-filled with the current name so the user edits rather than retypes it.
        nameEt.setText(group.get("name"));
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> renameDialog.dismiss());
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            String name = nameEt.getText().toString().trim();
            // The name is trimmed first, so a whitespace-only name is rejected too; the dialog
            // then stays open.
            if (TextUtils.isEmpty(name)) {
                Utils.showToast(context, R.string.group_name_not_empty_tip);
                return;
            }
            try {
                // The name is URL-encoded as UTF-8 so spaces and non-ASCII text survive in the
                // query string; for example, "My group" becomes "My+group". UTF-8 is supported on
                // every Java platform, so the catch is not reached in practice.
                change(Misc.printf2Str("&action=editAccountGroup&id=%s&groupName=%s", group.get("id"), URLEncoder.encode(name, "UTF-8")));
            } catch (UnsupportedEncodingException ignored) {
            }
        });
        // The dialog is kept in a field so the handler can dismiss it once the change succeeds.
        renameDialog.setContentView(view);
        renameDialog.show();
    }

    private void change(String action) {
        changeUrl = Utils.venderfomaturl(context, action);
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, changeUrl, false, "");
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before anything else, for every reply, including ones that match neither
            // URL.
            Utils.dimissDialogSilently(dialog);
            JSONObject json = Utils.toJsonObject(msg.obj);
            boolean ok = "ERR_NONE".equals(json.optString("desc"));
            if (msg.what == groupsUrl.hashCode()) {
                groups.clear();
                // On failure the array is null, so the list is cleared and the tv_empty view
                // shows. Each group's memberCount is formatted into its count line through
                // group_member_count.
                JSONArray array = ok ? json.optJSONObject("dat").optJSONArray("group") : null;
                for (int k = 0; array != null && k < array.length(); k++) {
                    JSONObject g = array.optJSONObject(k);
                    Map<String, String> row = new HashMap<>();
                    row.put("id", g.optString("id"));
                    row.put("name", g.optString("name"));
                    row.put("count", getString(R.string.group_member_count, g.optInt("memberCount")));
                    groups.add(row);
                }
                adapter.notifyDataSetChanged();
            } else if (msg.what == changeUrl.hashCode()) {
                // A failed change only shows a toast: the rename dialog stays open, and there is
                // no reload and no result.
                if (!ok) {
                    Utils.showToast(context, R.string.group_edit_fail_tip);
                    return;
                }
                Utils.dimissDialogSilently(renameDialog);
                // Tells the caller that groups changed; it is set again after each successful
                // change.
                setResult(RESULT_OK);
                load();
            }
        }
    };
}
