/*
 * Hosts the vendor main screen: a bottom RadioGroup switches among five fragments that share one
 * container, each created once and afterwards hidden or shown. onCreate registers skin handling,
 * rebinds any fragments the FragmentManager restored by tag, and builds the tabs. It also queries
 * account info, whose reply fills Utils.vcode, and, unless DataUtils.isClosed is set, requests a
 * guide message that GuideMsgCallback turns into a dialog. The selected tab index drives refreshes
 * on resume and restart, and showFragmentTag is saved so the same tab is reselected after
 * recreation. Back either finishes to a parent account or needs two presses within two seconds to
 * exit the app.
 */
package com.calmeto.smartclient.vender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.activitys.AddcollectAct;
import com.calmeto.smartclient.constant.ConstantData;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.custom.GuideDialog;
import com.calmeto.smartclient.fragment.Venderadminfag;
import com.calmeto.smartclient.fragment.Venderalarmfag;
import com.calmeto.smartclient.fragment.Venderdevicefag;
import com.calmeto.smartclient.fragment.Vendermianfag;
import com.calmeto.smartclient.fragment.Venderplantfag;
import com.calmeto.smartclient.thirdsdk.broadcastreceiver.SkinChangeReceiver;
import com.calmeto.smartclient.thirdsdk.push.AppManager;
import com.calmeto.smartclient.utils.DataUtils;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.LifeCycleUtils;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.SkinManage;
import com.calmeto.smartclient.utils.Utils;
import com.zhy.changeskin.SkinManager;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendermainAct extends FragmentActivity {
    private FragmentManager fragmentManager;
    private RadioGroup radioGroup;
    private RadioButton radio2;
    private Venderdevicefag devicefag;
    private Vendermianfag mianfag;
    private Venderadminfag adminfag;
    private Venderplantfag plantfag;
    private FragmentTransaction transaction;
    private Venderalarmfag alarmfag;
    /**
     * Tab currently shown; onResume and onRestart read it to decide whether the admin tab needs
     * refreshing.
     */
    private int index = 0;
    private String userName = null;
    Context context;
    /**
     * Guide-message endpoint; onCreate appends a client_language parameter before sending it.
     */
    String guideUrl = "http://cps.example/cps/?action=getTask&client=2&client_content=1";
    /**
     * These fields are shared with GuideMsgCallback, which fills them from the guide reply.
     */
    String linkUrl = "";
    String keyValue;
    /**
     * Holds only the type-2 text dialog; the image dialogs live in locals inside the callback.
     */
    GuideDialog dialog = null;
    String imgUrl = "";
    boolean isShowJumpBtn = false;
    private String SHOW_FRAGMENT_TAG = "showFragmnetTag";
    /**
     * Mirrors the last tab picked through the RadioGroup and starts at 2, the home tab; it is the
     * value onSaveInstanceState stores.
     */
    private int showFragmentTag = 2;
    private SkinChangeReceiver skinReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vender_main);
        initSkinAction();
        AppManager.getInstance();
        AppManager.addActivity(this);
        fragmentManager = getSupportFragmentManager();
        context = this;
        // After recreation the FragmentManager has already re-added the fragments under their
        // class-name tags; finding them here keeps setDefaultTab from adding duplicates.
        if (savedInstanceState != null) {
            adminfag = (Venderadminfag) fragmentManager.findFragmentByTag(Venderadminfag.class.getName());
            plantfag = (Venderplantfag) fragmentManager.findFragmentByTag(Venderplantfag.class.getName());
            devicefag = (Venderdevicefag) fragmentManager.findFragmentByTag(Venderdevicefag.class.getName());
            mianfag = (Vendermianfag) fragmentManager.findFragmentByTag(Vendermianfag.class.getName());
            alarmfag = (Venderalarmfag) fragmentManager.findFragmentByTag(Venderalarmfag.class.getName());
        }
        initView();
        new SkinManage(this);
        getLocalClassName();
        //请求引导消息
        if (!DataUtils.isClosed) {
            // The language code maps to a number: "zh" gives 1, "pt" gives 3 and anything else
            // gives 2, so a device set to Portuguese appends &client_language=3.
            String lanstr = Locale.getDefault().getLanguage();
            int lan = 2;
            if (lanstr.equals("pt")) {
                lan = 3;
            } else if (lanstr.equals("zh")) {
                lan = 1;
            }
            guideUrl += "&client_language=" + lan;
            // The reply goes to guideHandler and from there to GuideMsgCallback.
            NetWorkUtil.getInstance().startMultiHttpRequestNoCheckToken(context, guideHandler, guideUrl, false, "");
        }
    }

    /**
     * Registers this activity with the skin manager, applies "green" and listens for the
     * com.calmeto.skinChange broadcast; onDestroy undoes both registrations.
     */
    private void initSkinAction() {
        SkinManager.getInstance().register(this);
        SkinManager.getInstance().changeSkin("green");
        IntentFilter intentFilter = new IntentFilter("com.calmeto.skinChange");
        skinReceiver = new SkinChangeReceiver(this);
        registerReceiver(skinReceiver, intentFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SHOW_FRAGMENT_TAG, showFragmentTag);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            if (savedInstanceState != null) {
                // getInt returns 0 when the key is missing, so a missing value opens tab 0, while
                // a stored -1 is turned into tab 1.
                int tag = savedInstanceState.getInt(SHOW_FRAGMENT_TAG);
                if (tag == -1) {
                    tag = 1;
                }
                setTabSelection(tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        SharedPreferencesUtils.setData(context, "userNameVender", userName);
        queryAccountInfo();
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radio2 = (RadioButton) findViewById(R.id.radio2);
        // radio2 is checked before the listener is attached, so this does not call
        // setTabSelection; setDefaultTab supplies the initial home tab instead.
        radio2.setChecked(true);
        setDefaultTab();
        // Radio ids map to fragment indices out of visual order: radio1 to 0 (plantfag), radio2 to
        // 2 (mianfag), radio3 to 1 (adminfag), radio4 to 3 (devicefag) and radio5 to 4 (alarmfag).
        radioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id.radio1:
                    showFragmentTag = 0;
                    setTabSelection(0);
                    break;
                case R.id.radio2:
                    showFragmentTag = 2;
                    setTabSelection(2);
                    break;
                case R.id.radio3:
                    showFragmentTag = 1;
                    setTabSelection(1);
                    break;
                case R.id.radio4:
                    showFragmentTag = 3;
                    setTabSelection(3);
                    break;
                case R.id.radio5:
                    showFragmentTag = 4;
                    setTabSelection(4);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Adds each missing fragment under its class-name tag, hides all that exist, and then adds the
     * home fragment last so it is the one left visible; each add is followed by a skin injection
     * on the decor view. A restored mianfag is hidden here too, and onRestoreInstanceState then
     * shows the saved tab.
     */
    private void setDefaultTab() {
        transaction = fragmentManager.beginTransaction();
        if (adminfag == null) {
            adminfag = new Venderadminfag();
            transaction.add(R.id.content, adminfag, Venderadminfag.class.getName());
            SkinManager.getInstance().injectSkin(this.getWindow().getDecorView());
        }
        if (devicefag == null) {
            devicefag = new Venderdevicefag();
            transaction.add(R.id.content, devicefag, Venderdevicefag.class.getName());
            SkinManager.getInstance().injectSkin(this.getWindow().getDecorView());
        }
        if (alarmfag == null) {
            alarmfag = new Venderalarmfag();
            transaction.add(R.id.content, alarmfag, Venderalarmfag.class.getName());
            SkinManager.getInstance().injectSkin(this.getWindow().getDecorView());
        }
        if (plantfag == null) {
            plantfag = new Venderplantfag();
            transaction.add(R.id.content, plantfag, Venderplantfag.class.getName());
            SkinManager.getInstance().injectSkin(this.getWindow().getDecorView());
        }
        hideFragments(transaction);
        if (mianfag == null) {
            mianfag = new Vendermianfag();
            transaction.add(R.id.content, mianfag, Vendermianfag.class.getName());
            SkinManager.getInstance().injectSkin(this.getWindow().getDecorView());
        }
        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the cost of that change being lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Checking a radio id fires the change listener, so callers get the same fragment switch as a
     * tap.
     */
    public void switchTab(int id) {
        radioGroup.check(id);
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index
     *         每个tab页对应的下标。0表示电站，1表示管理，2表示首页，3表示设备，4表示告警
     */
    private void setTabSelection(int index) {
        // Every existing fragment is hidden first; the target is then added if missing, or
        // refreshed through dataInit and shown. An index outside 0 to 4 leaves every fragment
        // hidden.
        this.index = index;
        transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (plantfag == null) {
                    plantfag = new Venderplantfag();
                    transaction.add(R.id.content, plantfag, Venderplantfag.class.getName());
                } else {
                    plantfag.dataInit();
                    transaction.show(plantfag);
                }
                break;
            case 1:
                if (adminfag == null) {
                    // 如果管理Fragment为空，则创建一个并添加到界面上
                    adminfag = new Venderadminfag();
                    transaction.add(R.id.content, adminfag, Venderadminfag.class.getName());
                } else {
                    // 如果管理Fragment不为空，则刷新数据并显示出来
                    adminfag.dataInit();
                    transaction.show(adminfag);

                }
                break;
            case 2:
                if (mianfag == null) {
                    // 如果首页Fragment为空，则创建一个并添加到界面上
                    mianfag = new Vendermianfag();
                    // Only the home fragment gets dataInit before its first add; the others are
                    // added without it.
                    mianfag.dataInit();
                    transaction.add(R.id.content, mianfag, Vendermianfag.class.getName());
                } else {
                    // 如果首页Fragment不为空，则刷新数据并显示出来
                    mianfag.dataInit();
                    transaction.show(mianfag);
                }
                break;
            case 3:
                if (devicefag == null) {
                    // 如果设备Fragment为空，则创建一个并添加到界面上
                    devicefag = new Venderdevicefag();
                    transaction.add(R.id.content, devicefag, Venderdevicefag.class.getName());
                } else {
                    // 如果设备Fragment不为空，则刷新数据并显示出来
                    devicefag.dataInit();
                    transaction.show(devicefag);
                }
                break;
            case 4:
                if (alarmfag == null) {
                    alarmfag = new Venderalarmfag();
                    transaction.add(R.id.content, alarmfag, Venderalarmfag.class.getName());
                } else {
                    // 如果告警Fragment不为空，则刷新数据并显示出来
                    alarmfag.dataInit();
                    transaction.show(alarmfag);
                }
                break;
            default:
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * The null checks let this run before all fragments exist, as in setDefaultTab.
     */
    private void hideFragments(FragmentTransaction transaction) {
        // 隐藏所有已存在的Fragment
        if (plantfag != null) {
            transaction.hide(plantfag);
        }
        if (adminfag != null) {
            transaction.hide(adminfag);
        }
        if (mianfag != null) {
            transaction.hide(mianfag);
        }
        if (devicefag != null) {
            transaction.hide(devicefag);
        }
        if (alarmfag != null) {
            transaction.hide(alarmfag);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 1003 returns a string in the "code" extra; it is trimmed and forwarded
                // to AddcollectAct together with fixed id and dislist values.
                case 1003:
                    String result = data.getStringExtra("code");
                    if (!TextUtils.isEmpty(result)) {
                        result = result.trim();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("code", result);
                    bundle.putString("id", "qid");
                    bundle.putString("dislist", "dislist");
                    Utils.startActivity(this, AddcollectAct.class, bundle);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shared cancel handler for the guide dialogs; setting DataUtils.isClosed makes later
     * creations of this activity skip the guide request.
     */
    public View.OnClickListener onClickListener = view -> {
        DataUtils.isClosed = true;
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SkinManager.getInstance().unregister(this);
        // Pairs with the registrations made in initSkinAction.
        unregisterReceiver(skinReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.e("测试  崩溃-----------oncreate");
        // Only the admin tab is refreshed here, driven by flags that other screens leave in
        // SharedPreferences: "moveGroupTag" triggers queryAccountGroup, and a "userNotExistTag" of
        // "user" or "vender" reloads the unclassified owners or distributors; each flag is cleared
        // after use so it applies once.
        switch (index) {
            //管理页切回时，依据缓存来刷新页面
            case 1:
                //移动分组
                if (!TextUtils.isEmpty(SharedPreferencesUtils.get(context, "moveGroupTag")) && adminfag != null) {
                    adminfag.queryAccountGroup();
                    SharedPreferencesUtils.setData(context, "moveGroupTag", null);
                }
                //删除用户或者销售商，对应课件签移出
                String userNotExistTag = SharedPreferencesUtils.get(context, "userNotExistTag");
                if (!TextUtils.isEmpty(userNotExistTag) && adminfag != null) {
                    // REFERSH_FAILUE_TAG is true only while the reload call runs and is reset to
                    // false right after it.
                    ConstantData.REFERSH_FAILUE_TAG = true;
                    if ("user".equals(userNotExistTag)) {
                        adminfag.queryUnclassfiedOwners(0);
                    } else if ("vender".equals(userNotExistTag)) {
                        adminfag.queryUnclassfiedDists(0);
                    }
                    ConstantData.REFERSH_FAILUE_TAG = false;
                    SharedPreferencesUtils.setData(context, "userNotExistTag", null);
                }
                break;
        }
    }

    //引导消息handler
    private Handler guideHandler = new Handler(new GuideMsgCallback(VendermainAct.this));

    /**
     * The formatted URL is kept in queryAccountInfourl because handler matches the reply by that
     * string's hashCode.
     */
    private void queryAccountInfo() {
        String url = Misc.printf2Str("&action=queryAccountInfo", "");
        queryAccountInfourl = Utils.venderfomaturl(context,url);
        String message_queryAccountInfo = "电站数据加载中...";
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, queryAccountInfourl, false, message_queryAccountInfo);
    }

    String queryAccountInfourl  ="";
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies are told apart by msg.what equal to the request URL's hashCode; any other
            // message is ignored.
            if (queryAccountInfourl.hashCode() == msg.what) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    String desc = jsonObject.optString("desc");
                    if (desc.equals("ERR_NONE")) {
                        JSONObject dat = jsonObject.optJSONObject("dat");
                        JSONObject venderObj = null;
                        String vcode = "";
                        // The stored "venderrol" decides which object holds the codes: 1 reads
                        // vendor, 2 reads dist, and any other value returns without touching
                        // Utils.vcode.
                        int tag = SharedPreferencesUtils.getsum(context, "venderrol");
                        switch (tag) {
                            case 1:
                                venderObj = dat.optJSONObject("vendor");
                                break;
                            case 2:
                                venderObj = dat.optJSONObject("dist");
                                break;
                            default:
                                return;
                        }
                        JSONArray vcodeArray = venderObj.optJSONArray("vcode");
                        // Each code is followed by a comma, e.g. ["A1","B2"] gives "A1,B2,", and
                        // an empty array gives an empty string.
                        for (int i = 0; i < vcodeArray.length(); i++) {
                            vcode += vcodeArray.getString(i) + ",";
                        }
                        Utils.vcode = vcode;
                        L.e("dwb", "vcode=" + vcode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };

    @Override
    protected void onRestart() {
        super.onRestart();
        //返回到这个页面时，刷新管理页面
        if (index == 1) {
            setTabSelection(1);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Time of the last back press that only showed the exit toast; starting at 0 makes the first
     * press always show the toast.
     */
    private long firstTimeClick = 0l;

    @Override
    public void onBackPressed() {
        //如果是销售商账号，逆向处理为返回
        if (!TextUtils.isEmpty(SharedPreferencesUtils.get(context, "venderParentToken")) && !TextUtils.isEmpty(SharedPreferencesUtils.get(context, "venderParentSecret"))) {
            LifeCycleUtils.venderPageEndAction(this);
            finish();
            L.e("activity App 返回上一级");
        } else {
            long secondTimeClick = System.currentTimeMillis();
            // Presses at t and t+1500 ms exit through AppManager.AppExit, while a second press at
            // t+2500 ms only restarts the window and shows the toast again.
            if (secondTimeClick - firstTimeClick > 2000L) {
                firstTimeClick = secondTimeClick;
                CustomToast.longToast(context, R.string.app_login_out_tips);
            } else {
                finish();
                AppManager.AppExit();
            }
        }
    }
}
