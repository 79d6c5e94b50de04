package com.calmeto.smartclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.calmeto.smartclient.activitys.LogoMainActivity;
import com.calmeto.smartclient.thirdsdk.push.AppManager;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URLEncoder;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests' access to the stand-in server (stubs/server), run in-process and reached through the JVM
 * proxy setting. A test class takes rule() as its @Rule: each test gets the data of data.json, the
 * app's statics as a fresh process has them, and none of its replies arrive in the next test.
 */
public final class StandIn {
    /** The screens a test opened (PlantInformationActTest.open and start add them); stop() closes them. */
    public static final List<ActivityController<?>> opened = new ArrayList<>();
    private static StandInServer server;

    private StandIn() {
    }

    /** start() before each test, ahead of its @Before methods, and stop() after it, behind its @After methods. */
    public static TestRule rule() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                start();
            }

            @Override
            protected void after() {
                try {
                    stop();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
    }

    /** A fresh server (seeded from data.json) on a free port, after a reset(); plain HTTP goes to it. */
    private static void start() throws Exception {
        reset();
        server = new StandInServer();
        int port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Resets the statics that outlive a test: the last tap (each test's clock starts again), the
     * session flags, the activity stack and the event bus, which keep the screens of earlier tests,
     * and FileProvider's roots, which are in the data dir of an earlier test.
     */
    public static void reset() {
        ReflectionHelpers.setStaticField(Utils.class, "lastClick", Long.MIN_VALUE);
        Utils.isChildLogin = false;
        Utils.vcode = "";
        AppManager.removeAllActivity();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Closes the opened screens, then stops once every reply has arrived; no kept connection outlives the server. */
    private static void stop() throws InterruptedException {
        try {
            for (ActivityController<?> c : opened) c.pause().stop().destroy();
            settle();
        } finally {
            opened.clear();
            server.stop();
            for (OkHttpClient client : clients()) client.connectionPool().evictAll();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** The app's HTTP clients: NetWorkUtil's and the okhttputils stand-in's. */
    private static OkHttpClient[] clients() {
        return new OkHttpClient[]{ReflectionHelpers.getField(NetWorkUtil.getInstance(), "client"), ReflectionHelpers.getStaticField(OkHttpUtils.class, "CLIENT")};
    }

    /** Runs the main looper until no request the app sent is under way and every reply is handled. */
    public static void settle() throws InterruptedException {
        idleUntil(() -> {
            for (OkHttpClient client : clients()) if (client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0) return false;
            return shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /**
     * The server's readings of today end at the last 5-minute mark when it is asked: a test that
     * compares readings asked at different times first waits out the last 20 s before a mark.
     */
    public static void clearOfTheNextReading() throws InterruptedException {
        while (LocalTime.now().toSecondOfDay() % 300 >= 280) Thread.sleep(100);
    }

    /** Runs the main looper until actual gives want; fails with both after 10 s. */
    public static <T> void waitFor(T want, Supplier<T> actual) throws InterruptedException {
        try {
            idleUntil(() -> want.equals(actual.get()));
        } catch (AssertionError e) {
            assertEquals(want, actual.get());
        }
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

    /** Sets a device's status on the server (1 is offline), as the device itself would by going off or on line. */
    public static void deviceStatus(String sn, int status) {
        row("devices", "sn", sn).addProperty("status", status);
    }

    /** The rows of a table of the server's store, for a test to change in place. */
    public static List<JsonObject> rows(String table) {
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(server, "store"), "rows", ClassParameter.from(String.class, table));
    }

    /** The row of a table of the server's store whose key holds value, or null. */
    public static JsonObject row(String table, String key, Object value) {
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(server, "store"), "find", ClassParameter.from(String.class, table),
                ClassParameter.from(String.class, key), ClassParameter.from(Object.class, value));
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
     * stores the session with LogoMainActivity.saveAccountMsg (type "1" for a vendor or dealer, else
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

    /** The login screen's own saveAccountMsg, on a screen that is not started. */
    private static void saveAccountMsg(Context context, String type, JSONObject dat) {
        LogoMainActivity screen = Robolectric.buildActivity(LogoMainActivity.class).get();
        ReflectionHelpers.setField(screen, "context", context);
        ReflectionHelpers.callInstanceMethod(screen, "saveAccountMsg", ClassParameter.from(String.class, type), ClassParameter.from(JSONObject.class, dat));
    }
}
