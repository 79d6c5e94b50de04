// Stand-in for the AMap SDK (map renderer, location device, map search service; not served): screen points of coordinates at a fixed scale of 100000 pixels a degree (the map has no camera).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public class Projection {
    private static final double SCALE = 1e5;

    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round(p.longitude * SCALE), (int) Math.round(-p.latitude * SCALE));
    }

    public LatLng fromScreenLocation(Point p) {
        return new LatLng(-p.y / SCALE, p.x / SCALE);
    }
}
