/*
 * Checks which top drawable SkinManage puts on the five tab radio buttons. It reads the account
 * type, skinData and venderSkinData from shared preferences. Type "0" uses skinData on four tabs,
 * and type "1" uses venderSkinData on five. Other types, or an empty skin value, leave the layout
 * drawables as they are. Passing true switches to the plant-screen drawables.
 */
package com.calmeto.smartclient.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.calmeto.smartclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinManageTest {
    /**
     * The five tab ids SkinManage finds through the activity.
     */
    private static final int[] RADIOS = {R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5};
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout bar = new LinearLayout(activity);
        for (int id : RADIOS) {
            RadioButton radio = new RadioButton(activity);
            radio.setId(id);
            bar.addView(radio);
        }
        activity.setContentView(bar);
    }

    private int topDrawable(int radio) {
        // Index 1 of getCompoundDrawables is the top drawable, and the shadow gives back the
        // resource id it came from.
        return shadowOf(((RadioButton) activity.findViewById(radio)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /**
     * Writes the three preference keys SkinManage reads, as strings.
     */
    private void save(String type, String skin, String venderSkin) {
        SharedPreferencesUtils.setData(activity, "type", type);
        SharedPreferencesUtils.setData(activity, "skinData", skin);
        SharedPreferencesUtils.setData(activity, "venderSkinData", venderSkin);
    }

    @Test
    public void ownerTabsTakeTheSavedSkinBeforeTheVendorOne() {
        // The owner takes skinData "1", which gives the orangered set. radio5 stays empty because
        // owners get four tabs.
        save("0", "1", "3");
        new SkinManage(activity);

        assertEquals(R.drawable.tab_overview_selector_orangered, topDrawable(R.id.radio1));
        assertEquals(R.drawable.tab_log_selector_orangered, topDrawable(R.id.radio4));
        assertNull(((RadioButton) activity.findViewById(R.id.radio5)).getCompoundDrawables()[1]);
    }

    @Test
    public void vendorTabsUseTheVendorSkinAndFiveButtons() {
        // For a vendor, the empty skinData is ignored and venderSkinData "3" gives tibetanblue on
        // all five tabs.
        save("1", "", "3");
        new SkinManage(activity);

        assertEquals(R.drawable.tab_details_selector_tibetanblue, topDrawable(R.id.radio1));
        assertEquals(R.drawable.plantdata_selector_tibetanblue, topDrawable(R.id.radio2));
        assertEquals(R.drawable.tab_log_selector_tibetanblue, topDrawable(R.id.radio3));
        assertEquals(R.drawable.plantdevice_selector_tibetanblue, topDrawable(R.id.radio4));
        assertEquals(R.drawable.plantalarm_selector_tibetanblue, topDrawable(R.id.radio5));
    }

    @Test
    public void otherAccountsAndUnsavedSkinsKeepTheLayoutDrawables() {
        // Type "2" changes nothing, and neither does a vendor with an empty vendor skin on the
        // plant screen.
        save("2", "2", "");
        new SkinManage(activity);
        save("1", "", "");
        new SkinManage(activity, true);

        for (int id : RADIOS) {
            assertNull(((RadioButton) activity.findViewById(id)).getCompoundDrawables()[1]);
        }
    }

    @Test
    public void plantScreenTabsTakeThePlantDrawablesOfTheSkin() {
        save("0", "2", "");
        // The plant screen with owner skin "2" uses the green plant drawables. radio1, radio2 and
        // radio5 are checked.
        new SkinManage(activity, true);

        assertEquals(R.drawable.plantinfo_selector_green, topDrawable(R.id.radio1));
        assertEquals(R.drawable.plantmap_selector_green, topDrawable(R.id.radio2));
        assertEquals(R.drawable.plantalarm_selector_green, topDrawable(R.id.radio5));
    }
}
