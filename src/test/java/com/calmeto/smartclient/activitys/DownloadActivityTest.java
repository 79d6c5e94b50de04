package com.calmeto.smartclient.activitys;

import android.content.Intent;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.constant.ConstantData;
import com.calmeto.smartclient.custom.GuideDialog;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private static final String APK = "http://app.monitor.example/bin/SmartClient.apk";

    @Rule
    public final TestRule server = StandIn.rule();

    /** Runs the download screen to its end and checks that the served file went to the installer. */
    private static void downloadsAndInstalls(Intent start) throws Exception {
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, start).setup().get();
        StandIn.idleUntil(screen::isFinishing);

        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] served;
        try (InputStream in = new URL(APK).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(new File(screen.getCacheDir(), "SmartClient.apk").toPath()));
    }

    @Test
    public void guideUpdateButtonDownloadsTheLinkedApk() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        GuideDialog guide = new GuideDialog(host, "1.0.1", "Fixes", APK, "");
        guide.show();
        guide.findViewById(R.id.ad_sure_btn).performClick();

        Intent start = shadowOf(host).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(APK, start.getStringExtra(ConstantData.UPDATE_URL));
        downloadsAndInstalls(start);
    }

    @Test
    public void withoutALinkTheVersionFileNamesTheApk() throws Exception {
        downloadsAndInstalls(new Intent());
    }
}
