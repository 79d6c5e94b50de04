// Stand-in for the AMap SDK (map renderer, location device, map search service; not served): receives location fixes.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
