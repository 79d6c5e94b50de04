/*
 * Robolectric tests for the GPRS data-card recharge flow: choosing a package and collectors, the
 * order confirmation totals and payment button, the history list's paging and empty message, and
 * the result screen's two buttons. The helpers twoLineRows and history turn the history list's
 * rows into strings. openHistory opens the history screen and waits for it to load, so later
 * assertions read rows that are already there. Every test but the result-screen one logs in
 * through StandIn first. The server rule wraps every test.
 */
package com.calmeto.smartclient.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.bean.GPRSTariffPackageBean;
import com.calmeto.smartclient.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    /**
     * The Robolectric application context, used for logins, string resources and direct requests.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule server = StandIn.rule();

    /** The data rows of a two-line list, as line 1, the separator, line 2. */
    static List<String> twoLineRows(ListView lv, String separator) {
        ListAdapter adapter = lv.getAdapter();
        List<String> rows = new ArrayList<>();
        // The bounds skip header views at the start and footer views at the end. With one header,
        // ten data rows and one footer, getCount is 12 and i runs from 1 to 10.
        for (int i = lv.getHeaderViewsCount(); i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
            // Passing a null convertView builds a fresh row view for each index, so rows never
            // share a recycled view while their text is read.
            View row = adapter.getView(i, null, lv);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + separator + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    /** The data rows of the history, as "line 1 / line 2". */
    private static List<String> history(Activity screen) {
        return twoLineRows(screen.findViewById(R.id.xlv_recharge_history), " / ");
    }

    private static RechargeHistoryAct openHistory() throws Exception {
        RechargeHistoryAct screen = Robolectric.buildActivity(RechargeHistoryAct.class, new Intent().putExtra("isPush", "true")).setup().get();
        // The list fills asynchronously, so this waits for either data rows or the no-record text.
        // That lets the helper return for accounts with history and for empty ones alike.
        StandIn.idleUntil(() -> history(screen).size() > 0 || text(screen, R.id.tv_no_record).length() > 0);
        return screen;
    }

    @Test
    public void rechargesTwoDataCardsAndLeavesTheOrderUnpaid() throws Exception {
        StandIn.login(app, "owner1", "123456");
        GPRSRechargeActivity choose = Robolectric.buildActivity(GPRSRechargeActivity.class).setup().get();
        ListView packages = choose.findViewById(R.id.lv_tariff_package), collectors = choose.findViewById(R.id.xlv_gprs_collectors);
        // Both the package list and the collector list must hold two entries before the test reads
        // or clicks them.
        StandIn.idleUntil(() -> packages.getCount() == 2 && collectors.getCount() == 2);
        assertEquals("12 months, 30 MB a month  36", packages.getAdapter().getItem(0));
        assertEquals("Valley pump house  W0012301000101  2026-03-15", collectors.getAdapter().getItem(0));
        // With nothing selected yet, Next is expected to show only the gprs_choose_tip toast.
        choose.findViewById(R.id.btn_recharge_next).performClick();
        assertEquals(app.getString(R.string.gprs_choose_tip), ShadowToast.getTextOfLatestToast());
        packages.performItemClick(null, 0, 0);
        collectors.performItemClick(null, 0, 0);
        // One package at 36 and two collectors give the total of 72.0 asserted on the confirmation
        // screen.
        collectors.performItemClick(null, 1, 1);
        choose.findViewById(R.id.btn_recharge_next).performClick();

        Intent order = shadowOf(choose).getNextStartedActivity();
        OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, order).setup().get();
        assertEquals("12 months, 30 MB a month", text(confirm, R.id.tv_package_desc));
        assertEquals("36", text(confirm, R.id.tv_package_price));
        assertEquals("2", text(confirm, R.id.tv_collector_count));
        assertEquals("Total: 72.0", text(confirm, R.id.tv_order_price));
        // Confirm stays disabled until a payment method is picked. Clicking the WeChat row enables
        // it.
        assertFalse(confirm.findViewById(R.id.btn_recharge_confirm).isEnabled());
        confirm.findViewById(R.id.rl_wechat).performClick();
        assertTrue(confirm.findViewById(R.id.btn_recharge_confirm).isEnabled());
        // Clearing earlier toasts means the count checked below reflects only the confirm click.
        ShadowToast.reset();
        confirm.findViewById(R.id.btn_recharge_confirm).performClick();
        StandIn.settle();
        assertEquals("the reply led to the WeChat request, not to an error", 0, ShadowToast.shownToastCount());

        RechargeHistoryAct history = openHistory();
        String newest = history(history).get(0);
        // The history lists the newest order first: the new unpaid two-collector order at index 0,
        // then an earlier paid order at index 1.
        assertTrue(newest, newest.endsWith("GP12  72.0 / W0012301000101, W0012301000102  Unpaid"));
        assertTrue(history(history).get(1).endsWith("GP12  36.0 / W0012301000101  Paid"));
    }

    @Test
    public void historyLoadsMorePagesAndSaysWhenThereIsNone() throws Exception {
        StandIn.login(app, "owner3", "123456");
        // owner3 is expected to have no history, so the screen shows the no_data string instead of
        // rows.
        assertEquals(app.getString(R.string.no_data), text(openHistory(), R.id.tv_no_record));

        StandIn.login(app, "owner2", "123456");
        // Ten direct orders are placed so that the first page holds exactly ten rows. onLoadMore
        // then has to fetch the eleventh, a paid GP24 order.
        for (int i = 0; i < 10; i++) {
            StandIn.request(app, Utils.ownervenderfomaturl(app, "&action=gprsRechargeClientNew&tariffPackage=GP12&channel=0&pn=W0012301000103"));
        }
        RechargeHistoryAct screen = openHistory();
        assertEquals(10, history(screen).size());
        screen.onLoadMore();
        StandIn.idleUntil(() -> history(screen).size() == 11);
        assertTrue(history(screen).get(10).endsWith("GP24  68.0 / W0012301000103  Paid"));
    }

    @Test
    public void resultScreenContinuesOrCallsCustomerService() {
        // This test opens the screen with no login and no extras.
        OrderRechargeResultActivity result = Robolectric.buildActivity(OrderRechargeResultActivity.class).setup().get();
        result.findViewById(R.id.btn_contact_custom_service).performClick();
        Intent call = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000-00000000", call.getDataString());
        result.findViewById(R.id.btn_recharge_continue).performClick();
        // Continue closes the result screen rather than starting another activity.
        assertTrue(result.isFinishing());
    }

    @Test
    public void theConfirmButtonOrdersAgainWhenThePaymentWasNotMade() throws Exception {
        StandIn.login(app, "owner1", "123456");
        // Only number and sellPrice are set. The intent carries this bean and one collector
        // straight to the confirmation screen, skipping the choose step.
        GPRSTariffPackageBean twelve = new GPRSTariffPackageBean();
        twelve.number = "GP12";
        twelve.sellPrice = "36";
        Intent order = new Intent().putExtra(OrderConfirmActivity.EXTRA_GPRS_PACKAGE, twelve)
                .putStringArrayListExtra(OrderConfirmActivity.EXTRA_GPRS_COLLECTOR_LIST, new ArrayList<>(Arrays.asList("W0012301000101")));
        OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, order).setup().get();
        confirm.findViewById(R.id.rl_wechat).performClick();
        // Confirm is clicked twice with no payment in between, settling after each click. Row 1 of
        // the history is then expected to be an unpaid GP12 order at 36.0, so the second click
        // placed a new order.
        for (int i = 0; i < 2; i++) {
            confirm.findViewById(R.id.btn_recharge_confirm).performClick();
            StandIn.settle();
        }
        List<String> rows = history(openHistory());
        assertTrue(rows.get(1), rows.get(1).endsWith("GP12  36.0 / W0012301000101  Unpaid"));
    }
}
