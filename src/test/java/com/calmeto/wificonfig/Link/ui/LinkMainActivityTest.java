/*
 * Robolectric tests for the Wi-Fi link screen. Before each test a local CollectorModbus listens on
 * the port it returns, and the screen is opened by tapping through from the login screen. send
 * fills both fields, clicks send and runs the ModbusTCPService the click started, and
 * stateAfterReply waits for the service's outcome. The tests check what the collector received,
 * the state text and the protocol version recorded in the database.
 */
package com.calmeto.wificonfig.Link.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.utils.DB.DBUtils;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.wificonfig.Link.service.ModbusTCPService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.CollectorModbus;

import static com.calmeto.smartclient.activitys.LogoMainActivityTest.loginScreen;
import static com.calmeto.smartclient.activitys.WelcomeActivityTest.next;
import static com.calmeto.smartclient.activitys.WelcomeActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkMainActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own collector.
     */
    private final CollectorModbus collector = new CollectorModbus();
    private int port;
    private Activity screen;

    @Rule
    public final TestRule server = StandIn.rule();

    @Before
    public void startCollectorAndOpenFromTheLoginScreen() throws Exception {
        // Port 0 lets the system pick a free port; the tests write the returned port into the
        // service setting.
        port = collector.start(0);
        Activity login = loginScreen();
        tap(login, R.id.btn_wifi_config);
        screen = next(login);
        // Services started while the screen opened are cleared, so send sees only the service its
        // own click started.
        shadowOf(screen).clearStartedServices();
    }

    @After
    public void stopCollector() throws Exception {
        collector.stop();
    }

    /** Enters the network, taps send and runs the service the screen starts (null: none started). */
    private Intent send(String ssid, String pwd) {
        ((EditText) screen.findViewById(R.id.link_ssid_edt)).setText(ssid);
        ((EditText) screen.findViewById(R.id.link_pwd_edt)).setText(pwd);
        screen.findViewById(R.id.link_send_btn).performClick();
        Intent start = shadowOf(screen).getNextStartedService();
        // Robolectric only records a started service, so the service is built and given the
        // captured intent here to actually run.
        if (start != null) Robolectric.buildService(ModbusTCPService.class, start).create().startCommand(0, 1);
        return start;
    }

    private String stateAfterReply() throws InterruptedException {
        TextView state = screen.findViewById(R.id.link_state_tv);
        // The wait lasts while the state still shows the sending text, so any reply, success or
        // failure, ends it.
        StandIn.idleUntil(() -> !state.getText().toString().equals(screen.getString(R.string.link_sending)));
        return state.getText().toString();
    }

    @Test
    public void networkGoesToTheCollectorAndItsProtocolIsRecorded() throws Exception {
        SharedPreferencesUtils.setData(screen, ModbusTCPService.SETTING, "127.0.0.1:" + port);
        send("Farm WLAN", "sunshine42");

        assertEquals(screen.getString(R.string.link_send_succ, CollectorModbus.PROTOCOL, CollectorModbus.VERSION), stateAfterReply());
        assertEquals("Farm WLAN", collector.ssid());
        assertEquals("sunshine42", collector.password());
        assertEquals(CollectorModbus.VERSION, DBUtils.queryPro(screen, CollectorModbus.PROTOCOL));
    }

    @Test
    public void badInputIsNotSentAndAnUnreachableCollectorIsReported() throws Exception {
        assertNull(send("", "sunshine42"));
        assertEquals(screen.getString(R.string.link_ssid_tip), ShadowToast.getTextOfLatestToast());
        // A five-character password is refused, but an empty one is sent below.
        assertNull(send("Farm WLAN", "short"));
        assertEquals(screen.getString(R.string.link_pwd_tip), ShadowToast.getTextOfLatestToast());

        // The collector is stopped before sending so that the service's connection fails.
        collector.stop();
        SharedPreferencesUtils.setData(screen, ModbusTCPService.SETTING, "127.0.0.1:" + port);
        send("Farm WLAN", "");
        assertEquals(screen.getString(R.string.link_send_failed), stateAfterReply());
        assertNull(DBUtils.queryPro(screen, CollectorModbus.PROTOCOL));
    }
}
