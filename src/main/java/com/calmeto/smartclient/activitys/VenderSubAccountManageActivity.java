/*
 * Shows one sub-account and sends three kinds of change for it: the enable toggle, a group move
 * and a browse permission. Every request goes through send, which returns the built URL; the
 * caller stores it in that action's field, and the handler picks its branch by comparing msg.what
 * with those URLs' hashes. A move takes two steps: the button fetches the groups, their reply
 * opens chooseGroup, and the chosen group waits in moveTo until the move reply writes it into
 * user. A successful browse reply hands its dat object to enter, which rewrites the stored session
 * before opening the next screen.
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.Jingxiaoshangbean;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.vender.VendermainAct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One account below the vendor (a dealer or a plant owner, EXTRA_USER): its details, enabling or
 * disabling it, moving it to another group or out of its group ("moveGroupTag" tells
 * VendermainAct to reload the groups), and entering it with a session of the account
 * (applyBrowsePermission). An owner's home opens as a child login: Utils.isChildLogin, the name in
 * Utils.USER_NAME_TEMP and the owner's session under "token"/"secret"/"dat". A dealer's own
 * screens open with the dealer's session and role under "venderToken"/"vensecret"/"venderrol" and
 * the vendor's kept under "venderParentToken"/"venderParentSecret"/"venderParentRol", which
 * LifeCycleUtils gives back when they are left.
 */
public class VenderSubAccountManageActivity extends BaseActivity {
    /**
     * Intent key for the Jingxiaoshangbean passed as a Parcelable. onCreate reads it without a
     * null check, so callers must supply it.
     */
    public static final String EXTRA_USER = "com.calmeto.smartclient.activitys.VenderSubAccountManageActivity.EXTRA_USER";

    private Context context;
    private Jingxiaoshangbean user;
    private CompoundButton enableSwitch;
    /**
     * Groups from the last queryAccountGroup reply, replaced on each reply.
     */
    private final List<JSONObject> groups = new ArrayList<>();
    /**
     * Group chosen in the menu, kept until the move reply arrives; an empty JSONObject stands for
     * leaving the group.
     */
    private JSONObject moveTo;
    /**
     * Each starts empty and then holds the last URL sent for its action, so the handler can match
     * replies by hash.
     */
    private String enableUrl = "", groupsUrl = "", moveUrl = "", browseUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vender_sub_account);
        context = this;
        user = getIntent().getParcelableExtra(EXTRA_USER);
        ((TextView) findViewById(R.id.tv_title)).setText(user.getUser());
        ((TextView) findViewById(R.id.usr_tv)).setText(user.getUser());
        ((TextView) findViewById(R.id.qname_tv)).setText(user.getQname());
        ((TextView) findViewById(R.id.type_tv)).setText(user.getTyple());
        ((TextView) findViewById(R.id.mobile_tv)).setText(user.getMobile());
        ((TextView) findViewById(R.id.email_tv)).setText(user.getEmail());
        // The group line stays blank when the account has no group.
        showGroup();
        enableSwitch = (CompoundButton) findViewById(R.id.enable_switch);
        // Starts at the stored state; the handler restores it from user when a request fails.
        enableSwitch.setChecked(user.isEnable());
        // The click has already flipped the switch, so isChecked is the requested state; user
        // changes only after the server agrees.
        enableSwitch.setOnClickListener(v -> enableUrl = send(Misc.printf2Str("&action=editAccountEnable&uid=%s&enable=%s", user.getUid(), enableSwitch.isChecked())));
        findViewById(R.id.back_lay).setOnClickListener(v -> finish());
        // Only fetches the groups; the menu is built when their reply arrives.
        findViewById(R.id.btn_move).setOnClickListener(v -> groupsUrl = send("&action=queryAccountGroup"));
        findViewById(R.id.btn_enter).setOnClickListener(v -> browseUrl = send(Misc.printf2Str("&action=applyBrowsePermission&uid=%s", user.getUid())));
    }

    /**
     * Builds the vendor URL and sends it, then returns it so the caller can keep it for matching
     * the reply.
     */
    private String send(String action) {
        String url = Utils.venderfomaturl(context, action);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, url, false, "");
        return url;
    }

    private void showGroup() {
        ((TextView) findViewById(R.id.group_tv)).setText(inGroup() ? user.getGroupName() : "");
    }

    private boolean inGroup() {
        // Both an empty id and "0" mean no group; "0" is also the id sent to leave a group.
        return !TextUtils.isEmpty(user.getGroupId()) && !"0".equals(user.getGroupId());
    }

    /** The groups other than the account's own, and "out of the group" while it is in one. */
    private void chooseGroup() {
        List<JSONObject> choices = new ArrayList<>();
        // Leaves out the group the account is already in.
        for (JSONObject g : groups) if (!g.optString("id").equals(user.getGroupId())) choices.add(g);
        // An object with no fields is the "out of the group" entry, offered only when there is a
        // group to leave.
        if (inGroup()) choices.add(new JSONObject());
        String[] names = new String[choices.size()];
        for (int k = 0; k < names.length; k++) {
            // An entry without a name is labelled with group_remove. Example: groups A (id 3) and
            // B (id 5), for an account in group 3, give the menu [B, remove].
            names[k] = choices.get(k).has("name") ? choices.get(k).optString("name") : getString(R.string.group_remove);
        }
        new AlertDialog.Builder(context).setTitle(R.string.group_move).setItems(names, (d, which) -> {
            moveTo = choices.get(which);
            // The empty choice has no id, so it sends 0, which takes the account out of its group.
            moveUrl = send(Misc.printf2Str("&action=moveAccountToGroup&uid=%s&id=%s", user.getUid(), moveTo.optString("id", "0")));
        }).show();
    }

    private void enter(JSONObject session) {
        // Role 2 opens the dealer's own vendor screens; any other role opens the owner's home.
        if (user.getRole() == 2) {
            // The current vendor token, secret and role are copied to the parent keys before being
            // overwritten, so they can be given back later. Reversing these steps would lose them.
            SharedPreferencesUtils.setData(context, "venderParentToken", SharedPreferencesUtils.get(context, "venderToken"));
            SharedPreferencesUtils.setData(context, "venderParentSecret", SharedPreferencesUtils.get(context, "vensecret"));
            SharedPreferencesUtils.setsum(context, "venderParentRol", SharedPreferencesUtils.getsum(context, "venderrol"));
            SharedPreferencesUtils.setsum(context, "venderrol", user.getRole());
            SharedPreferencesUtils.setData(context, "venderToken", session.optString("token"));
            SharedPreferencesUtils.setData(context, "vensecret", session.optString("secret"));
            SharedPreferencesUtils.setSplash(context, "isVenderChildLogin", true);
            // The account goes along as childUser.
            startActivity(new Intent(context, VendermainAct.class).putExtra("childUser", user));
            return;
        }
        // Owner login: the session replaces token and secret, and the whole dat object is stored
        // under dat.
        SharedPreferencesUtils.setData(context, "token", session.optString("token"));
        SharedPreferencesUtils.setData(context, "secret", session.optString("secret"));
        SharedPreferencesUtils.setData(context, "dat", session.toString());
        // Static fields mark the child login and the name used for it.
        Utils.isChildLogin = true;
        Utils.USER_NAME_TEMP = user.getUser();
        Bundle extras = new Bundle();
        // canback and qid (the account's uid) are passed to HomeActivi.
        extras.putBoolean("canback", true);
        extras.putInt("qid", user.getUid());
        startActivity(new Intent(context, HomeActivi.class).putExtras(extras));
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply is parsed first; a desc of ERR_NONE marks success for all four requests.
            JSONObject json = Utils.toJsonObject(msg.obj);
            boolean ok = "ERR_NONE".equals(json.optString("desc"));
            // A failure of any of this screen's requests resets the switch to the stored state and
            // shows the server's error.
            if (!ok && (msg.what == enableUrl.hashCode() || msg.what == groupsUrl.hashCode() || msg.what == moveUrl.hashCode() || msg.what == browseUrl.hashCode())) {
                enableSwitch.setChecked(user.isEnable());
                CustomToast.longToast(context, Utils.getErrMsg(context, json));
            } else if (msg.what == enableUrl.hashCode()) {
                // user takes the new state only here, so a later failure resets the switch to it.
                user.setEnable(enableSwitch.isChecked());
                CustomToast.longToast(context, R.string.account_enable_disable_ok);
            } else if (msg.what == groupsUrl.hashCode()) {
                groups.clear();
                // A missing dat or group gives an empty list; the menu then holds at most the
                // remove entry.
                JSONArray array = json.optJSONObject("dat") == null ? null : json.optJSONObject("dat").optJSONArray("group");
                for (int k = 0; array != null && k < array.length(); k++) groups.add(array.optJSONObject(k));
                chooseGroup();
            } else if (msg.what == moveUrl.hashCode()) {
                // The remove choice has no id, so "0" is stored, which inGroup reads as no group.
                user.setGroupId(moveTo.optString("id", "0"));
                user.setGroupName(moveTo.optString("name"));
                showGroup();
                // Flag telling VendermainAct to reload its groups.
                SharedPreferencesUtils.setData(context, "moveGroupTag", "1");
                CustomToast.longToast(context, R.string.success);
            } else if (msg.what == browseUrl.hashCode()) {
                // dat carries the session that enter stores.
                enter(json.optJSONObject("dat"));
            }
        }
    };
}
