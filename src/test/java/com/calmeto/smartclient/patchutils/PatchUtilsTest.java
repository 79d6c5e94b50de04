/*
 * Covers the version rules behind the update check and the patch install flow. doBsPath applies a
 * binary diff to the APK at the app's sourceDir. It writes the result to cache as SmartClient.apk
 * and starts an ACTION_VIEW intent typed as a package archive. A patch that cannot be applied
 * starts nothing and shows the patch_failed toast.
 */
package com.calmeto.smartclient.patchutils;

import android.app.Application;
import android.content.Intent;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.utils.Utils;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PatchUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * split takes a regex, so the dot is escaped, and "1.10.0" gives the parts 1, 10, 0.
     */
    private static String[] v(String version) {
        return version.split("\\.");
    }

    @Test
    public void versionRulesOfTheUpdateCheck() {
        assertTrue(Utils.needUpdate(v("1.0.0"), v("1.0.1")));
        // Parts are compared as numbers, not as text, so 9 is less than 10.
        assertTrue(Utils.needUpdate(v("1.9.0"), v("1.10.0")));
        assertTrue(Utils.needUpdate(v("1.0"), v("1.0.0.1")));
        assertFalse(Utils.needUpdate(v("1.0.1"), v("1.0.1")));
        assertFalse(Utils.needUpdate(v("1.0.0"), v("1.0")));
        assertFalse(Utils.needUpdate(v("2.0.0"), v("1.9.9")));
        // patchUpdate holds for 1.0.0 to 1.0.3, where only the last part changed, but not for
        // 1.0.9 to 1.1.0.
        assertTrue(Utils.patchUpdate(v("1.0.0"), v("1.0.3")));
        assertFalse(Utils.patchUpdate(v("1.0.9"), v("1.1.0")));
        assertTrue(Utils.needUpdateTest(v("1.0.0"), v("1.0.0.2")));
        assertFalse(Utils.needUpdateTest(v("1.0.0"), v("1.0.1")));
    }

    @Test
    public void patchTurnsTheInstalledApkIntoTheNewOneForTheInstaller() throws Exception {
        StandIn.reset();
        // next is installed shifted by 500 bytes with one byte altered, so the diff has real copy
        // and change work to do.
        byte[] installed = new byte[30000], next = new byte[31000];
        new Random(1).nextBytes(installed);
        System.arraycopy(installed, 0, next, 500, installed.length);
        next[20000] ^= 0x5a;
        File apk = new File(app.getFilesDir(), "base.apk");
        Files.write(apk.toPath(), installed);
        // Pointing sourceDir at the written file makes it the installed APK that doBsPath reads.
        app.getApplicationInfo().sourceDir = apk.getPath();
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(installed, next, patch);
        // The patch goes under getSdPath with the name SmartClient.patch, created first if it is
        // missing.
        File patchFile = new File(PatchUtils.getSdPath(), "SmartClient.patch");
        patchFile.getParentFile().mkdirs();
        Files.write(patchFile.toPath(), patch.toByteArray());

        PatchUtils.doBsPath(app, patchFile.getPath());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(next, Files.readAllBytes(new File(app.getCacheDir(), "SmartClient.apk").toPath()));

        // Bytes that are not a diff must fail without starting the installer.
        Files.write(patchFile.toPath(), "no patch".getBytes());
        PatchUtils.doBsPath(app, patchFile.getPath());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.patch_failed), ShadowToast.getTextOfLatestToast());
    }
}
