// Stand-in for the AMap SDK (map renderer, location device, map search service; not served): a marker icon.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
