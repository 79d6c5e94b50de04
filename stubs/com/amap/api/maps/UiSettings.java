// Stand-in for the AMap SDK (map renderer, location device, map search service; not served): the map's control settings.
package com.amap.api.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setLogoBottomMargin(int margin) {
    }
}
