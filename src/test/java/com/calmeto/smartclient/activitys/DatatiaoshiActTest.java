/*
 * Robolectric tests of the debug screen DatatiaoshiAct, reached through the collector screen's
 * settings popup and taken from it with next. The helpers type a device address and a command,
 * send them, and wait until the reply field ed2 is not empty. The tests check the echoed reply and
 * the clear button, the toasts for a missing address, a missing command or no permission, and the
 * error text for a failed command, an offline device and an offline collector.
 */
package com.calmeto.smartclient.activitys;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.menu;
import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.open;
import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.text;
import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.toastAfter;
import static com.calmeto.smartclient.vender.VendermainActTest.next;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatatiaoshiActTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule server = StandIn.rule();

    @Before
    public void login() throws Exception {
        StandIn.login(context, "owner1", "123456");
    }

    /** The debug screen as the collector's menu opens it. */
    private static DatatiaoshiAct debug(String pn) throws Exception {
        CaijiqiinfoAct collector = open(pn, "0");
        menu(collector, R.id.shujutiaoshi_lay);
        // next, imported from VendermainActTest, returns the DatatiaoshiAct the collector screen
        // started.
        return next(collector, DatatiaoshiAct.class);
    }

    private static void type(DatatiaoshiAct screen, String addr, String cmd) {
        ((EditText) screen.findViewById(R.id.et_dev_addr)).setText(addr);
        ((EditText) screen.findViewById(R.id.ed1)).setText(cmd);
    }

    /** The reply shown after sending cmd to the device at addr of the collector pn. */
    private static String send(String pn, String addr, String cmd) throws Exception {
        DatatiaoshiAct screen = debug(pn);
        type(screen, addr, cmd);
        screen.findViewById(R.id.sent_btn).performClick();
        // Any non-empty ed2 ends the wait, so send returns the first reply whatever it says.
        StandIn.idleUntil(() -> !text(screen, R.id.ed2).isEmpty());
        return text(screen, R.id.ed2);
    }

    @Test
    public void sendsTheCommandAndShowsTheDevicesReply() throws Exception {
        DatatiaoshiAct screen = debug("W0012301000101");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_dev_addr).getVisibility());
        type(screen, "1", "01 03 00 00");
        screen.findViewById(R.id.sent_btn).performClick();
        // The reply echoes the addressed device's serial, so address 1 on ...101 reaches
        // PMP0101000001.
        StandIn.idleUntil(() -> text(screen, R.id.ed2).equals("PMP0101000001 <- 01 03 00 00"));
        screen.findViewById(R.id.clear_btn).performClick();
        assertEquals("", text(screen, R.id.ed2));
    }

    @Test
    public void checksPermissionAddressAndCommandBeforeSending() throws Exception {
        DatatiaoshiAct screen = debug("W0012301000101");
        type(screen, "", "01");
        // Each empty field gets its own toast.
        assertEquals("Please enter the device address", toastAfter(() -> screen.findViewById(R.id.sent_btn).performClick()));
        type(screen, "1", "");
        assertEquals("Please enter a command", toastAfter(() -> screen.findViewById(R.id.sent_btn).performClick()));
        // The login changes while the screen stays open, so the permission check reads the login
        // current when sending.
        StandIn.login(context, "viewer1", "123456");
        type(screen, "1", "01");
        assertEquals("This account has no permission for this operation", toastAfter(() -> screen.findViewById(R.id.sent_btn).performClick()));
    }

    @Test
    public void showsWhyTheCommandFailed() throws Exception {
        // Address 9 on ...101 fails; address 3 on ...103 as owner2 is an offline device; ...104 as
        // owner3 has its collector offline.
        assertEquals("The command failed", send("W0012301000101", "9", "01"));
        StandIn.login(context, "owner2", "123456");
        assertEquals("The device is offline", send("W0012301000103", "3", "01"));
        StandIn.login(context, "owner3", "123456");
        assertEquals("The collector is offline", send("W0012301000104", "1", "01"));
    }
}
