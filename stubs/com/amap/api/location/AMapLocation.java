// Stand-in for the AMap SDK (map renderer, location device, map search service; not served): a location fix with its address parts (empty here: no address service).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    AMapLocation(Location fix) {
        super(fix);
    }

    public String getAddress() {
        return "";
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return "";
    }
}
