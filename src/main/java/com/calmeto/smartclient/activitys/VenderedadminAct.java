/*
 * Lists accounts with multiple choice and applies a move or delete to all the checked ones in one
 * request. onCreate fetches the groups once and starts load at page 0; the handler keeps calling
 * load for the next page until the total is listed. Buttons collect the checked uids through
 * checked. change then sends one request, keeping its URL in changeUrl and, in deletedTag, whether
 * it was a delete. The handler tells the three replies apart by URL hash; a successful change
 * writes the tag pref, sets RESULT_OK and reloads page 0, which also clears the checks.
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.custom.CommonDialog;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manages several accounts at once: the owners (EXTRA_TYPE 1) or distributors (2) without a group,
 * or the members of the group EXTRA_GROUP_ID. The checked ones are moved to another group, taken
 * out of their group or deleted. Each change sets RESULT_OK and the prefs VendermainAct reads back
 * on return: "moveGroupTag" after a move, "userNotExistTag" ("user" or "vender") after a delete.
 */
public class VenderedadminAct extends BaseActivity {
    private static final String PREFIX = "com.calmeto.smartclient.activitys.VenderedadminAct.";
    /**
     * EXTRA_TYPE 2 lists distributors; any other value lists owners, and a missing extra counts as
     * 1.
     */
    public static final String EXTRA_TYPE = PREFIX + "EXTRA_TYPE";
    /**
     * When present, the screen lists this group's members instead of the ungrouped accounts.
     */
    public static final String EXTRA_GROUP_ID = PREFIX + "EXTRA_GROUP_ID";

    private Context context;
    private String groupId;
    private int type, page;
    private ListView listView;
    private CustomProgressDialog dialog;
    /**
     * accounts and rows run in parallel: index k of rows is the label of accounts' entry k and of
     * list position k.
     */
    private final List<JSONObject> accounts = new ArrayList<>(), groups = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * A null deletedTag means the pending change is a move.
     */
    private String accountsUrl = "", groupsUrl = "", changeUrl = "", deletedTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.venderedadmin);
        context = this;
        type = getIntent().getIntExtra(EXTRA_TYPE, 1);
        groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        ((TextView) findViewById(R.id.tv_title)).setText(groupId != null ? R.string.group_members
                : type == 2 ? R.string.group_unclassified_dist : R.string.group_unclassified_plant_owner);
        listView = findViewById(R.id.lv_accounts);
        // Multiple choice lets checked read the marked positions from the ListView itself.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, rows);
        listView.setAdapter(adapter);
        dialog = new CustomProgressDialog(context, getString(R.string.wanming), R.drawable.frame);
        View remove = findViewById(R.id.btn_remove);
        // Removing from a group is offered only when a group's members are shown.
        remove.setVisibility(groupId != null ? View.VISIBLE : View.GONE);
        // Group id 0 takes the checked accounts out of their group.
        remove.setOnClickListener(v -> move("0"));
        findViewById(R.id.back_lay).setOnClickListener(v -> finish());
        findViewById(R.id.btn_move).setOnClickListener(v -> chooseGroup());
        findViewById(R.id.btn_delete).setOnClickListener(v -> {
            // With nothing checked, only a hint is shown and no dialog opens.
            if (checked().isEmpty()) CustomToast.longToast(context, R.string.choose_accounts_tip);
            else new CommonDialog(context, R.style.CommonDialog, getString(R.string.delete_confirm), (d, confirm) -> {
                Utils.dimissDialogSilently(d);
                if (confirm) delete();
            }).show();
        });
        // Groups are fetched once, here, and fill the move menu later.
        groupsUrl = Utils.venderfomaturl(context, "&action=queryAccountGroup");
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, groupsUrl, false, "");
        load(0);
    }

    /** One page of the accounts; the reply asks for the next until all are listed. */
    private void load(int page) {
        this.page = page;
        // Group members are ordered by account name. The ungrouped query sends role 2 for
        // distributors and 0 otherwise.
        String action = groupId != null ? Misc.printf2Str("&action=queryAccountFromGroup&id=%s&orderBy=ascAccountName&page=%d&pagesize=10", groupId, page)
                : Misc.printf2Str("&action=queryAccountNoGroup&page=%d&pagesize=10&role=%d", page, type == 2 ? 2 : 0);
        accountsUrl = Utils.venderfomaturl(context, action);
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, accountsUrl, false, "");
    }

    /** The uids of the checked rows. */
    private List<String> checked() {
        List<String> uids = new ArrayList<>();
        // Marked positions are checked against accounts' indices, which match because rows and
        // accounts are appended in the same order.
        SparseBooleanArray marks = listView.getCheckedItemPositions();
        for (int k = 0; k < accounts.size(); k++) if (marks.get(k)) uids.add(accounts.get(k).optString("uid"));
        return uids;
    }

    private void chooseGroup() {
        if (checked().isEmpty()) {
            CustomToast.longToast(context, R.string.choose_accounts_tip);
            return;
        }
        List<JSONObject> others = new ArrayList<>();
        // Leaves out the shown group; for the ungrouped lists groupId is null, so every group is
        // offered.
        for (JSONObject g : groups) if (!g.optString("id").equals(groupId)) others.add(g);
        String[] names = new String[others.size()];
        for (int k = 0; k < names.length; k++) names[k] = others.get(k).optString("name");
        new AlertDialog.Builder(context).setTitle(R.string.group_move)
                .setItems(names, (d, which) -> move(others.get(which).optString("id"))).show();
    }

    private void move(String toGroup) {
        // All checked uids go comma-joined in one request, for example 11,12,15; the null tag
        // marks it as a move.
        change(Misc.printf2Str("&action=moveAccountToGroup&uid=%s&id=%s", TextUtils.join(",", checked()), toGroup), null);
    }

    private void delete() {
        // The tag defaults to user; if any checked account has role 2, the whole delete is tagged
        // vender.
        String tag = "user";
        SparseBooleanArray marks = listView.getCheckedItemPositions();
        for (int k = 0; k < accounts.size(); k++) if (marks.get(k) && accounts.get(k).optInt("role") == 2) tag = "vender";
        change(Misc.printf2Str("&action=delAccount&uid=%s", TextUtils.join(",", checked())), tag);
    }

    private void change(String action, String deletedTag) {
        // Checked again here because the remove button calls move without a prior check.
        if (checked().isEmpty()) {
            CustomToast.longToast(context, R.string.choose_accounts_tip);
            return;
        }
        // Kept so the handler knows after the reply whether the change was a delete.
        this.deletedTag = deletedTag;
        changeUrl = Utils.venderfomaturl(context, action);
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, changeUrl, false, "");
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json = Utils.toJsonObject(msg.obj);
            JSONObject dat = json.optJSONObject("dat");
            // ok needs both a desc of ERR_NONE and a dat object.
            boolean ok = "ERR_NONE".equals(json.optString("desc")) && dat != null;
            if (msg.what == groupsUrl.hashCode() && ok) {
                JSONArray array = dat.optJSONArray("group");
                // Appended without clearing, since the groups are fetched only once.
                for (int k = 0; array != null && k < array.length(); k++) groups.add(array.optJSONObject(k));
            } else if (msg.what == accountsUrl.hashCode()) {
                // Page 0 clears the data, the labels and the checks together, so the positions
                // stay aligned.
                if (page == 0) {
                    accounts.clear();
                    rows.clear();
                    listView.clearChoices();
                }
                JSONArray array = ok ? dat.optJSONArray("account") : null;
                for (int k = 0; array != null && k < array.length(); k++) {
                    JSONObject a = array.optJSONObject(k);
                    accounts.add(a);
                    // The label is the user name plus a role word: distributor for role 2, owner
                    // otherwise.
                    rows.add(a.optString("usr") + " · " + getString(a.optInt("role") == 2 ? R.string.jinxiaos : R.string.dianzhanyezhu));
                }
                adapter.notifyDataSetChanged();
                // Paging stops on a failed or empty page or once total is reached. Example: total
                // 15 gives pages 0 and 1 only.
                if (array != null && array.length() > 0 && accounts.size() < dat.optInt("total")) load(page + 1);
                else Utils.dimissDialogSilently(dialog);
            } else if (msg.what == changeUrl.hashCode()) {
                if (!ok) {
                    Utils.dimissDialogSilently(dialog);
                    // Error 265 gets its own text, account_not_empty; other errors use the
                    // server's message.
                    CustomToast.longToast(context, json.optInt("err") == 265 ? getString(R.string.account_not_empty) : Utils.getErrMsg(context, json));
                    return;
                }
                // A move sets moveGroupTag to "1"; a delete sets userNotExistTag to user or
                // vender.
                SharedPreferencesUtils.setData(context, deletedTag == null ? "moveGroupTag" : "userNotExistTag", deletedTag == null ? "1" : deletedTag);
                setResult(RESULT_OK);
                CustomToast.longToast(context, R.string.success);
                // Reloading page 0 clears the old checks, since the changed accounts may have left
                // this list.
                load(0);
            }
        }
    };
}
