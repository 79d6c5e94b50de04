// Stand-in for the AMap SDK (map renderer, location device, map search service; not served): search result codes.
package com.amap.api.services.core;

public class AMapException {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
