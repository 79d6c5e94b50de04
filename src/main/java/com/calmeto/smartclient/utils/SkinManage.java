/*
 * Applies the saved colour skin to the bottom tab buttons of an activity. Each constructor looks
 * up the radio buttons, reads the account type and skin index through SharedPreferencesUtils, and
 * picks the matching selector drawable from the parallel arrays below, which setDrawableImpl then
 * places above each button's text. When no skin index has been saved, the library SkinManager is
 * switched to its default skin instead.
 */
package com.calmeto.smartclient.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.RadioButton;

import com.calmeto.smartclient.R;
import com.zhy.changeskin.SkinManager;

public class SkinManage {
    /**
     * Each tab array lists one selector per skin in the same order (default, orangered, green,
     * tibetanblue), so the saved index must be 0 to 3; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    int[] tab1 = new int[]{R.drawable.tab_overview_selector_default,
            R.drawable.tab_overview_selector_orangered,
            R.drawable.tab_overview_selector_green,
            R.drawable.tab_overview_selector_tibetanblue
    };

    int[] tab2 = new int[]{R.drawable.tab_details_selector_default,
            R.drawable.tab_details_selector_orangered,
            R.drawable.tab_details_selector_green,
            R.drawable.tab_details_selector_tibetanblue
    };

    int[] tab3 = new int[]{R.drawable.tab_equipment_selector_default,
            R.drawable.tab_equipment_selector_orangered,
            R.drawable.tab_equipment_selector_green,
            R.drawable.tab_equipment_selector_tibetanblue
    };

    int[] tab4 = new int[]{R.drawable.tab_log_selector_default,
            R.drawable.tab_log_selector_orangered,
            R.drawable.tab_log_selector_green,
            R.drawable.tab_log_selector_tibetanblue
    };

    /**
     * The vender and plant arrays serve the five-tab layouts used for account type 1 and for the
     * child constructor.
     */
    int[] venderTab2 = new int[]{R.drawable.plantdata_selector_default,
            R.drawable.plantdata_selector_orangered,
            R.drawable.plantdata_selector_green,
            R.drawable.plantdata_selector_tibetanblue};

    int[] venderTab4 = new int[]{R.drawable.plantdevice_selector_default,
            R.drawable.plantdevice_selector_orangered,
            R.drawable.plantdevice_selector_green,
            R.drawable.plantdevice_selector_tibetanblue
    };

    int[] venderTab5 = new int[]{R.drawable.plantalarm_selector_default,
            R.drawable.plantalarm_selector_orangered,
            R.drawable.plantalarm_selector_green,
            R.drawable.plantalarm_selector_tibetanblue
    };

    int[] plantTab1 = new int[]{R.drawable.plantinfo_selector_default,
            R.drawable.plantinfo_selector_orangered,
            R.drawable.plantinfo_selector_green,
            R.drawable.plantinfo_selector_tibetanblue};

    int[] plantTab2 = new int[]{R.drawable.plantmap_selector_default,
            R.drawable.plantmap_selector_orangered,
            R.drawable.plantmap_selector_green,
            R.drawable.plantmap_selector_tibetanblue
    };

    private RadioButton radio1;
    private RadioButton radio2;
    private RadioButton radio3;
    private RadioButton radio4;
    /**
     * Position in the drawable arrays; 0 when no skin was saved.
     */
    private int index;
    /**
     * Stays 0 when the type preference is empty, which selects the four-tab layout in initData.
     */
    private int accountType;
    private Resources rs;
    private Activity activity;
    private boolean isChild;

    public SkinManage(Activity activity) {
        this.activity = activity;
        rs = activity.getResources();
        initData();
    }

    /**
     * With isChild false, this constructor only switches to the default skin when nothing is saved
     * and otherwise leaves the buttons as they are.
     */
    public SkinManage(Activity activity, boolean isChild) {
        this.activity = activity;
        rs = activity.getResources();
        this.isChild = isChild;
        initDataClild();
    }

    private void initDataClild() {
        radio1 = (RadioButton) activity.findViewById(R.id.radio1);
        radio2 = (RadioButton) activity.findViewById(R.id.radio2);
        radio3 = (RadioButton) activity.findViewById(R.id.radio3);
        radio4 = (RadioButton) activity.findViewById(R.id.radio4);
        String data = SharedPreferencesUtils.getData(activity, "type");
        String skinIndex = SharedPreferencesUtils.getData(activity, "skinData");
        String venderIndex = SharedPreferencesUtils.getData(activity, "venderSkinData");
        if (!TextUtils.isEmpty(data)) {
            accountType = Integer.parseInt(data);
        }

        // skinData takes precedence over venderSkinData; for example, a saved skinData of "2"
        // picks the green variants whatever venderSkinData holds. A non-numeric value throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(skinIndex)) {
            index = Integer.parseInt(skinIndex);
        } else if (!TextUtils.isEmpty(venderIndex)) {
            index = Integer.parseInt(venderIndex);
        } else {
            index = 0;
        }

        L.e("skin", "上一次设置保存的皮肤" + skinIndex + "----" + venderIndex);

        // With nothing saved, only the library skin is reset; with a saved index and isChild set,
        // the five buttons get the plant info, plant map and vender data, device and alarm icons.
        if (TextUtils.isEmpty(skinIndex) && TextUtils.isEmpty(venderIndex)) {
            SkinManager.getInstance().changeSkin("default");
        } else if (isChild) {
            radio1 = (RadioButton) activity.findViewById(R.id.radio1);
            radio2 = (RadioButton) activity.findViewById(R.id.radio2);
            radio3 = (RadioButton) activity.findViewById(R.id.radio3);
            radio4 = (RadioButton) activity.findViewById(R.id.radio4);
            RadioButton radio5 = (RadioButton) activity.findViewById(R.id.radio5);
            setDrawableImpl(radio1, plantTab1[index]);
            setDrawableImpl(radio2, plantTab2[index]);
            setDrawableImpl(radio3, venderTab2[index]);
            setDrawableImpl(radio4, venderTab4[index]);
            setDrawableImpl(radio5, venderTab5[index]);
        }
    }

    private void initData() {
        radio1 = (RadioButton) activity.findViewById(R.id.radio1);
        radio2 = (RadioButton) activity.findViewById(R.id.radio2);
        radio3 = (RadioButton) activity.findViewById(R.id.radio3);
        radio4 = (RadioButton) activity.findViewById(R.id.radio4);
        String data = SharedPreferencesUtils.getData(activity, "type");
        String skinIndex = SharedPreferencesUtils.getData(activity, "skinData");
        String venderIndex = SharedPreferencesUtils.getData(activity, "venderSkinData");
        if (!TextUtils.isEmpty(data)) {
            accountType = Integer.parseInt(data);
        }

        if (!TextUtils.isEmpty(skinIndex)) {
            index = Integer.parseInt(skinIndex);
        } else if (!TextUtils.isEmpty(venderIndex)) {
            index = Integer.parseInt(venderIndex);
        } else {
            index = 0;
        }

        L.e("skin", "上一次设置保存的皮肤" + skinIndex + "----" + venderIndex);

        // The default switch is guarded here, so a failure inside SkinManager is only printed; the
        // drawables below are still set with index 0.
        if (TextUtils.isEmpty(skinIndex) && TextUtils.isEmpty(venderIndex)) {
            try {
                SkinManager.getInstance().changeSkin("default");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Type 0 sets the four standard tabs; type 1 reuses the details and log icons on radio1
        // and radio3 and adds vender icons on radio2, radio4 and radio5; any other type leaves the
        // buttons unchanged.
        if (accountType == 0) {
            setDrawableImpl(radio1, tab1[index]);
            setDrawableImpl(radio2, tab2[index]);
            setDrawableImpl(radio3, tab3[index]);
            setDrawableImpl(radio4, tab4[index]);
        } else if (accountType == 1) {
            RadioButton radio5 = (RadioButton) activity.findViewById(R.id.radio5);
            setDrawableImpl(radio1, tab2[index]);
            setDrawableImpl(radio3, tab4[index]);
            setDrawableImpl(radio2, venderTab2[index]);
            setDrawableImpl(radio4, venderTab4[index]);
            setDrawableImpl(radio5, venderTab5[index]);
        }
    }

    /**
     * Public so callers can restyle one button; a null button, for example when the layout lacks
     * that id, is skipped.
     */
    public void setDrawableImpl(RadioButton radioBt, int resid) {
        if (radioBt == null) return;

        Drawable skinDrawable = rs.getDrawable(resid);
        // setCompoundDrawables draws with the drawable's own bounds, so without this step the icon
        // would have empty bounds and not show; the top slot puts it above the label.
        skinDrawable.setBounds(0, 0, skinDrawable.getMinimumWidth(), skinDrawable.getMinimumHeight());
        radioBt.setCompoundDrawables(null, skinDrawable, null, null);
    }
}
