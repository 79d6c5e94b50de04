// Stand-in for Google Maps (needs the Play services app; not served): screen points of coordinates at a fixed scale of 100000 pixels a degree (the map has no camera).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {
    private static final double SCALE = 1e5;

    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round(p.longitude * SCALE), (int) Math.round(-p.latitude * SCALE));
    }

    public LatLng fromScreenLocation(Point p) {
        return new LatLng(-p.y / SCALE, p.x / SCALE);
    }
}
