/*
 * Logs in an owner and then the vendor, opens the vendor's user management screen directly and
 * checks its charts. It reads today's login count and daily login curve, the data sets of two more
 * charts, the figures after switching to the second view, and a year of points on the fourth
 * chart.
 */
package com.calmeto.smartclient.vender;

import android.app.Activity;
import android.content.Context;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.ui.Morlineview;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UsermanagementActTest {
    @Rule
    public final TestRule server = StandIn.rule();

    private static LineData chart(Activity screen, int id) {
        // The test polls this until each chart holds data; it returns null until then.
        return (LineData) ((Morlineview) screen.findViewById(id)).getData();
    }

    private static int sum(DataSet<?> line) {
        int sum = 0;
        // Each point is truncated to int before it is added.
        for (Entry e : line.getYVals()) sum += (int) e.getVal();
        return sum;
    }

    @Test
    public void showsLoginsActivityAndGrowthOfTheVendorsUsers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StandIn.login(app, "owner1", "123456");
        // owner1 logs in first only to record a login for today; vendor1, logged in last, is the
        // account whose screen is opened.
        StandIn.login(app, "vendor1", "123456");
        // opened directly: the vendor's admin tab keeps its entry hidden
        UsermanagementAct screen = Robolectric.buildActivity(UsermanagementAct.class).setup().get();
        StandIn.idleUntil(() -> chart(screen, R.id.linchar1) != null && chart(screen, R.id.linchar2) != null && chart(screen, R.id.linchar3) != null);
        // owner1 is the only one of vendor1's users who logged in today (data.json's logins are older)
        assertEquals("1", text(screen, R.id.peole_sum));
        LineData logins = chart(screen, R.id.linchar1);
        // There is one x label per day of the month so far, and the last one, today's, carries
        // owner1's single login.
        assertEquals(LocalDate.now().getDayOfMonth(), logins.getXVals().size());
        assertEquals(1f, logins.getDataSets().get(0).getYVals().get(logins.getXVals().size() - 1).getVal(), 0);
        assertEquals(3, chart(screen, R.id.linchar2).getDataSets().size());
        assertEquals(3, chart(screen, R.id.linchar3).getDataSets().size());

        screen.findViewById(R.id.yponghuzztv).performClick();
        // Both the visit text and a non-empty fourth chart must be in before the second view is
        // read.
        StandIn.idleUntil(() -> !text(screen, R.id.visit_sum).isEmpty() && chart(screen, R.id.linchar4) != null && !chart(screen, R.id.linchar4).getXVals().isEmpty());
        assertEquals("0", text(screen, R.id.zzsum));
        assertEquals("1", text(screen, R.id.visit_sum));
        assertEquals(8, chart(screen, R.id.linchar4).getXVals().size());
        // over the year: owner2, owner3 and owner4 joined in it
        screen.findViewById(R.id.year).performClick();
        // A year view has more than 300 labels, one a day, which tells the year reply apart from
        // the shorter one before it.
        StandIn.idleUntil(() -> chart(screen, R.id.linchar4) != null && chart(screen, R.id.linchar4).getXVals().size() > 300);
        assertEquals(3, sum(chart(screen, R.id.linchar4).getDataSets().get(0)));
    }
}
