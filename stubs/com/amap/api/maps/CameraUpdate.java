// Stand-in for the AMap SDK (map renderer, location device, map search service; not served): a camera move (the stand-in map has no camera).
package com.amap.api.maps;

public class CameraUpdate {
}
