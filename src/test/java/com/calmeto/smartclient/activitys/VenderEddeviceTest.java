/*
 * Checks the vendor's device editing screen, opened from the device tab of the vendor home. The
 * screen lists devices, narrows the list by a searched code, renames the match through a dialog
 * and deletes it. edit drives the per-row dialog: its positive button sends the typed alias, while
 * its negative button opens a second dialog whose confirm button completes the delete. Each change
 * is waited on with settle and idleUntil before the list is checked again.
 */
package com.calmeto.smartclient.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.bean.VenderdeviceBean;
import com.calmeto.smartclient.fragment.Venderdevicefag;
import com.calmeto.smartclient.vender.VendermainAct;
import com.calmeto.smartclient.vender.VendermainActTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VenderEddeviceTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule server = StandIn.rule();

    /** Taps the first row and presses a button of its dialog (after typing the alias); returns the toast. */
    private static String edit(ListView list, String alias, int button) throws InterruptedException {
        // Clicking position 0 with a null view selects the first row, which after the search is
        // the only row.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null alias leaves the dialog's edit text untouched, which is what the delete path
        // needs.
        if (alias != null) ((EditText) shadowOf(dialog).getView()).setText(alias);
        ShadowToast.reset();
        dialog.getButton(button).performClick();
        // Idling the main looper lets the second dialog appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the negative button asks for confirmation, so btn_confirm is pressed only on that
        // path.
        if (button == AlertDialog.BUTTON_NEGATIVE) ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        StandIn.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void findsRenamesAndDeletesADevice() throws Exception {
        VendermainAct home = VendermainActTest.open("vendor1").get();
        VendermainActTest.tab(home, R.id.radio4, Venderdevicefag.class).findViewById(R.id.xiugailay).performClick();
        VenderEddevice screen = VendermainActTest.next(home, VenderEddevice.class);
        ListView list = screen.findViewById(R.id.lv_devices);
        // The list shows eighteen devices before the search, and the search must narrow them to
        // one.
        assertEquals(18, list.getAdapter().getCount());

        ((EditText) screen.findViewById(R.id.et_search)).setText("W0012301000104");
        screen.findViewById(R.id.tv_search).performClick();
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(app.getString(R.string.update_alias_succ), edit(list, "Deep well pump", AlertDialog.BUTTON_POSITIVE));
        // Once the list reloads, the adapter's first item is expected to carry the new name.
        StandIn.idleUntil(() -> "Deep well pump".equals(((VenderdeviceBean) list.getAdapter().getItem(0)).getName()));

        assertEquals(app.getString(R.string.device_deleted), edit(list, null, AlertDialog.BUTTON_NEGATIVE));
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 0);
    }
}
