/*
 * Checks the two fields and builds the public forgetPwd URL, sending the contact as "email" or
 * "mobile". The request goes without a token check while a progress dialog shows. The handler,
 * matched by the URL's hash, closes the dialog. It then either shows where the message went and
 * closes, or explains the failure and keeps the form.
 */
package com.calmeto.smartclient.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.utils.WapConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Password recovery before login: the account and its e-mail address or bound phone number go to
 * the server, which sends the reset message there.
 */
public class ForgetpassAct extends BaseActivity {
    /**
     * Server error codes that get their own messages; all other errors go through Utils.getErrMsg.
     */
    private static final int ERR_USR_NOT_EXIST = 521;
    private static final int ERR_CONTACT_MISMATCH = 523;
    private EditText nameEdt, contactEdt;
    private CustomProgressDialog dialog;
    /**
     * Kept to recognise the reply; it is empty until the first send.
     */
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pass);
        nameEdt = (EditText) findViewById(R.id.forget_name_edt);
        contactEdt = (EditText) findViewById(R.id.forget_contact_edt);
        dialog = new CustomProgressDialog(this, getString(R.string.wanming), R.drawable.frame);
        findViewById(R.id.forget_send_btn).setOnClickListener(v -> send());
    }

    /** The contact is an e-mail address when it looks like one, else a phone number of 6 to 32 characters. */
    private void send() {
        String name = nameEdt.getText().toString().trim();
        String contact = contactEdt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            CustomToast.longToast(this, R.string.forget_name_tip);
            return;
        }
        // A value matching the e-mail pattern is sent as email. Otherwise "12345" is rejected for
        // having 5 characters, while "123456" is sent as mobile.
        boolean email = contact.matches(WapConstant.Pattern_Email);
        if (!email && (contact.length() < 6 || contact.length() > 32)) {
            CustomToast.longToast(this, R.string.forget_contact_tip);
            return;
        }
        try {
            url = Misc.printf2Str("http://android.service.example/public/?action=forgetPwd&usr=%s&%s=%s",
                    URLEncoder.encode(name, "UTF-8"), email ? "email" : "mobile", URLEncoder.encode(contact, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return;
        }
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestNoCheckToken(this, handler, url, true, "");
    }

    private final Handler handler = new Handler(msg -> {
        // Returning false leaves other messages to the Handler's default handling.
        if (msg.what != url.hashCode()) return false;
        Utils.dimissDialogSilently(dialog);
        JSONObject json = Utils.toJsonObject(msg.obj);
        if ("ERR_NONE".equals(json.optString("desc"))) {
            JSONObject dat = json.optJSONObject("dat");
            // Shows the e-mail from "dat" when it is present, else the mobile number.
            CustomToast.longToast(this, getString(R.string.forget_sent, dat.optString("email", dat.optString("mobile"))));
            finish();
        } else if (json.optInt("err") == ERR_USR_NOT_EXIST) {
            CustomToast.longToast(this, R.string.forget_usr_not_exist);
        } else if (json.optInt("err") == ERR_CONTACT_MISMATCH) {
            CustomToast.longToast(this, R.string.forget_contact_mismatch);
        } else {
            CustomToast.longToast(this, Utils.getErrMsg(this, json));
        }
        // true marks the message as handled.
        return true;
    });
}
