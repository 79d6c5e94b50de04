// Stand-in for Google Maps (needs the Play services app; not served): a marker icon.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
