package com.calmeto.smartclient.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.zhy.changeskin.SkinManager;

/**
 * Picks one of the four skins. The index is saved under "skinData", or "venderSkinData" while a
 * vendor is logged in, the skin is applied and the open home screens are told by the broadcast
 * "com.calmeto.skinChange".
 */
public class SkinChangeActivity extends BaseActivity {
    /** In the order SkinManage indexes its tab drawables. */
    private static final String[] SKINS = {"default", "orangered", "green", "tibetanblue"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_change);
        String key = TextUtils.isEmpty(SharedPreferencesUtils.get(this, "venderToken")) ? "skinData" : "venderSkinData";
        String saved = SharedPreferencesUtils.get(this, key);
        ListView lv = (ListView) findViewById(R.id.skin_lv);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, getResources().getStringArray(R.array.skin_names)));
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setItemChecked(Utils.isNumeric(saved) ? Integer.parseInt(saved) : 0, true);
        lv.setOnItemClickListener((parent, view, position, id) -> {
            SharedPreferencesUtils.setData(this, key, String.valueOf(position));
            SkinManager.getInstance().changeSkin(SKINS[position]);
            sendBroadcast(new Intent("com.calmeto.skinChange"));
            finish();
        });
    }
}
