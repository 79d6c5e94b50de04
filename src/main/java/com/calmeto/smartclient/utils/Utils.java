package com.calmeto.smartclient.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.BarChartDataBean;
import com.calmeto.smartclient.bean.CaijiqiBean;
import com.calmeto.smartclient.bean.DeviceBean;
import com.calmeto.smartclient.bean.EnergyStorageBean;
import com.calmeto.smartclient.bean.Jianceyibean;
import com.calmeto.smartclient.bean.Kv;
import com.calmeto.smartclient.bean.NibainqiBean;
import com.calmeto.smartclient.bean.Nibainqiinfo;
import com.calmeto.smartclient.bean.Venderplant;
import com.calmeto.smartclient.constant.ConstantData;
import com.calmeto.smartclient.custom.CustomToast;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: signed server URLs, error texts and dialogs.
 */
public final class Utils {
    private static final String BASE = "http://android.monitor.example/public/";

    private Utils() {
    }

    /** action ("&action=...", already URL-encoded) signed with the owner session (or the owner a vendor browses). */
    public static String ownervenderfomaturl(Context context, String action) {
        return signed(context, "token", "secret", action);
    }

    /** action signed with the vendor or dealer session. */
    public static String venderfomaturl(Context context, String action) {
        return signed(context, "venderToken", "vensecret", action);
    }

    public static String venderownerfomaturl(Context context, String action) {
        return venderfomaturl(context, action);
    }

    public static String urlfomaturl(Context context, String action) {
        return venderfomaturl(context, action);
    }

    public static String ownervenderfomaturlFileUpload(Context context, String action) {
        return ownervenderfomaturl(context, action);
    }

    public static String ownervenderFileUpload(Context context, String action) {
        return venderfomaturl(context, action);
    }

    /** sign = sha1(salt + secret + token + action), with a new salt each call. */
    private static String signed(Context context, String tokenKey, String secretKey, String action) {
        String token = SharedPreferencesUtils.getData(context, tokenKey);
        String secret = SharedPreferencesUtils.getData(context, secretKey);
        String salt = "" + System.currentTimeMillis();
        return BASE + "?sign=" + Misc.sha1StrLowerCase((salt + secret + token + action).getBytes())
                + "&salt=" + salt + "&token=" + token + action;
    }

    /** The text to show for a failed reply {"err", "desc"}. */
    public static String getErrMsg(Context context, JSONObject reply) {
        return getErrMsg(context, reply == null ? -1 : reply.optInt("err", -1), reply == null ? "" : reply.optString("desc"));
    }

    public static String getErrMsg(Context context, int err, String desc) {
        int res;
        switch (err) {
            case 12:
                res = R.string.account_no_permission;
                break;
            case 13:
                res = R.string.err_invalid_token;
                break;
            case 16:
                res = R.string.err_password;
                break;
            case 260:
            case 261:
                res = R.string.no_data;
                break;
            case 262:
                res = R.string.no_device;
                break;
            case 519:
                res = R.string.err_usr_existed;
                break;
            case 520:
                res = R.string.err_pn_registered;
                break;
            default:
                res = R.string.defailt;
        }
        return context.getString(res);
    }

    /** Shows the dialog unless it is null or already showing; a finishing screen is no error. */
    public static void showDialogSilently(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) dialog.show();
        } catch (RuntimeException e) {
            L.e("Utils", "showDialogSilently: " + e);
        }
    }

    public static void dimissDialogSilently(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (RuntimeException e) {
            L.e("Utils", "dimissDialogSilently: " + e);
        }
    }

    /** Device families by the high byte of the device code. */
    public static boolean isInverter(int devcode) {
        return devcode >> 8 == 0x2;
    }

    public static boolean isEnvMonitor(int devcode) {
        return devcode >> 8 == 0x3;
    }

    public static boolean isSupplyMeter(int devcode) {
        return devcode >> 8 == 0x4;
    }

    public static boolean isCombinerBox(int devcode) {
        return devcode >> 8 == 0x5;
    }

    public static boolean isEnergyStorage(int devcode) {
        return devcode >> 8 == 0x9;
    }

    public static boolean isfanggudao(int devcode) {
        return devcode >> 8 == 0xa;
    }

    public static boolean isSmallInverter(int devcode) {
        return devcode >> 8 == 0xb;
    }

    public static boolean isCharger(int devcode) {
        return devcode >> 8 == 0xc;
    }

    public static boolean isshuibeng(int devcode) {
        return devcode >> 8 == 0xe;
    }

    /** True when the account may change things: not a viewer and not the demo account. */
    public static boolean checkAccountNoPermission(Context context) {
        return SharedPreferencesUtils.getsum(context, "role") != UserUtils.USER_TYPE_VIEWER
                && !Boolean.parseBoolean(SharedPreferencesUtils.get(context, "isDemoPlant"));
    }
    /** Folder for the app's picture files, ending in "/". */
    public static String savePath = Environment.getExternalStorageDirectory().getPath() + "/SmartClient/";

    public static String DateFormat(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** The text of an asset file, "" when it can't be read. */
    public static String getJson(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            L.e("Utils", "getJson " + assetName + ": " + e);
            return "";
        }
    }

    public static void showToast(Context context, int resId) {
        CustomToast.shortToast(context, resId);
    }

    public static int pn2CollectorPic(String pn, boolean big) {
        return R.drawable.caijiqi_abc;
    }

    public static boolean isZh(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static String getLanguage(Context context) {
        return isZh(context) ? "zh_CN" : "en_US";
    }

    /** value re-formatted from one pattern to another; value itself when it doesn't parse. */
    public static String getFormatDate(String value, String from, String to) {
        try {
            return DateFormat(to, new SimpleDateFormat(from, Locale.getDefault()).parse(value));
        } catch (ParseException | RuntimeException e) {
            return value;
        }
    }

    /** Whether a "yyyy-MM-dd" or "yyyy/MM/dd" date is today. */
    public static boolean isToday(String date) {
        return isToday(date, 0);
    }

    /** A number rounded to two decimals; anything else unchanged. */
    public static String decimalDeal(String value) {
        try {
            return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return value;
        }
    }

    /** {value, unit} of a kW (type 0) or kWh (type 1) amount, in steps of 1000 up to G. */
    public static String[] unitConversion(String value, int type) {
        String[] units = type == 0 ? new String[]{"kW", "MW", "GW"} : new String[]{"kWh", "MWh", "GWh"};
        try {
            BigDecimal v = new BigDecimal(value.trim());
            int k = 0;
            for (; k < 2 && v.abs().compareTo(BigDecimal.valueOf(1000)) >= 0; k++) v = v.divide(BigDecimal.valueOf(1000));
            return new String[]{v.setScale(2, RoundingMode.HALF_UP).toPlainString(), units[k]};
        } catch (RuntimeException e) {
            return new String[]{value == null ? "" : value, units[0]};
        }
    }

    public static String unitConversionToStr(String value, int type) {
        String[] r = unitConversion(value, type);
        return r[0] + " " + r[1];
    }

    public static String unitConversionToStrDay(String value, int type) {
        return unitConversionToStr(value, type);
    }

    /** Opens cls; from a context that is no activity (the application's) it opens in a new task. */
    public static void startActivity(Context context, Class<?> cls) {
        start(context, new Intent(context, cls));
    }

    /** Starts intent; from a context that is no activity it opens in a new task. */
    static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /** Digits with an optional decimal part, e.g. "5" or "5.5". */
    public static boolean isNumeric(String s) {
        return s != null && s.matches("[0-9]+(\\.[0-9]+)?");
    }

    /** Whether the UI language is Chinese. */
    public static boolean checkLanguage() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static boolean checkLanguageZh() {
        return checkLanguage();
    }

    /** A capacity in the unit W, kW, MW or GW, in kW (the server's unit). */
    public static String dealPowerUnit(String value, String unit) {
        int shift = Arrays.asList("W", "kW", "MW", "GW").indexOf(unit) * 3 - 3;
        return new BigDecimal(value).scaleByPowerOfTen(shift).stripTrailingZeros().toPlainString();
    }

    public static void showDialog(Dialog dialog) {
        dialog.show();
    }

    public static void dimissDialog(Dialog dialog) {
        if (dialog != null) dialog.dismiss();
    }

    public static int dp2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Sizes the list to the sum of its rows' heights, at most maxHeight pixels. */
    public static void setListViewHeightBasedOnChildren(ListView list, int maxHeight) {
        ListAdapter adapter = list.getAdapter();
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight() + list.getDividerHeight();
        }
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = Math.min(height, maxHeight);
        list.setLayoutParams(params);
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String getMD5(String text) {
        try {
            return Misc.byte2HexStr(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))).toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** True while a vendor browses an owner's account as that owner. */
    public static boolean isChildLogin = false;
    public static String USER_NAME_TEMP = "";

    /** The app's version name (type 1), else its name. */
    public static String getAppMsg(Context context, int type) {
        return type == 1 ? AppUtil.getVersionName(context) : DeviceUtils.getAppName(context);
    }

    /** Whether the published version is newer, comparing the dotted numbers in turn (a missing one is 0). */
    public static boolean needUpdate(String[] current, String[] published) {
        for (int k = 0; k < Math.max(current.length, published.length); k++) {
            int c = k < current.length ? Integer.parseInt(current[k].trim()) : 0;
            int p = k < published.length ? Integer.parseInt(published[k].trim()) : 0;
            if (c != p) return p > c;
        }
        return false;
    }

    /** A newer test build: the published version has a fourth, build number. */
    public static boolean needUpdateTest(String[] current, String[] published) {
        return published.length > 3 && needUpdate(current, published);
    }

    /** Whether a patch can bring the update: a newer version of the same major and minor number. */
    public static boolean patchUpdate(String[] current, String[] published) {
        return current.length > 1 && published.length > 1 && current[0].trim().equals(published[0].trim())
                && current[1].trim().equals(published[1].trim()) && needUpdate(current, published);
    }

    /** venderfomaturl's URL: what the flag of its one caller (MonthAlarmAct's chart request) selects can't be seen. */
    public static String venderfomaturl(Context context, String action, boolean flag) {
        return venderfomaturl(context, action);
    }

    /** "yyyy-MM-dd 00:00:00" of the first day of the month 'months' after cal's; cal is not changed. */
    public static String firstDayOfMonth(Calendar cal, int months) {
        Calendar c = (Calendar) cal.clone();
        c.add(Calendar.MONTH, months);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return DateFormat("yyyy-MM-dd 00:00:00", c.getTime());
    }

    /** "yyyy-MM-dd 23:59:59" of the last day of the month 'months' after cal's; cal is not changed. */
    public static String lastDayOfMonth(Calendar cal, int months) {
        Calendar c = (Calendar) cal.clone();
        c.add(Calendar.MONTH, months);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return DateFormat("yyyy-MM-dd 23:59:59", c.getTime());
    }

    /** Whether s is a JSON object. */
    public static boolean isJsonStr(String s) {
        try {
            new JSONObject(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The reply as a JSON object, an empty one when it is none. */
    public static JSONObject toJsonObject(Object reply) {
        try {
            return new JSONObject(reply.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Opens the WeChat mini program originalId (its page path when not null) in its release build. */
    public static void startWxProgram(Context context, String originalId, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originalId;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID").sendReq(req);
    }

    /** Device lists a detail screen may page through, filled by the plant's device tab before it opens one. */
    public static List<NibainqiBean> nibainqidata = new ArrayList<>();
    public static List<NibainqiBean> smallInteverData = new ArrayList<>();
    public static List<Nibainqiinfo> alldevice = new ArrayList<>();
    public static List<CaijiqiBean> caijiqi = new ArrayList<>();
    public static List<DeviceBean> dianbiao = new ArrayList<>();
    public static List<DeviceBean> huiliuxiang = new ArrayList<>();
    public static List<DeviceBean> fanggudao = new ArrayList<>();
    public static List<EnergyStorageBean> energyStorageList = new ArrayList<>();
    public static List<Jianceyibean> jianceyi = new ArrayList<>();

    public static boolean isCollect(int devcode) {
        return devcode >> 8 == 0x1;
    }

    public static boolean isCh(Context context) {
        return isZh(context);
    }

    /** Whether a is at least b. */
    public static boolean compileDouble(double a, double b) {
        return a >= b;
    }

    /** The symbol of a currency code; a symbol or an unknown code stays as it is. */
    public static String getmoney(String currency) {
        switch (currency == null ? "" : currency.trim().toUpperCase(Locale.ROOT)) {
            case "CNY":
            case "RMB":
            case "\uFFE5":
                return "\u00A5";
            case "USD":
                return "$";
            case "EUR":
                return "\u20AC";
            case "GBP":
                return "\u00A3";
            default:
                return currency == null ? "" : currency.trim();
        }
    }

    /** The label followed by the saved currency's symbol in brackets. */
    public static String getMoneySymbol(Context context, int labelRes) {
        return context.getString(labelRes) + "(" + getmoney(SharedPreferencesUtils.get(context, "CURRENCY")) + ")";
    }

    /** The income picture of a currency (code or symbol), the same for the day (kind 0) and the total (kind 1). */
    public static int getMoneySymbolPic(String currency, int kind) {
        switch (getmoney(currency)) {
            case "$":
                return R.drawable.income_dollar;
            case "\u20AC":
                return R.drawable.income_euro;
            case "\u00A3":
                return R.drawable.income_pound;
            default:
                return R.drawable.income_yuan;
        }
    }

    /** The selected-button background of the saved skin (default, orangered, green, tibetanblue). */
    public static int getSkinData(Context context) {
        String skin = SharedPreferencesUtils.getData(context, "skinData");
        if (skin.isEmpty()) skin = SharedPreferencesUtils.getData(context, "venderSkinData");
        return ConstantData.skinResource[skin.isEmpty() ? 0 : Integer.parseInt(skin)];
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) bitmap.recycle();
        return out.toByteArray();
    }

    public static String[] unitConversionDay(String value, int type) {
        return unitConversion(value, type);
    }

    /** The kWh values in the unit their largest one reads best in, with that unit; nothing for no values. */
    public static List<BarChartDataBean> unitConversionFromList(List<Kv> list) {
        List<BarChartDataBean> r = new ArrayList<>();
        if (list.isEmpty()) return r;
        double max = 0;
        for (Kv kv : list) max = Math.max(max, Math.abs(Double.parseDouble(kv.getVal())));
        String[] unit = unitConversion("" + max, 1);
        int shift = Arrays.asList("kWh", "MWh", "GWh").indexOf(unit[1]) * -3;
        List<Kv> scaled = new ArrayList<>();
        for (Kv kv : list) {
            Kv s = new Kv();
            s.setKey(kv.getKey());
            s.setVal(new BigDecimal(kv.getVal()).scaleByPowerOfTen(shift).setScale(2, RoundingMode.HALF_UP).toPlainString());
            scaled.add(s);
        }
        r.add(new BarChartDataBean(scaled, unit[1]));
        return r;
    }

    /** Whether date names the current day (type 0), month (1) or year (2), in "-" or "/" form. */
    public static boolean isToday(String date, int type) {
        return date != null && date.replace('/', '-').equals(DateFormat(new String[]{"yyyy-MM-dd", "yyyy-MM", "yyyy", ""}[type], new Date()));
    }

    public static String formatDate(String from, String to, String value) throws ParseException {
        return DateFormat(to, new SimpleDateFormat(from, Locale.getDefault()).parse(value));
    }

    /** "yyyy-MM-dd 00:00:00" of the Monday of the calendar's week. */
    public static String firstDayOfWeek(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.add(Calendar.DAY_OF_MONTH, -((d.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return DateFormat("yyyy-MM-dd 00:00:00", d.getTime());
    }

    /** "yyyy-MM-dd 23:59:59" of the Sunday of the calendar's week. */
    public static String lastDayOfWeek(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.add(Calendar.DAY_OF_MONTH, 6 - (d.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        return DateFormat("yyyy-MM-dd 23:59:59", d.getTime());
    }

    public static String firstDayOfMonth(Calendar c) {
        return DateFormat("yyyy-MM-01 00:00:00", c.getTime());
    }

    public static String lastDayOfMonth(Calendar c) {
        return lastDayOfMonth(c, 0);
    }

    public static String firstDayOfYear(Calendar c) {
        return DateFormat("yyyy-01-01 00:00:00", c.getTime());
    }

    public static String lastDayOfYear(Calendar c) {
        return DateFormat("yyyy-12-31 23:59:59", c.getTime());
    }

    /** Navigation to the point in the AMap app, else on its web page. */
    public static void startNavigation(Context context, double lat, double lon) {
        startView(context, "androidamap://navi?sourceApplication=" + Uri.encode(context.getString(R.string.app_name)) + "&lat=" + lat + "&lon=" + lon + "&dev=0",
                "https://uri.amap.com/navigation?to=" + lon + "," + lat);
    }

    /** Navigation to the point in Google Maps, else on its web page. */
    public static void startNavigationToGoogle(Context context, double lat, double lon) {
        startView(context, "google.navigation:q=" + lat + "," + lon, "https://www.google.com/maps/dir/?api=1&destination=" + lat + "," + lon);
    }

    private static void startView(Context context, String app, String web) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app));
        if (intent.resolveActivity(context.getPackageManager()) == null) intent.setData(Uri.parse(web));
        start(context, intent);
    }

    /** The plants of the owner's home, as its map loaded them. */
    public static List<Venderplant> plantdatas = new ArrayList<>();
    /** The vendor's or dealer's codes, comma-terminated ("a,b,"). */
    public static String vcode = "";
    private static long lastClick = Long.MIN_VALUE;

    /** Whether this tap comes within a second of the previous one (a double tap acts once). */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now < lastClick + 1000;
        lastClick = now;
        return fast;
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(dp, context);
    }

    /** A collector serial number: 14 letters and digits. */
    public static boolean checkPnFormat(String pn) {
        return pn != null && pn.matches("[0-9A-Za-z]{14}");
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        start(context, new Intent(context, cls).putExtras(bundle));
    }
}
