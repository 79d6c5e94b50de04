// Stand-in for the AMap SDK (map renderer, location device, map search service; not served): a marker on the map.
package com.amap.api.maps.model;

public class Marker {
}
