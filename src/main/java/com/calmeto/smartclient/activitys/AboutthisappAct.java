/*
 * Fills the about screen's two labels from Utils.getAppMsg with index 0 and 1, showing the second
 * with a "V " prefix.
 */
package com.calmeto.smartclient.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.utils.Utils;

/**
 * The app's name and version.
 */
public class AboutthisappAct extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below, which would otherwise find nothing.
        setContentView(R.layout.about_app);
        ((TextView) findViewById(R.id.app_name_tv)).setText(Utils.getAppMsg(this, 0));
        ((TextView) findViewById(R.id.app_version_tv)).setText("V " + Utils.getAppMsg(this, 1));
    }
}
