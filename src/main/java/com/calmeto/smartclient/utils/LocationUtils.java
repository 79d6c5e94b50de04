package com.calmeto.smartclient.utils;

import android.location.Location;

/**
 * Location fix helpers.
 */
public class LocationUtils {
    private static final long TWO_MINUTES = 2 * 60 * 1000;

    /**
     * Whether fix should replace best: any fix beats none, one more than two minutes newer wins,
     * one more than two minutes older loses; otherwise the more accurate wins, a newer one also when
     * it is no less accurate, or up to 200 m less accurate from the same provider.
     */
    public static boolean isBetterLocation(Location fix, Location best) {
        if (best == null) return true;
        long age = fix.getTime() - best.getTime();
        if (age > TWO_MINUTES) return true;
        if (age < -TWO_MINUTES) return false;
        float worse = fix.getAccuracy() - best.getAccuracy();
        boolean sameProvider = fix.getProvider() == null ? best.getProvider() == null : fix.getProvider().equals(best.getProvider());
        return worse < 0 || age > 0 && worse == 0 || age > 0 && worse <= 200 && sameProvider;
    }
}
