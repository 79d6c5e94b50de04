package com.calmeto.smartclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Tests' access to the stand-in server (stubs/server), run in-process and reached through the JVM
 * proxy setting. Call start() from @BeforeClass and stop() from @AfterClass.
 */
public final class StandIn {
    private static StandInServer server;

    private StandIn() {
    }

    /** A fresh server (seeded from data.json) on a free port; plain HTTP goes to it. */
    public static void start() throws Exception {
        server = new StandInServer();
        int port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static void stop() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("no reply in 10 s");
            Thread.sleep(10);
        }
    }

    /** Sends url with NetWorkUtil and returns the body of the reply message ("" on failure). */
    public static String request(Context context, String url) throws InterruptedException {
        List<String> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), m -> got.add(m.obj.toString()));
        NetWorkUtil.getInstance().startMultiHttpRequestNoCheckToken(context, handler, url, false, "");
        idleUntil(() -> !got.isEmpty());
        return got.get(0);
    }

    /**
     * Logs usr in with a signed auth built as LogoMainActivity.ToLogin builds it and, on success,
     * stores the session as LogoMainActivity.saveAccountMsg does (type "1" for a vendor or dealer, else
     * "0"). Returns the reply.
     */
    public static JSONObject login(Context context, String usr, String password) throws Exception {
        String salt = "" + System.currentTimeMillis();
        String action = Misc.printf2Str("&action=auth&usr=%s&company-key=%s", URLEncoder.encode(usr, "UTF-8"), "COMPANY_KEY_PLACEHOLDER");
        String sign = Misc.sha1StrLowerCase((salt + Misc.sha1StrLowerCase(password.getBytes()) + action).getBytes());
        JSONObject reply = new JSONObject(request(context, Misc.printf2Str("http://android.monitor.example/public/?sign=%s&salt=%s%s", sign, salt, action)));
        JSONObject dat = reply.optJSONObject("dat");
        if ("ERR_NONE".equals(reply.optString("desc")) && dat != null) saveAccountMsg(context, dat.optInt("role") == 1 || dat.optInt("role") == 2 ? "1" : "0", dat);
        return reply;
    }

    private static void saveAccountMsg(Context context, String type, JSONObject objec) {
        if (TextUtils.isEmpty(type) || objec == null) return;
        String role = "role", vendTokenKey = "token", secretKey = "secret", vendatKey = "vendat";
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
        SharedPreferencesUtils.setsum(context, role, userrole);
        SharedPreferencesUtils.setData(context, vendTokenKey, objec.optString("token"));
        SharedPreferencesUtils.setData(context, secretKey, objec.optString("secret"));
        SharedPreferencesUtils.setData(context, vendatKey, objec.toString());
    }
}
