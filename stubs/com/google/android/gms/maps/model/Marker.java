// Stand-in for Google Maps (needs the Play services app; not served): a marker on the map, where it was put or moved.
package com.google.android.gms.maps.model;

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

    public void setDraggable(boolean draggable) {
    }

    public void showInfoWindow() {
    }

    public void remove() {
    }
}
