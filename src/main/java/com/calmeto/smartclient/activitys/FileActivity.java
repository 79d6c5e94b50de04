/*
 * Lists the entry names of the folder in a simple text list inside a frame that also holds an
 * empty-state label. The list shows or hides that label as its adapter has entries or not. Nothing
 * is read again after onCreate, so the list stays the same until the screen reopens.
 */
package com.calmeto.smartclient.activitys;

import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;

import java.io.File;
import java.util.Arrays;

/**
 * The files in the app's camera folder (external storage/app name/image, where the player saves
 * pictures), by name; "no records" when there are none.
 */
public class FileActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + File.separator + "image");
        String[] names = dir.list();
        // File.list() returns null when the folder is missing or unreadable, and that case shows
        // as an empty list.
        names = names == null ? new String[0] : names;
        // Plain string order, so uppercase names sort before lowercase ones.
        Arrays.sort(names);
        FrameLayout root = new FrameLayout(this);
        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText(R.string.no_data);
        root.addView(list);
        root.addView(empty);
        list.setEmptyView(empty);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(root);
    }
}
