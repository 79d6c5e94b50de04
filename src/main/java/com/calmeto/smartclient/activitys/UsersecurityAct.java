/*
 * Holds two independent forms, one to change the password and one to bind a phone number. Each
 * form validates locally, sends one request and is answered through the shared handler, which
 * tells the replies apart by the hashCode of pwdUrl or bindUrl. url() chooses the vendor or the
 * owner request builder from the venderUserInfo extra. A successful password change closes the
 * screen, and a successful binding stores the number and a bound flag in preferences.
 */
package com.calmeto.smartclient.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import org.json.JSONObject;

/**
 * Account security: change the password and bind a phone number. Extras "username", "userId"
 * (maybe "ID:<uid>") and "venderUserInfo" (0 for a vendor's own account) are optional.
 */
public class UsersecurityAct extends BaseActivity {
    /**
     * Server error code for a wrong old password, shown with its own message.
     */
    private static final int ERR_PASSWORD_VERIF_FAIL = 16;
    private EditText oldPwdEdt, newPwdEdt, confirmPwdEdt, phoneEdt;
    private boolean vendor;
    /**
     * phone keeps the number that bindPhone sent, so the handler saves exactly what was bound.
     */
    private String pwdUrl = "", bindUrl = "", phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usersecurity_main);
        Intent intent = getIntent();
        // The default of 2 means a missing extra counts as not a vendor; only 0 selects the vendor
        // builder.
        vendor = intent.getIntExtra("venderUserInfo", 2) == 0;
        // The "ID:" prefix is stripped, so "ID: 123" becomes "123" and the header reads "name  ID:
        // 123". An empty id shows only the name.
        String id = intent.getStringExtra("userId") == null ? "" : intent.getStringExtra("userId").replace("ID:", "").trim();
        String name = intent.getStringExtra("username") == null ? "" : intent.getStringExtra("username");
        ((TextView) findViewById(R.id.user_tv)).setText(id.isEmpty() ? name : name + "  ID: " + id);
        oldPwdEdt = (EditText) findViewById(R.id.old_pwd_edt);
        newPwdEdt = (EditText) findViewById(R.id.new_pwd_edt);
        confirmPwdEdt = (EditText) findViewById(R.id.confirm_pwd_edt);
        phoneEdt = (EditText) findViewById(R.id.phone_edt);
        // Pre-filled with the last number saved after a successful binding.
        phoneEdt.setText(SharedPreferencesUtils.get(this, "userBindPhone"));
        findViewById(R.id.pwd_btn).setOnClickListener(v -> changePassword());
        findViewById(R.id.bind_btn).setOnClickListener(v -> bindPhone());
    }

    private String url(String action) {
        return vendor ? Utils.venderfomaturl(this, action) : Utils.ownervenderfomaturl(this, action);
    }

    private void changePassword() {
        String pwd = newPwdEdt.getText().toString();
        // The new password must be 6 to 32 characters and match the confirmation. The old password
        // is not checked here; the server verifies it.
        if (pwd.length() < 6 || pwd.length() > 32) {
            CustomToast.longToast(this, R.string.regpage_pwd_length_tip);
        } else if (!pwd.equals(confirmPwdEdt.getText().toString())) {
            CustomToast.longToast(this, R.string.regpage_pwd_inconstent_tip);
        } else {
            // Both the old and the new password are sent only as lowercase SHA-1 hex; an empty old
            // password is hashed as well.
            pwdUrl = url(Misc.printf2Str("&action=editPwd&pwd=%s&npwd=%s",
                    Misc.sha1StrLowerCase(oldPwdEdt.getText().toString().getBytes()), Misc.sha1StrLowerCase(pwd.getBytes())));
            NetWorkUtil.getInstance().startOneHttpRequestWithParams(this, handler, pwdUrl, false, "");
        }
    }

    private void bindPhone() {
        phone = phoneEdt.getText().toString().trim();
        // The number must be 6 to 32 characters after trimming; its characters are not checked
        // here.
        if (phone.length() < 6 || phone.length() > 32) {
            CustomToast.longToast(this, R.string.regpage_phone_length_tip);
            return;
        }
        bindUrl = url(Misc.printf2Str("&action=editUsrBindMobile&mobile=%s", phone));
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(this, handler, bindUrl, false, "");
    }

    private final Handler handler = new Handler(msg -> {
        JSONObject json = Utils.toJsonObject(msg.obj);
        boolean ok = "ERR_NONE".equals(json.optString("desc"));
        if (msg.what == pwdUrl.hashCode()) {
            if (ok) {
                CustomToast.longToast(this, R.string.pwd_changed);
                finish();
            } else {
                CustomToast.longToast(this, json.optInt("err") == ERR_PASSWORD_VERIF_FAIL ? getString(R.string.old_pwd_wrong) : Utils.getErrMsg(this, json));
            }
        } else if (msg.what == bindUrl.hashCode()) {
            if (ok) {
                // Both preferences are written only on success, so a failed binding keeps the
                // previous number.
                SharedPreferencesUtils.setData(this, "userBindStatus", "true");
                SharedPreferencesUtils.setData(this, "userBindPhone", phone);
                CustomToast.longToast(this, R.string.phone_bound);
            } else {
                CustomToast.longToast(this, Utils.getErrMsg(this, json));
            }
        }
        // Every message is consumed, including ones that match neither URL.
        return true;
    });
}
