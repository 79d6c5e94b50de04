/*
 * Checks the five fields in a fixed order and reports only the first rule that fails. It then
 * builds one vendor URL with either the addDist or the addPlantOwner action and sends it while a
 * progress dialog shows. The handler closes the dialog when the matching reply arrives and, on
 * "ERR_NONE", ends with RESULT_OK. Any other reply shows a toast and leaves the form filled for
 * another try.
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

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
 * Adds an account below the vendor or dealer: a distributor when the extra "usertyple" is true,
 * else a plant owner. The password goes as its SHA-1, as login signs with it. RESULT_OK once the
 * server took it.
 */
public class AdddislActivity extends BaseActivity {
    private Context context;
    /**
     * Read once in onCreate; it picks both the title and the action.
     */
    private boolean dist;
    private EditText usrEt, pwdEt, pwdConfirmEt, emailEt, mobileEt;
    private CustomProgressDialog dialog;
    /**
     * Request URL, kept so that the handler can recognise its reply by hash.
     */
    private String addUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adddisl_main);
        context = this;
        dist = getIntent().getBooleanExtra("usertyple", false);
        ((TextView) findViewById(R.id.tv_title)).setText(dist ? R.string.add_dist : R.string.add_owner);
        usrEt = findViewById(R.id.et_usr);
        pwdEt = findViewById(R.id.et_pwd);
        pwdConfirmEt = findViewById(R.id.et_pwd_confirm);
        emailEt = findViewById(R.id.et_email);
        mobileEt = findViewById(R.id.et_mobile);
        dialog = new CustomProgressDialog(context, getString(R.string.wanming), R.drawable.frame);
        findViewById(R.id.back_lay).setOnClickListener(v -> finish());
        findViewById(R.id.btn_add).setOnClickListener(v -> add());
    }

    /**
     * Returns trimmed text, so surrounding spaces never count toward the length limits.
     */
    private static String text(EditText et) {
        return et.getText().toString().trim();
    }

    private void add() {
        String usr = text(usrEt), pwd = text(pwdEt), email = text(emailEt), mobile = text(mobileEt);
        // The first failing rule wins. A 1-character name shows the name tip even when the
        // password is also too short. A valid 6-character password with a different confirmation
        // shows the mismatch tip. E-mail and mobile are optional: empty passes, but a non-empty
        // e-mail must match the pattern and a non-empty mobile must have 6 to 32 characters. Zero
        // means every rule passed, which works because Android resource ids are never 0.
        int tip = usr.length() < 2 || usr.length() > 32 ? R.string.regpage_name_tip
                : pwd.length() < 6 || pwd.length() > 32 ? R.string.regpage_pwd_length_tip
                : !pwd.equals(text(pwdConfirmEt)) ? R.string.regpage_pwd_inconstent_tip
                : !email.isEmpty() && !email.matches(WapConstant.Pattern_Email) ? R.string.regpage_email_format_tip
                : !mobile.isEmpty() && (mobile.length() < 6 || mobile.length() > 32) ? R.string.regpage_phone_length_tip : 0;
        if (tip != 0) {
            CustomToast.longToast(context, tip);
            return;
        }
        try {
            // Name, e-mail and mobile are URL-encoded, while the password hash goes as it is.
            addUrl = Utils.venderfomaturl(context, Misc.printf2Str("&action=%s&usr=%s&pwd=%s&email=%s&mobile=%s", dist ? "addDist" : "addPlantOwner",
                    URLEncoder.encode(usr, "UTF-8"), Misc.sha1StrLowerCase(pwd.getBytes()), URLEncoder.encode(email, "UTF-8"), URLEncoder.encode(mobile, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            return;
        }
        // The dialog opens only after the checks pass, so a rejected form never shows it.
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, addUrl, false, "");
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != addUrl.hashCode()) return;
            // The dialog is dismissed before parsing, so an unreadable reply cannot leave it on
            // screen.
            Utils.dimissDialogSilently(dialog);
            try {
                JSONObject json = new JSONObject(msg.obj.toString());
                if ("ERR_NONE".equals(json.optString("desc"))) {
                    CustomToast.longToast(context, R.string.add_succ);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    CustomToast.longToast(context, Utils.getErrMsg(context, json));
                }
            } catch (Exception e) {
                CustomToast.longToast(context, R.string.defailt);
            }
        }
    };
}
