/*
 * Exercises the group-management screen as a vendor reaches it: from the admin tab of the vendor
 * home, opened for a result. The helpers read the list rows, open a row's menu and drive the
 * rename dialog. A single test renames the first group, checking the blank-name and duplicate-name
 * refusals on the way. It then deletes the second group and hands the screen's result back to the
 * home, whose admin tab must then list the renamed group with its members.
 */
package com.calmeto.smartclient.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.fragment.Venderadminfag;
import com.calmeto.smartclient.vender.VendermainAct;
import com.calmeto.smartclient.vender.VendermainActTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsManageActTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule server = StandIn.rule();

    /** The rows, as "name (count line)". */
    private static List<String> rows(Activity screen) {
        // Each adapter item is a map with "name" and "count" keys, so the rows can be compared as
        // plain strings, for example "Key customers (Accounts: 2)".
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.lv_groups)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int k = 0; k < adapter.getCount(); k++) {
            Map<?, ?> row = (Map<?, ?>) adapter.getItem(k);
            rows.add(row.get("name") + " (" + row.get("count") + ")");
        }
        return rows;
    }

    /** Taps the group and picks rename (0) or delete (1) from its menu. */
    private static void choose(Activity screen, int row, int item) {
        ((ListView) screen.findViewById(R.id.lv_groups)).performItemClick(null, row, row);
        // Tapping a row opens an item menu; the latest alert dialog is that menu, and the item
        // index picks the action.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Enters the name in the rename dialog and confirms; returns the toast, or null when the list reloaded. */
    private static String rename(Dialog dialog, String name) throws InterruptedException {
        ((EditText) dialog.findViewById(R.id.et_group_name)).setText(name);
        // Clearing the last toast first means a toast left over from an earlier attempt cannot be
        // mistaken for this attempt's reply.
        ShadowToast.reset();
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Waiting ends on either outcome: a toast means the name was refused, and a closed dialog
        // means it was accepted.
        StandIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || !dialog.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void renamesAndDeletesGroups() throws Exception {
        VendermainAct home = VendermainActTest.open("vendor1").get();
        View admin = VendermainActTest.tab(home, R.id.radio3, Venderadminfag.class);
        admin.findViewById(R.id.tv_group).performClick();
        admin.findViewById(R.id.guanlitv).performClick();
        // The screen is built from the exact intent the home started, so it receives whatever
        // extras the admin tab passes.
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        GroupsManageAct screen = Robolectric.buildActivity(GroupsManageAct.class, request.intent).setup().get();
        // The group list loads asynchronously, so the rows are empty until the reply arrives.
        StandIn.idleUntil(() -> !rows(screen).isEmpty());
        assertEquals("[Key customers (Accounts: 2), North region (Accounts: 1)]", rows(screen).toString());

        choose(screen, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Key customers", ((EditText) dialog.findViewById(R.id.et_group_name)).getText().toString());
        assertEquals(app.getString(R.string.group_name_not_empty_tip), rename(dialog, "  "));
        // Renaming to a name another group already has is refused by the server with the
        // edit-failure tip, and the dialog stays open for the next try.
        assertEquals(app.getString(R.string.group_edit_fail_tip), rename(dialog, "North region"));
        assertEquals(null, rename(dialog, "VIP"));
        StandIn.idleUntil(() -> rows(screen).get(0).startsWith("VIP"));
        // RESULT_OK is set once a change is made, which tells the home to reload its groups.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Row 1 is now "North region"; menu item 1 deletes it, leaving only the renamed group.
        choose(screen, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        StandIn.idleUntil(() -> rows(screen).size() == 1);
        assertEquals("[VIP (Accounts: 2)]", rows(screen).toString());
        // The result is delivered to the home with the original request intent, as Android would
        // when the screen closes.
        shadowOf(home).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
        StandIn.idleUntil(() -> VendermainActTest.groups(admin).equals("VIP: dealer2 owner1; "));
    }
}
