/*
 * Checks the device detail screens that open from a collector's device list. Each test starts with
 * owner1 logged in. readings builds whichever NibainqiinfoAct subclass the intent names, waits for
 * its list to fill and reduces it to the device name plus each row's title, with every two-decimal
 * number masked. Intents come from CaijiqiinfoActTest.tapDevice or are built by hand as an alarm
 * would build them. A last test follows the control menu of a charger to the command screen.
 */
package com.calmeto.smartclient.activitys;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.bean.Databean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.menu;
import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.tapDevice;
import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.text;
import static com.calmeto.smartclient.vender.VendermainActTest.next;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NibainqiinfoActTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule server = StandIn.rule();

    @Before
    public void login() throws Exception {
        // Every test needs an owner session before it builds a screen.
        StandIn.login(context, "owner1", "123456");
    }

    /** "name: title value, ..." of the detail screen the intent opens, once its readings are in. */
    private static String readings(Intent intent) throws Exception {
        // The class named in the intent must extend NibainqiinfoAct, or asSubclass throws. This
        // lets DianbiaoAct and the other device screens share one reader.
        NibainqiinfoAct screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(NibainqiinfoAct.class), intent).setup().get();
        ListView rows = screen.findViewById(R.id.lv);
        // Waits for the first reply. An empty adapter would make the result depend on timing.
        StandIn.idleUntil(() -> rows.getAdapter().getCount() > 0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Databean row = (Databean) rows.getAdapter().getItem(i);
            // Readings change from run to run, so any number with exactly two decimals, negative
            // ones included, becomes "#". For example "12.34" and "-0.50" both become "#".
            shown.add(row.getTitle() + " " + row.getMessage().replaceAll("-?\\d+\\.\\d\\d", "#"));
        }
        return text(screen, R.id.nibainqinametv) + ": " + String.join(", ", shown);
    }

    @Test
    public void eachDeviceScreenShowsTheLatestReadingsOfItsType() throws Exception {
        // Each device type shows its own set of titles. The device name comes first, then the rows
        // in adapter order.
        assertEquals("Main pump: Output power(kW) #, Energy today(kWh) #, Flow(m³/h) #", readings(tapDevice("W0012301000101", 4, 0)));
        assertEquals("Grid meter: Active power(kW) #, Apparent power(kVA) #", readings(tapDevice("W0012301000101", 4, 3)));
        assertEquals("Combiner A: String current(A) #, Bus voltage(V) #", readings(tapDevice("W0012301000102", 5, 1)));
        assertEquals("Anti-islanding: Switch state #, Grid voltage(V) #, Grid frequency(Hz) #", readings(tapDevice("W0012301000102", 5, 2)));
        assertEquals("Battery: PV power(kW) #, Load power(kW) #, Battery power(kW) #, Grid power(kW) #", readings(tapDevice("W0012301000102", 5, 3)));
        assertEquals("Roof micro 1: Output power(kW) #, Energy today(kWh) #", readings(tapDevice("W0012301000106", 2, 0)));
    }

    @Test
    public void takesAnIntAddressAndShowsWhenTheDeviceIsGone() throws Exception {
        // deviceaddr is put as an int where the device list passes a String, and devicename is
        // null. The expected header then shows the serial number in place of a name.
        Intent alarm = new Intent(context, DianbiaoAct.class).putExtra("devicesn", "MTR0101000004").putExtra("devicepn", "W0012301000101")
                .putExtra("devicecode", "1024").putExtra("devicename", (String) null).putExtra("deviceaddr", 4);
        assertEquals("MTR0101000004: Active power(kW) #, Apparent power(kVA) #", readings(alarm));

        // Address 9 matches no device. The screen shows its tips view and hides the list in place
        // of readings.
        DianbiaoAct gone = Robolectric.buildActivity(DianbiaoAct.class, alarm.putExtra("deviceaddr", 9)).setup().get();
        StandIn.idleUntil(() -> gone.findViewById(R.id.tips).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, gone.findViewById(R.id.lv).getVisibility());
    }

    @Test
    public void controlSendsTheCommandToTheDeviceOfItsParameters() throws Exception {
        ChargerActivity charger = Robolectric.buildActivity(ChargerActivity.class, tapDevice("W0012301000102", 5, 4)).setup().get();
        menu(charger, R.id.shujukongzhi_lay);
        DeviceCtrlAct control = next(charger, DeviceCtrlAct.class);
        // The charger's control menu opens DeviceCtrlAct, titled "Device control".
        assertEquals("Device control", text(control, R.id.title_tv));
        ((EditText) control.findViewById(R.id.ed1)).setText("STOP");
        control.findViewById(R.id.sent_btn).performClick();
        // The reply area names the charger's serial and the command sent, so the command reached
        // the device whose parameters opened the screen.
        StandIn.idleUntil(() -> text(control, R.id.ed2).equals("CHG0102000005 <- STOP"));
    }
}
