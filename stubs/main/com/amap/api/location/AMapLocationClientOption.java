package com.amap.api.location;

/**
 * Stand-in for the AMap SDK (maps, location and POI search are not served by any registry):
 * the options of a location request (the stand-in's client gives one fix per start whatever they are).
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }
}
