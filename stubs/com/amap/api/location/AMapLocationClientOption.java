// Stand-in for the AMap SDK (map renderer, location device, map search service; not served): the location request settings (not acted on: the device's last fix is used).
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum GeoLanguage { ZH, EN }

    public enum AMapLocationMode { Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP }

    public static void setLocationProtocol(AMapLocationProtocol p) {
    }

    /**
     * Each setter here ignores its argument and returns the same option, unlike the AMap SDK,
     * where the option keeps each setting for the client.
     */
    public AMapLocationClientOption setGeoLanguage(GeoLanguage language) {
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long millis) {
        return this;
    }

    public AMapLocationClientOption setInterval(long millis) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        return this;
    }

    public AMapLocationClientOption setSensorEnable(boolean enable) {
        return this;
    }

    public AMapLocationClientOption setWifiScan(boolean scan) {
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        return this;
    }
}
