// Stand-in for Google Maps (needs the Play services app; not served): a marker on the map.
package com.google.android.gms.maps.model;

public class Marker {
    public void showInfoWindow() {
    }
}
