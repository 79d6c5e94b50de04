/*
 * Registers a new account and then signs in with it. resingn checks the form fields in a fixed
 * order, shows one toast for the first rule that fails, and sends a signed reg request. The shared
 * handler matches responses by URL hash; a successful registration calls ToLogin, and a successful
 * login saves credentials and account data to SharedPreferences, then opens the home or vendor
 * screen depending on role. The PN field can also be filled by scanning a code in CaptureActivity,
 * which needs camera permission.
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.Zxing.CaptureActivity;
import com.calmeto.smartclient.custom.CommonDialog;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.PermissionPageUtils;
import com.calmeto.smartclient.utils.PermissionUtils;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.utils.WapConstant;
import com.calmeto.smartclient.vender.VendermainAct;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ResignAct extends BaseActivity {
    private RelativeLayout back_lay;
    private ImageView back;
    private EditText entername_edt, enter_emill_edt, enter_pass_edt,
            sure_pass_edt, enter_number_edt;
    EditText enter_pn_edt;
    private Button redign_btn;
    private ImageButton scanBtn;
    Context context;
    CustomProgressDialog dialog;//自绘动画
    /**
     * username and password hold the submitted values between the registration response and the
     * login that follows; url identifies the registration response in the handler.
     */
    private String username, password, url = "";
    private int ERR_FORMAT_ERROR = 6;//服务器返回注册编码
    private int ERR_MISSING_PARAMETER = 7;
    private int ERR_INVALID_PN = 259;
    private int ERR_USR_EXISTED = 519;
    private int ERR_PN_REGISTER = 520;
    private int ERR_PASSWORD_VERIF_FAIL = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resign_main);
        initview();
    }

    private void initview() {
        context = this;
        back = (ImageView)findViewById(R.id.back);
        back_lay = (RelativeLayout)findViewById(R.id.back_lay);
        entername_edt = (EditText)findViewById(R.id.entername_edt);
        enter_emill_edt = (EditText)findViewById(R.id.enter_emill_edt);
        enter_pass_edt = (EditText)findViewById(R.id.enter_pass_edt);
        sure_pass_edt = (EditText)findViewById(R.id.sure_pass_edt);
        enter_number_edt = (EditText)findViewById(R.id.enter_number_edt);
        enter_pn_edt = (EditText)findViewById(R.id.enter_pn_edt);

        redign_btn = (Button)findViewById(R.id.redign_btn);
        scanBtn = (ImageButton)findViewById(R.id.scan_btn);
        dialog = new CustomProgressDialog(ResignAct.this, getResources().getString(R.string.wanming), R.drawable.frame);
        // resingn is skipped when Utils.isFastClick returns true, so rapid repeat taps do not send
        // the request again.
        redign_btn.setOnClickListener((v) -> {
            if (!Utils.isFastClick()) {
                resingn();
            }
        });
        scanBtn.setOnClickListener((v) ->
                PermissionUtils.requestPermission(context, new PermissionUtils.IPermissionListener() {
                    @Override
                    public void permissionGranted() {
                        // The field is emptied before scanning, so the previous code is gone even
                        // if the scan returns nothing.
                        enter_pn_edt.setText("");
                        Intent intent = new Intent(ResignAct.this, CaptureActivity.class);
                        Bundle bundle = new Bundle();
                        // The extras carry this class name and login set to false for
                        // CaptureActivity; request code 100 is the one onActivityResult checks.
                        bundle.putString("class", ResignAct.this.getClass().getName());
                        L.d("tag", "class:>>>>>>>>>>" + ResignAct.this.getClass().getName());
                        bundle.putBoolean("login", false);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 100);
                    }

                    @Override
                    public void permissionDenied() {
                        // The lambda's dialog parameter is the CommonDialog itself and shadows the
                        // progress dialog field, so this dismisses only the prompt. Confirm opens
                        // the system permission page; cancel shows a toast instead.
                        new CommonDialog(context, R.style.CommonDialog, getString(R.string.permission_camera_add_collorter_msg), (dialog, confirm) -> {
                            Utils.dimissDialogSilently(dialog);
                            if (confirm) {
                                new PermissionPageUtils(context).jumpPermissionPage();
                            } else
                                CustomToast.longToast(context, R.string.permission_reg_scan);
                        }).show();

                    }
                }, getString(R.string.no_camera_permission), PERMISSION_CAMERA));

        back_lay.setOnClickListener((v) -> finish());
    }

    /**
     * Checked in this order: name of 2 to 32 characters (not trimmed), non-empty email matching
     * WapConstant.Pattern_Email, trimmed password of 6 to 32 characters equal to the confirmation,
     * phone of 6 to 32 characters, then a non-empty PN passing Utils.checkPnFormat. Example: a
     * one-character name stops with the name toast even if every other field is wrong too.
     */
    private void resingn() {
        String username = entername_edt.getText().toString();//用户昵称
        String email = enter_emill_edt.getText().toString().trim();//邮箱
        String password = enter_pass_edt.getText().toString().trim();//密码
        String surepassword = sure_pass_edt.getText().toString().trim();//确认密码
        String phonenumber = enter_number_edt.getText().toString().trim();//电话号码
        String PN = enter_pn_edt.getText().toString().trim();//pn码
        if (!TextUtils.isEmpty(username) && username.length() >= 2 && username.length() <= 32) {
            if (TextUtils.isEmpty(email)) {
                CustomToast.longToast(context, R.string.regpage_email_length_tip);
                return;
            }
            Pattern p = Pattern.compile(WapConstant.Pattern_Email);
            Matcher m = p.matcher(email);
            if (!m.matches()) {
                CustomToast.longToast(context, R.string.regpage_email_format_tip);
                return;
            }
            if (!TextUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 32) {
                if (!password.equals(surepassword)) {
                    CustomToast.longToast(context, R.string.regpage_pwd_inconstent_tip);
                    return;
                }
                if (!TextUtils.isEmpty(phonenumber)
                        && phonenumber.length() >= 6
                        && phonenumber.length() <= 32) {
                    if (TextUtils.isEmpty(PN)) {
                        CustomToast.longToast(context, R.string.regpage_collector_pn_tip);
                        return;
                    }
                    if (!Utils.checkPnFormat(PN)) {
                        CustomToast.longToast(this, R.string.regpage_collector_pn_tip);
                        return;
                    }
                    // The salt is the current time in milliseconds. The typed password is never
                    // put in the query: pwd carries the lower-case hex of Misc.rc4enc applied to
                    // the PN hash with the password hash.
                    String salt = "" + System.currentTimeMillis();
                    String pwd = Misc.sha1StrLowerCase(password.getBytes());
                    byte[] rc4encPN = Misc.rc4enc(Misc.sha1StrLowerCase(PN.getBytes()).getBytes(), pwd.getBytes());
                    Utils.showDialogSilently(dialog);
                    String content = null;
                    try {
                        // Only the name is URL-encoded; the email, phone and PN go into the query
                        // as typed.
                        content = Misc.printf2Str("&action=reg&usr=%s&pwd=%s&mobile=%s&email=%s&sn=%s&company-key=%s", URLEncoder.encode(username, "UTF-8"),
                                Misc.byte2HexStr(rc4encPN).toLowerCase(), phonenumber, email, PN, "YOUR_COMPANY_KEY");
                        this.username = username;
                        this.password = enter_pass_edt.getText().toString().trim();
                        // The sign hashes salt, password hash and the whole parameter string
                        // together, so content must not change after the sign is built, since the
                        // sign covers it.
                        url = Misc.printf2Str(
                                "http://android.service.example/public/?sign=%s&salt=%s%s",
                                Misc.sha1StrLowerCase((salt + pwd + content).getBytes()), salt, content);
                        NetWorkUtil.getInstance().startMultiHttpRequestNoCheckToken(context,
                                handler, url, true, "");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Once a request is sent the method ends here; the toasts below run only when
                    // one of the range checks above fails.
                    return;
                }
                CustomToast.longToast(context, R.string.regpage_phone_length_tip);
                return;
            }
            CustomToast.longToast(context, R.string.regpage_pwd_length_tip);
            return;
        }
        CustomToast.longToast(context, R.string.regpage_name_tip);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d("fdf>>>>>>>>>>>>>>>>>>");
        // 100 matches the scan request; any other request code, or a result other than RESULT_OK,
        // leaves the field untouched.
        if (RESULT_OK == resultCode && requestCode == 100) {
            String code = data.getStringExtra("code");
            if (!TextUtils.isEmpty(code))
                code = code.trim();
            L.d("saoma", "code>>>>>>>" + code);
            enter_pn_edt.setText(code);
            // Puts the cursor after the scanned text.
            enter_pn_edt.setSelection(enter_pn_edt.getText().length());
        }
    }

    /**
     * One anonymous Handler serves both requests. It reads url and systemlogin_url when a message
     * arrives, so declaring systemlogin_url after it makes no difference.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message m) {
            if (m.what == url.hashCode()) {
                try {
                    JSONObject json = new JSONObject(m.obj.toString());
                    int err = json.optInt("err");
                    String desc = json.optString("desc");
                    if (desc.equals("ERR_NONE")) {
                        ToLogin(username, password);//系统登录
                    } else {
                        // Codes 6, 7, 259 and 16 all show the same PN error toast; any other error
                        // shows the message Utils.getErrMsg builds from the response.
                        if (err == ERR_FORMAT_ERROR || err == ERR_MISSING_PARAMETER || err == ERR_INVALID_PN || err == ERR_PASSWORD_VERIF_FAIL) {
                            CustomToast.longToast(context, R.string.pn_error);
                        } else {
                            CustomToast.longToast(context, Utils.getErrMsg(context, json));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dimissDialogSilently(dialog);
                }
            } else if (m.what == systemlogin_url.hashCode()) {//系统登录
                try {
                    JSONObject json = new JSONObject(m.obj.toString());
                    String desc = json.optString("desc");
                    if (desc.equals("ERR_NONE")) {
                        // A missing value, or anything other than "0", counts as remembered, so
                        // the password is stored unless remembering was turned off; otherwise null
                        // is written for it.
                        boolean remember = !"0".equals(SharedPreferencesUtils.get(context, "remember"));// the login screen's "remember password"
                        SharedPreferencesUtils.setData(context, "username", username);
                        SharedPreferencesUtils.setData(context, "pass", remember ? password : null);
                        SharedPreferencesUtils.setData(context, "isLogin", "true");//登陆成功
                        SharedPreferencesUtils.setData(context, "remember", remember ? "1" : "0");
                        JSONObject dat = json.optJSONObject("dat");//账户信息
                        Class<?> nextClass = HomeActivi.class;
                        Bundle bundle = new Bundle();//绑定两个参数,先为dat先登陆账户信息
                        String type = "0";
                        // Roles 1 and 2 go to VendermainAct with the raw dat JSON and the user
                        // name, and type "1". Every other role goes to HomeActivi with an empty
                        // bundle and type "0".
                        if (dat.optInt("role") == 1 || dat.optInt("role") == 2) {
                            nextClass = VendermainAct.class;
                            bundle.putString("dat", json.optString("dat").toString());
                            bundle.putString("uname", username.toString().trim());
                            type = "1";
                        }
                        saveAccountMsg(type, dat);
                        Intent intent = new Intent(context, nextClass);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Finishing removes the registration screen, so pressing back does not
                        // return to it.
                        finish();
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, json));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs for every message, matched or not, so the progress dialog is closed whenever
            // any response arrives.
            Utils.dimissDialogSilently(dialog);
        }
    };

    /****************
     * 系统登录
     **************/
    private String systemlogin_url = "";

    /**
     * Uses the same signing scheme as registration, but over the plain password hash and only the
     * action, user and company key. The response reaches handler under the hash of
     * systemlogin_url.
     */
    private void ToLogin(String name, String pass) {
        Utils.showDialogSilently(dialog);
        try {
            String pwd = Misc.sha1StrLowerCase(pass.getBytes());
            String salt = "" + System.currentTimeMillis();
            String content = Misc.printf2Str("&action=auth&usr=%s&company-key=%s", URLEncoder.encode(name, "UTF-8"), "YOUR_COMPANY_KEY");
            systemlogin_url = Misc.printf2Str("http://android.service.example/public/?sign=%s&salt=%s%s", Misc.sha1StrLowerCase((salt + pwd + content).getBytes()), salt, content);
            NetWorkUtil.getInstance()
                    .startMultiHttpRequestNoCheckToken(context,
                            handler, systemlogin_url, true, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录用户账户信息
     */
    private void saveAccountMsg(String type, JSONObject data) {
        // Keys depend on role. Roles 1 and 2 write venderrol, venderToken, vensecret and dat, and
        // remove role. Others write role, token, secret and vendat, and remove venderToken.
        if (TextUtils.isEmpty(type) || data == null)
            return;
        String role = "role";
        String token = "token";
        String secret = "secret";
        String dat = "vendat";
        int roler = data.optInt("role");
        if (roler == 1 || roler == 2) {//经销商
            role = "venderrol";
            token = "venderToken";
            secret = "vensecret";
            dat = "dat";
            SharedPreferencesUtils.removeData(context, "role");
        } else {
            SharedPreferencesUtils.removeData(context, "venderToken");//清除经销商的token
        }
        SharedPreferencesUtils.setData(context, "type", type);//记录账号类型
        // Stores the role number itself under the key chosen above.
        SharedPreferencesUtils.setsum(context, role, roler);//记录返回参考信息
        SharedPreferencesUtils.setData(context, token, data.optString("token"));
        SharedPreferencesUtils.setData(context, secret, data.optString("secret"));
        SharedPreferencesUtils.setData(context, dat, data.toString());
    }
}
