/*
 * Checks that SpinerPopWindow lists the items of the list it is given, reads rows through its own
 * ListView adapter, and reports the clicked position to the item-click listener. With the extra
 * true flag, it shows each Popbean by its name.
 */
package com.calmeto.smartclient.custom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.Popbean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpinerPopWindowTest {
    /**
     * JUnit makes a new test instance for each method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A value of -1 means no item click has reached the listener yet.
     */
    private int clicked = -1;

    /**
     * Builds the row view straight from the list's adapter and returns its tv_name text.
     */
    private static String row(SpinerPopWindow<?> window, int position) {
        ListView list = window.getContentView().findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        return ((TextView) adapter.getView(position, null, list).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void showsItemsOfTheLiveListAndReportsTheClickedRow() {
        List<String> units = new ArrayList<>(Arrays.asList("kW", "MW"));
        SpinerPopWindow<String> window = new SpinerPopWindow<>(activity, units, (p, v, position, id) -> clicked = position);
        // This is added after construction, yet the count is 3, so the window reads the caller's
        // list and not a snapshot of it.
        units.add("GW");

        ListView list = window.getContentView().findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("GW", row(window, 2));
        // Position 1 with a null view, so the listener has to take the position argument.
        list.performItemClick(null, 1, 1);
        assertEquals(1, clicked);
    }

    @Test
    public void flagShowsTheNameOfEachPopbean() {
        Popbean power = new Popbean();
        power.setName("Output power");
        // The listener is null here. Only the name rendering for the flag is checked.
        SpinerPopWindow<Popbean> window = new SpinerPopWindow<>(activity, Arrays.asList(power), null, true);

        assertEquals("Output power", row(window, 0));
    }
}
