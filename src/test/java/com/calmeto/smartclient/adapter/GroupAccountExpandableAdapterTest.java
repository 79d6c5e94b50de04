/*
 * Checks how the account adapter turns per-group member lists into child rows. Loaded members of a
 * group become normal rows. While a group's memberCount is above the number loaded, one extra
 * load-more row follows them, with a null child and a page index for the next fetch. The childs
 * map stays shared with the adapter, so members appended later change the counts and page index
 * without building a new adapter.
 */
package com.calmeto.smartclient.adapter;

import android.view.View;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.GroupBean;
import com.calmeto.smartclient.bean.Jingxiaoshangbean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GroupAccountExpandableAdapterTest {
    /**
     * memberCount is the total the adapter compares against the size of the loaded list for the
     * same id.
     */
    private static GroupBean group(String id, long memberCount) {
        GroupBean g = new GroupBean();
        g.id = id;
        g.name = "group " + id;
        g.memberCount = memberCount;
        return g;
    }

    /**
     * Names run usr0, usr1 and so on, so the text of a row shows which member it bound.
     */
    private static List<Jingxiaoshangbean> members(int n) {
        List<Jingxiaoshangbean> list = new ArrayList<>();
        for (int k = 0; k < n; k++) {
            Jingxiaoshangbean m = new Jingxiaoshangbean();
            m.setUesr("usr" + k);
            list.add(m);
        }
        return list;
    }

    @Test
    public void aGroupWithUnloadedMembersEndsInALoadMoreRowThatAsksForTheNextPage() {
        Map<String, List<Jingxiaoshangbean>> childs = new HashMap<>();
        childs.put("1", members(10));
        childs.put("2", members(2));
        GroupAccountExpandableAdapter adapter = new GroupAccountExpandableAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(group("1", 25), group("2", 2), group("3", 4)), childs, null);

        // Ten of 25 members are loaded, so there are 10 member rows plus 1 load-more row at index
        // 10, which gives 11.
        assertEquals(11, adapter.getChildrenCount(0));
        assertEquals(GroupAccountExpandableAdapter.CHILD_TYPE_NORMAL, adapter.getChildType(0, 9));
        assertEquals(GroupAccountExpandableAdapter.CHILD_TYPE_LOADMORE, adapter.getChildType(0, 10));
        assertNull(adapter.getChild(0, 10));
        // With 10 members loaded the next page is 1, and after 20 are loaded it becomes 2.
        assertEquals(1, adapter.getLoadMorePageIndex(0, 10));
        View loadMore = adapter.getChildView(0, 10, true, null, null);
        assertEquals(View.VISIBLE, loadMore.findViewById(R.id.tv_loadmore_tip).getVisibility());
        // a recycled load-more row is not reused for a member
        View member = adapter.getChildView(0, 9, false, loadMore, null);
        assertEquals("usr9", ((TextView) member.findViewById(R.id.tv_name)).getText().toString());

        // This mutates the list the adapter already holds, not a copy.
        childs.get("1").addAll(members(10));
        assertEquals(2, adapter.getLoadMorePageIndex(0, 20));
        // all loaded: no load-more row; members not fetched yet: no rows
        assertEquals(2, adapter.getChildrenCount(1));
        assertEquals(0, adapter.getChildrenCount(2));
        // Group "3" has no entry in childs, so it has no rows, and its page index is -1.
        assertEquals(-1, adapter.getLoadMorePageIndex(2, 0));
    }
}
