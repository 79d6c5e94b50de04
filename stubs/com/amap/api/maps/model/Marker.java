// Stand-in for the AMap SDK (map renderer, location device, map search service; not served): a marker on the map, where it was put or moved.
package com.amap.api.maps.model;

public class Marker {
    private LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void remove() {
    }
}
