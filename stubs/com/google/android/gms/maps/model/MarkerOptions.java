// Stand-in for Google Maps (needs the Play services app; not served): what a new marker shows and where (the stand-in map draws nothing).
package com.google.android.gms.maps.model;

public class MarkerOptions {
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }
}
