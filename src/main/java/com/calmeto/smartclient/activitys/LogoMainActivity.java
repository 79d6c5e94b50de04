/*
 * Login screen that signs a username and hashed password into an auth request, sends it through
 * NetWorkUtil and handles the reply in handler. A successful reply stores login state and tokens
 * through saveAccountMsg, then opens the vendor or ordinary home screen by role and finishes.
 * initview prefills the form from SharedPreferences, and a stored remember flag other than "0"
 * fires the login button at once. The demo layout logs in with the fixed vplant account. A
 * broadcast receiver swaps the logo and the forgot-password visibility when the language changes.
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.push.AppManager;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.AppUtil;
import com.calmeto.smartclient.utils.DeviceUtils;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.vender.VendermainAct;
import com.calmeto.wificonfig.Link.service.ModbusTCPService;
import com.calmeto.wificonfig.Link.ui.LinkMainActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.net.URLEncoder;

import org.json.JSONObject;

public class LogoMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Scope and state copied into the WeChat SendAuth request built when the weixin button is
     * tapped.
     */
    private static final String WX_SCOPE = "snsapi_userinfo";
    private static final String WX_STATE = "wechat_sdk_demo_test";

    private TextView appVersionTv;
    private String TAG = "LogoMainActivity";
    private ImageView title;
    private Button loginbtn;
    private Button resinbtn, forgetbtn;
    private Button wifibtn;
    private EditText useredtv, passedtv;
    private ImageButton qqbtn, weixin;

    private Context context;
    /**
     * username holds the last account passed to ToLogin; pass holds the SHA-1 hex of a typed
     * password, or the raw demo word on the demo path.
     */
    private String username = "", pass = "";
    CustomProgressDialog dialog;
    /**
     * Plain trimmed password from the field, kept so the success handler can save it when remember
     * is checked.
     */
    String passwolrd = "";
    private CheckBox check_remember;//记住密码

    private LinearLayout demoPlaytLay;

    LanguageChangeReceiver languageChangeReceiver;
    TextView shilibtn;
    /**
     * URL of the latest login request. Its hashCode is the what value the handler accepts, and it
     * is rebuilt on every ToLogin call.
     */
    private String systemlogin_url = "";
    /**
     * Receives network replies. Only a message whose what equals the current URL hash is parsed,
     * and desc "ERR_NONE" counts as success. Any exception, such as a missing dat object, is
     * printed and swallowed. The progress dialog is dismissed for every message, matched or not.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (msg.what == systemlogin_url.hashCode()) {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    String result = obj.optString("desc");
                    if (result.equals("ERR_NONE")) {

                        SharedPreferencesUtils.setData(context, "username", username);
                        // The plain password is saved only with remember checked; otherwise null
                        // is written for the pass key.
                        SharedPreferencesUtils.setData(context, "pass", check_remember.isChecked() ? passwolrd : null);
                        SharedPreferencesUtils.setData(context, "isLogin", "true");
                        JSONObject objec = obj.optJSONObject("dat");

                        Bundle bundle = new Bundle();
                        // Roles 1 and 2 mean a vendor account: role 2 gives type "1" and
                        // VendermainAct, role 0 gives type "0" and HomeActivi. saveAccountMsg
                        // tests the same two values, so both checks must change together.
                        boolean vender = objec.optInt("role") == 1 || objec.optInt("role") == 2;
                        saveAccountMsg(vender ? "1" : "0", objec);
                        Intent intent = new Intent(context, vender ? VendermainAct.class : HomeActivi.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Finishing removes the login screen from the back stack so Back on the
                        // next screen does not return here.
                        finish();

                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, obj));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Utils.dimissDialogSilently(dialog);
            return false;
        }


    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo_main);
        context = this;
        AppManager.finishOthersActivity(LogoMainActivity.class);
        initview();

    }


    /**
     * Binds views, wires listeners, restores saved credentials and may auto-login. It must run
     * after setContentView, since every view lookup depends on that layout.
     */
    private void initview() {
        DeviceUtils.clearNotification(context);
        findViewById(R.id.xianlay).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_qiuck_login).setVisibility(View.INVISIBLE);

        dialog = new CustomProgressDialog(this, getResources().getString(R.string.wanming), R.drawable.frame);
        IntentFilter intentFilter = new IntentFilter("com.calmeto.smartclient.BroadcastReceiver");

        languageChangeReceiver = new LanguageChangeReceiver();
        // 注册广播接收器
        registerReceiver(languageChangeReceiver, new IntentFilter("com.calmeto.smartclient.languageChange"));

        context = this;
        useredtv = (EditText) findViewById(R.id.useredtv);
        passedtv = (EditText) findViewById(R.id.passedtv);
        //设置密码Tpyeface 为默认类型
        passedtv.setTypeface(Typeface.DEFAULT);
        forgetbtn = (Button) findViewById(R.id.forget_btn);
        loginbtn = (Button) findViewById(R.id.loginbtn);

        shilibtn = (TextView) findViewById(R.id.shilibtn);

        resinbtn = (Button) findViewById(R.id.resinbtn);
        wifibtn = (Button) findViewById(R.id.btn_wifi_config);
        weixin = (ImageButton) findViewById(R.id.weixin);
        qqbtn = (ImageButton) findViewById(R.id.qqbtn);
        title = (ImageView) findViewById(R.id.title);

        demoPlaytLay = (LinearLayout) findViewById(R.id.demo_plant_lay);
        appVersionTv = (TextView) findViewById(R.id.app_version_tv);
        appVersionTv.setText(AppUtil.getVersionName(context));

        // When checkLanguage returns false, the forgot-password button is hidden and the English
        // logo is shown; the receiver repeats this on language broadcasts.
        if (!Utils.checkLanguage()) {
            forgetbtn.setVisibility(View.GONE);
            title.setImageResource(R.drawable.eng_log);
        }

        check_remember = (CheckBox) findViewById(R.id.check_remember);

        forgetbtn.setOnClickListener(this);
        loginbtn.setOnClickListener(this);
        demoPlaytLay.setOnClickListener(this);
        weixin.setOnClickListener(this);
        resinbtn.setOnClickListener(this);
        wifibtn.setOnClickListener(this);
        qqbtn.setOnClickListener(this);
        //创建样式对象，true表示单位是sp
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
        AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(15, true);
        //设置hint
        SpannableString ss = new SpannableString(useredtv.getHint());
        useredtv.setHintTextColor(getResources().getColor(R.color.white));
        //设置字体大小
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        useredtv.setHint(new SpannedString(ss));

        //设置hint
        SpannableString ss2 = new SpannableString(passedtv.getHint());
        passedtv.setHintTextColor(getResources().getColor(R.color.white));
        ss2.setSpan(ass2, 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        passedtv.setHint(new SpannedString(ss2));

        // Handles taps on the eye icon at the right end of the password field.
        passedtv.setOnTouchListener(onTouchListener);

        String  sharedUsername =SharedPreferencesUtils.get(context,"username");
        String  sharedPassword= SharedPreferencesUtils.get(context,"pass");

        // The demo account name is never put in the field, so after a demo login the username
        // starts empty.
        if (!TextUtils.isEmpty(sharedUsername)&&!sharedUsername.equals("vplant")) {
            useredtv.setText(sharedUsername);
        }
        if (!TextUtils.isEmpty(sharedPassword)) {
            passedtv.setText(sharedPassword);
        }

        String remember = SharedPreferencesUtils.get(context, "remember");

        L.e("是否记住密码：" + remember);
        // Any stored value other than "0" checks the box and fires the login button, which logs in
        // with the prefilled fields. With empty fields that click only shows the empty-parameter
        // toast.
        if (remember.equals("0")) {
            check_remember.setChecked(false);
        } else {
            check_remember.setChecked(true);
            loginbtn.callOnClick();
        }


        // Attached after the initial setChecked so restoring the box does not write remember back;
        // later toggles persist it at once.
        check_remember.setOnCheckedChangeListener(checkBoxListener);
    }


    @Override
    public void onClick(View view) {
        // Repeat taps are dropped before any branch runs, and the check also applies to the
        // callOnClick auto-login.
        if (Utils.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.btn_wifi_config:
                Utils.startActivity(context, LinkMainActivity.class);
                break;
            case R.id.demo_plant_lay:
                // Demo login marks isDemoPlant and sends the lowercase SHA-1 hex of "vplant" as
                // the password hash, without reading the input fields.
                username = "vplant";
                pass = "vplant";
                String demoPassword = Misc.sha1StrLowerCase("vplant".getBytes());
                SharedPreferencesUtils.setData(context, "isDemoPlant", "true");
                ToLogin(username, demoPassword);
                break;
            case R.id.forget_btn:
                Utils.startActivity(context, ForgetpassAct.class);
                break;
            case R.id.loginbtn:
                username = useredtv.getText().toString().trim();
                passwolrd = passedtv.getText().toString().trim();
                // Both fields must be non-empty after trimming. A username of exactly "vplant"
                // typed by hand is also flagged as the demo account.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(passwolrd)) {

                    String isDemo = "false";
                    if (username.equals("vplant")) {
                        isDemo = "true";
                    }

                    SharedPreferencesUtils.setData(context, "isDemoPlant", isDemo);
                    // Only the SHA-1 hex of the password goes to ToLogin; the plain value stays in
                    // passwolrd for the remember option.
                    pass = Misc.sha1StrLowerCase(passwolrd.getBytes());
                    ToLogin(username, pass);
                } else {
                    CustomToast.longToast(context, R.string.loin_param_empty);
                }

                break;
            case R.id.qqbtn:
                qqbtn.setEnabled(false);
                break;

            case R.id.resinbtn:
                Utils.startActivity(context, ResignAct.class);
                break;
            case R.id.weixin:
                weixin.setEnabled(false);

                final SendAuth.Req req = new SendAuth.Req();
                req.scope = WX_SCOPE;
                req.state = WX_STATE;
                break;
        }

    }


    /**
     * 点击登陆
     */
    private void ToLogin(String username, String password) {

        // The remember flag is written here too, so the current checkbox state is stored on every
        // login attempt before the request goes out.
        if (check_remember.isChecked()) {
            SharedPreferencesUtils.setData(context, "remember", "1");
        } else {
            SharedPreferencesUtils.setData(context, "remember", "0");
        }

        try {
            // The millisecond timestamp acts as a per-request salt and changes systemlogin_url
            // each time, which also changes the hash the handler waits for.
            String salt = "" + System.currentTimeMillis();
            // The username is URL-encoded as UTF-8, so "a b@c" becomes "a+b%40c" in the usr
            // parameter.
            String content = Misc.printf2Str("&action=auth&usr=%s&company-key=%s",
                    URLEncoder.encode(username, "UTF-8"), "COMPANY_KEY_PLACEHOLDER");

            // The signature is the lowercase SHA-1 hex of salt, then password hash, then query
            // content, joined in that order. Salt and content travel in the URL; the password hash
            // does not.
            String sign = Misc.sha1StrLowerCase((salt + password + content).getBytes());
            systemlogin_url = Misc.printf2Str("http://android.monitor.example/public/?sign=%s&salt=%s%s",
                    sign, salt, content);

            Utils.showDialogSilently(dialog);
            // The reply arrives in handler. An encoding failure is thrown before the dialog is
            // shown, so it is only printed and no request is made.
            NetWorkUtil.getInstance().startMultiHttpRequestNoCheckToken(
                    context, handler, systemlogin_url, true, "");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stores a login reply under role-specific keys. Roles 1 and 2 use venderrol, venderToken,
     * vensecret and dat and drop role; other roles use role, token, secret and vendat and drop
     * venderToken. An empty type or null data writes nothing.
     */
    private void saveAccountMsg(String type, JSONObject objec) {
        if (TextUtils.isEmpty(type) || objec == null) {
            return;
        }
        String role = "role";
        String vendTokenKey = "token";
        String secretKey = "secret";
        String vendatKey = "vendat";
        int userrole = objec.optInt("role");
        if (userrole == 1 || userrole == 2) {
            role = "venderrol";
            vendTokenKey = "venderToken";
            secretKey = "vensecret";
            SharedPreferencesUtils.removeData(context, "role");
            vendatKey = "dat";
        } else {
            SharedPreferencesUtils.removeData(context, "venderToken");
        }

        SharedPreferencesUtils.setData(context, "type", type);
        // The role number goes through setsum under the chosen key, while the other values are
        // strings written through setData.
        SharedPreferencesUtils.setsum(context, role, userrole);
        SharedPreferencesUtils.setData(context, vendTokenKey, objec.optString("token"));
        SharedPreferencesUtils.setData(context, secretKey, objec.optString("secret"));
        // The full dat object is kept as JSON text for later reads.
        SharedPreferencesUtils.setData(context, vendatKey, objec.toString());

    }

    /**
     * 设置密码框右侧图标及显示方式
     *
     * @param id
     */
    private void setTextImg(int id, TransformationMethod method) {
        // Bounds come from the drawable's minimum size. The icon goes in the right slot, which
        // onTouch reads back at index 2.
        Drawable drawable = getResources().getDrawable(id);
        // setCompoundDrawables必须同时调用，否则右边图片不能显示
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        passedtv.setCompoundDrawables(null, null, drawable, null);
        passedtv.setTransformationMethod(method);
    }

    /**
     * 密码显示隐藏
     */
    public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Drawable draw = passedtv.getCompoundDrawables()[2];
            //如果右边没有图片，不再处理
            if (draw == null) {
                return false;
            }
            //如果不是抬起事件，不再处理
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            if (event.getX() > passedtv.getWidth()
                    - passedtv.getPaddingRight()
                    - draw.getIntrinsicWidth()) {
                // The stored isPwdShow flag decides the next state: "true" writes "false" and
                // switches to plain text with the visible icon; anything else writes "true" and
                // masks the text with the invisible icon.
                boolean pwdShow = Boolean.parseBoolean(SharedPreferencesUtils.getData(context, "isPwdShow"));
                if (pwdShow) {
                    SharedPreferencesUtils.setData(context, "isPwdShow", "false");
                    setTextImg(R.drawable.link_pwd_visible, HideReturnsTransformationMethod.getInstance());
                } else {
                    SharedPreferencesUtils.setData(context, "isPwdShow", "true");
                    setTextImg(R.drawable.link_pwd_invisible, PasswordTransformationMethod.getInstance());
                }
            }
            return false;
        }
    };

    /**
     * Persists the checkbox as "1" or "0" under remember on every change.
     */
    public CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            //如果被选中，b的值为true，否则为false
            String result = "0";
            if (b) {
                result = "1";
            } else {
                result = "0";

            }
            SharedPreferencesUtils.setData(context, "remember", result);
        }
    };

    /**
     * Reacts to the language broadcast registered in initview. When checkLanguage is true only the
     * logo is reset, and forgetbtn visibility is left as it was.
     */
    class LanguageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.calmeto.smartclient.languageChange")) {
                if (!Utils.checkLanguage()) {
                    forgetbtn.setVisibility(View.GONE);
                    title.setImageResource(R.drawable.eng_log);
                } else {
                    title.setImageResource(R.drawable.title);
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in initview. The Modbus TCP service is also stopped
        // when this screen is destroyed.
        unregisterReceiver(languageChangeReceiver);
        Intent serviceIntent = new Intent(this, ModbusTCPService.class);
        stopService(serviceIntent);

        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // Back exits the app through AppManager instead of the default finish.
        AppManager.AppExit();

    }

    /**
     * 接收QQ回调
     */
    private IUiListener uiListener;


    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Tencent SDK together with uiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
    }
}
