package com.calmeto.smartclient.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Location fix helpers.
 */
public class LocationUtils {
    private static final long TWO_MINUTES = 2 * 60 * 1000;
    private final LocationManager manager;

    private LocationUtils(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationUtils getInstance(Context context) {
        return new LocationUtils(context);
    }

    /** The best last known fix of the enabled providers; null without one or without the permission. */
    @SuppressLint("MissingPermission")
    public Location showLocation() {
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && isBetterLocation(fix, best)) best = fix;
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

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
