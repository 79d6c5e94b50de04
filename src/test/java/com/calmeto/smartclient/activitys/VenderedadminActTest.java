/*
 * Checks a vendor's account management screen, which the admin tab opens in three ways. Type 1
 * lists owners without a group, type 2 lists distributors and type 3 lists the members of one
 * group. open reaches the screen through the tab's buttons and checks the type extra. rows reads
 * the adapter's items as strings. apply checks one row, presses an action button, answers any
 * dialog through the given confirm step and returns the latest toast after settle. Moves, deletes
 * and removals are then checked through the remaining rows, saved preferences and the activity
 * result.
 */
package com.calmeto.smartclient.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.fragment.Venderadminfag;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.vender.VendermainAct;
import com.calmeto.smartclient.vender.VendermainActTest;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VenderedadminActTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule server = StandIn.rule();

    /** Opened by the admin tab: its manage button on the owner (1) or distributor (2) tab, or a group's manage button. */
    private VenderedadminAct open(int type, String groupId) throws Exception {
        VendermainAct home = VendermainActTest.open("vendor1").get();
        View admin = VendermainActTest.tab(home, R.id.radio3, Venderadminfag.class);
        // With no group id, the owner tab is selected only for type 1; for any other type, manage
        // is pressed on the tab as it opened.
        if (groupId == null) {
            if (type == 1) admin.findViewById(R.id.dianzhanyezhu).performClick();
            admin.findViewById(R.id.guanlitv).performClick();
        } else {
            admin.findViewById(R.id.tv_group).performClick();
            // The group list sits inside the pull-to-refresh widget, and getRefreshableView
            // returns the inner ExpandableListView.
            ExpandableListView groups = ((PullToRefreshExpandableListView) admin.findViewById(R.id.pull_refresh_expandable_list)).getRefreshableView();
            StandIn.settle();
            // Group ids start at one while adapter positions start at zero, so group "2" is
            // position 1; its view is built straight from the adapter and its manage button is
            // clicked.
            groups.getExpandableListAdapter().getGroupView(Integer.parseInt(groupId) - 1, false, null, groups).findViewById(R.id.btn_group_manage).performClick();
        }
        VenderedadminAct screen = VendermainActTest.next(home, VenderedadminAct.class);
        // The screen must carry the requested type in its intent; a missing extra reads as 0 and
        // fails this check.
        assertEquals(type, screen.getIntent().getIntExtra(VenderedadminAct.EXTRA_TYPE, 0));
        return screen;
    }

    private static List<String> rows(Activity screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.lv_accounts)).getAdapter();
        List<String> rows = new ArrayList<>();
        // Each item's toString is the visible row text, for example "owner3 · Plant owner".
        for (int k = 0; k < adapter.getCount(); k++) rows.add(adapter.getItem(k).toString());
        return rows;
    }

    /** Checks the row and presses the button; returns the toast once the change is answered. */
    private static String apply(Activity screen, int row, int button, Runnable confirm) throws Exception {
        ((ListView) screen.findViewById(R.id.lv_accounts)).setItemChecked(row, true);
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        // confirm answers whatever dialog the button opens; callers pass an empty runnable when no
        // dialog is expected.
        confirm.run();
        StandIn.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void confirmDelete() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void movesAndDeletesOwnersWithoutAGroup() throws Exception {
        VenderedadminAct screen = open(1, null);
        assertEquals("[owner3 · Plant owner, owner4 · Plant owner, vplant · Plant owner]", rows(screen).toString());
        String done = app.getString(R.string.success);
        // Moving opens a choice list, and item 1 is picked; afterwards the test expects
        // moveGroupTag to read "1".
        assertEquals(done, apply(screen, 0, R.id.btn_move, () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)));
        assertEquals("[owner4 · Plant owner, vplant · Plant owner]", rows(screen).toString());
        assertEquals("1", SharedPreferencesUtils.get(app, "moveGroupTag"));
        // After a move, the screen's result is expected to be RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // After the move took owner3 out of the list, row 0 is now owner4.
        assertEquals(done, apply(screen, 0, R.id.btn_delete, VenderedadminActTest::confirmDelete));
        assertEquals("[vplant · Plant owner]", rows(screen).toString());
        assertEquals("user", SharedPreferencesUtils.get(app, "userNotExistTag"));
        // the demo owner still has its plant
        assertEquals(app.getString(R.string.account_not_empty), apply(screen, 0, R.id.btn_delete, VenderedadminActTest::confirmDelete));
        assertEquals("[vplant · Plant owner]", rows(screen).toString());

        // owner3, moved in the first step, now appears among group 2's members.
        VenderedadminAct group2 = open(3, "2");
        assertEquals("[owner2 · Plant owner, owner3 · Plant owner]", rows(group2).toString());
    }

    @Test
    public void takesMembersOutOfTheirGroup() throws Exception {
        VenderedadminAct screen = open(3, "1");
        assertEquals("[dealer2 · Distributor, owner1 · Plant owner]", rows(screen).toString());
        ShadowToast.reset();
        // Pressing remove with nothing checked should only show the choose-accounts tip.
        screen.findViewById(R.id.btn_remove).performClick();
        assertEquals(app.getString(R.string.choose_accounts_tip), ShadowToast.getTextOfLatestToast());
        // Remove asks for no confirmation, so the confirm step is empty.
        apply(screen, 0, R.id.btn_remove, () -> { });
        assertEquals("[owner1 · Plant owner]", rows(screen).toString());
        // The removed member dealer2 now appears in the distributor list.
        assertEquals("[dealer1 · Distributor, dealer2 · Distributor]", rows(open(2, null)).toString());
    }
}
