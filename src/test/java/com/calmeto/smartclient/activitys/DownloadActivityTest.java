/*
 * Robolectric tests of the update screen DownloadActivity and the AndroidOPermissionActivity it
 * starts for a result to get the install-packages permission. downloadAndAsk drives both screens:
 * it turns the install setting off, waits for the download screen's request, builds the permission
 * screen from that request, answers it, and hands the result back by hand. The tests then check
 * either that the served apk landed in the cache directory and went to the installer, or that
 * nothing was installed after a refusal or when the installed version is already the latest. The
 * last test goes through the system settings path instead of the runtime answer.
 */
package com.calmeto.smartclient.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    /**
     * Passed to the guide dialog as the update link, and read again to get the bytes the saved
     * file must match.
     */
    private static final String APK = "http://app.monitor.example/bin/SmartClient.apk";

    @Rule
    public final TestRule server = StandIn.rule();

    /**
     * Runs the download screen until it opens the permission screen, where the install permission
     * is granted or refused; returns the download screen, back from it and closed.
     */
    private static DownloadActivity downloadAndAsk(Intent start, boolean grant) throws Exception {
        // the permission is missing (Robolectric keeps it from an earlier test)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, start).setup().get();
        // peek leaves the request queued, so the get below still receives it.
        StandIn.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        AndroidOPermissionActivity permission = Robolectric.buildActivity(AndroidOPermissionActivity.class, ask.intent).setup().get();
        // The setting changes after the request and before the answer, as it would while the user
        // is in the permission flow.
        shadowOf(screen.getPackageManager()).setCanRequestPackageInstalls(grant);
        permission.onRequestPermissionsResult(ask.requestCode, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // A refusal shows a dialog, and its negative button ends the permission screen without
        // opening the settings.
        if (!grant) ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StandIn.idleUntil(permission::isFinishing);
        // RESULT_CANCELED is passed even when granted; the last test shows the download screen
        // goes by the install setting, not by the result code.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
        return screen;
    }

    /** Runs the download screen to its end, the permission granted, and checks that the served file went to the installer. */
    private static void downloadsAndInstalls(Intent start) throws Exception {
        DownloadActivity screen = downloadAndAsk(start, true);
        // The installer is the first plain start, since the permission request was started for a
        // result.
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] served;
        // The served bytes are read again from the same address, so the comparison holds whatever
        // content is served.
        try (InputStream in = new URL(APK).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(new File(screen.getCacheDir(), "SmartClient.apk").toPath()));
    }

    @Test
    public void guideUpdateButtonDownloadsTheLinkedApk() throws Exception {
        // GuideDialog needs an activity host, whose started activities the shadow records.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        GuideDialog guide = new GuideDialog(host, "1.0.1", "Fixes", APK, "");
        guide.show();
        guide.findViewById(R.id.ad_sure_btn).performClick();

        // taken from the started-for-result list too, so downloadAndAsk waits for the permission request, not this start
        Intent start = shadowOf(host).getNextStartedActivityForResult().intent;
        // ad_sure_btn starts DownloadActivity with APK under UPDATE_URL.
        assertEquals(DownloadActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(APK, start.getStringExtra(ConstantData.UPDATE_URL));
        downloadsAndInstalls(start);
    }

    @Test
    public void withoutALinkTheVersionFileNamesTheApk() throws Exception {
        // With no UPDATE_URL extra, the apk must be found through the version file, and the same
        // served file must still be installed.
        downloadsAndInstalls(new Intent());
    }

    /** No installer was started (the permission screen's request may have been). */
    private static void installedNothing(DownloadActivity screen) {
        // Drains the screen's plain starts one at a time; none of them may carry ACTION_VIEW, the
        // installer's action.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) assertNotEquals(Intent.ACTION_VIEW, next.getAction());
    }

    @Test
    public void installsNothingWhenThePermissionIsRefusedOrNoNewerVersionIsOut() throws Exception {
        DownloadActivity refused = downloadAndAsk(new Intent(), false);
        installedNothing(refused);
        File apk = new File(refused.getCacheDir(), "SmartClient.apk");
        // The refused run still saved the apk; deleting it lets the second half check that a run
        // without a newer version writes no file.
        assertTrue(apk.delete());

        // the installed version is the published 1.0.1
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0.1";
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, new Intent()).setup().get();
        // When no newer version is out, the screen finishes by itself with a toast, and no
        // permission request is made.
        StandIn.idleUntil(screen::isFinishing);
        assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());
        installedNothing(screen);
        assertFalse(apk.exists());
    }

    @Test
    public void aGrantedAnswerWithInstallsStillOffSendsTheUserToTheSettings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, new Intent()).setup().get();
        StandIn.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        AndroidOPermissionActivity permission = Robolectric.buildActivity(AndroidOPermissionActivity.class, ask.intent).setup().get();
        // a declared REQUEST_INSTALL_PACKAGES is reported granted whatever the install setting says
        permission.onRequestPermissionsResult(ask.requestCode, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted answer while installs are still off keeps the permission screen open and shows
        // a dialog.
        assertFalse(permission.isFinishing());
        shadowOf(permission).getNextStartedActivityForResult(); // the request itself
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's positive button must open the system screen for allowing unknown app
        // sources.
        StandIn.idleUntil(() -> shadowOf(permission).peekNextStartedActivityForResult() != null);
        IntentForResult settings = shadowOf(permission).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());

        // Installs are turned on while in the settings and the user comes back with CANCELED,
        // which finishes the permission screen.
        shadowOf(screen.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(permission).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(permission.isFinishing());
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        // Given CANCELED as well, the download screen still starts the installer because the
        // setting is now on.
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
