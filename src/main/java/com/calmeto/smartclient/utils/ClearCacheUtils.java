package com.calmeto.smartclient.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of the app's cache folders: the internal one and, when there is one, the
 * external one.
 */
public class ClearCacheUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    private static File[] cacheDirs(Context context) {
        return new File[]{context.getCacheDir(), context.getExternalCacheDir()};
    }

    /** The bytes in the cache folders, e.g. "0B", "512B", "1.50KB", "2.25MB". */
    public static String getTotalCacheSize(Context context) {
        long size = 0;
        for (File dir : cacheDirs(context)) size += sizeOf(dir);
        int k = 0;
        BigDecimal value = BigDecimal.valueOf(size);
        for (; k < UNITS.length - 1 && value.compareTo(BigDecimal.valueOf(1024)) >= 0; k++) {
            value = value.divide(BigDecimal.valueOf(1024));
        }
        return (k == 0 ? value.toPlainString() : value.setScale(2, RoundingMode.HALF_UP).toPlainString()) + UNITS[k];
    }

    /** Deletes everything in the cache folders; false when something could not be deleted. */
    public static boolean clearAllCache(Context context) {
        boolean done = true;
        for (File dir : cacheDirs(context)) {
            File[] files = dir == null ? null : dir.listFiles();
            if (files == null) continue;
            for (File f : files) done &= delete(f);
        }
        return done;
    }

    private static long sizeOf(File f) {
        if (f == null) return 0;
        File[] files = f.listFiles();
        if (files == null) return f.length();
        long size = 0;
        for (File child : files) size += sizeOf(child);
        return size;
    }

    private static boolean delete(File f) {
        File[] files = f.listFiles();
        if (files != null) for (File child : files) delete(child);
        return f.delete();
    }
}
