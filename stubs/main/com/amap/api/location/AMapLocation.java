package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap SDK (maps, location and POI search are not served by any registry):
 * a location fix with its region names and an error code (0 = a fix).
 */
public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;
    private String province, city, district, streetNum;

    public AMapLocation(Location fix, int errorCode, String errorInfo) {
        super(fix == null ? new Location("amap") : fix);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public void setRegion(String province, String city, String district, String streetNum) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.streetNum = streetNum;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreetNum() { return streetNum; }
}
