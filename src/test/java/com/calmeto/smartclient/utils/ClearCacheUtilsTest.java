/*
 * Checks that getTotalCacheSize adds up the internal and external cache folders, nested files
 * included. It formats the total as bytes below 1024, or as KB or MB with two decimals.
 * clearAllCache must empty the internal cache but keep the folder itself.
 */
package com.calmeto.smartclient.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClearCacheUtilsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Writes a zero-filled file of the given size, creating parent folders first.
     */
    private static void write(File f, int bytes) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void sizesAndClearsBothCacheFolders() throws Exception {
        assertEquals("0B", ClearCacheUtils.getTotalCacheSize(app));
        write(new File(app.getCacheDir(), "picasso-cache/a"), 1000);
        // 1000 bytes is under 1024, so it is shown as a plain byte count.
        assertEquals("1000B", ClearCacheUtils.getTotalCacheSize(app));
        write(new File(app.getExternalCacheDir(), "b"), 2072);
        // 1000 + 2072 = 3072 = 3 × 1024, so the file in the external cache counts toward 3.00KB.
        assertEquals("3.00KB", ClearCacheUtils.getTotalCacheSize(app));
        write(new File(app.getCacheDir(), "c"), 3 << 20);
        // 3 << 20 is 3145728, and the total 3148800 divided by 1048576 is about 3.003, shown as
        // 3.00MB.
        assertEquals("3.00MB", ClearCacheUtils.getTotalCacheSize(app));

        assertTrue(ClearCacheUtils.clearAllCache(app));
        assertEquals("0B", ClearCacheUtils.getTotalCacheSize(app));
        assertTrue(app.getCacheDir().isDirectory());
        assertArrayEquals(new String[0], app.getCacheDir().list());
    }
}
