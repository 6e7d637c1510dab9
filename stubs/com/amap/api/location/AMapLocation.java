package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * A stand-in for the AMap location SDK, a device: a location result, an Android Location with an
 * error code (0 = success). The address is the Location's extra "address" when it has one, else
 * built from latitude and longitude; the other place names are empty.
 */
public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;
    private final String address;

    AMapLocation(Location location, int errorCode, String errorInfo, boolean needAddress) {
        super(location);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        Bundle extras = location.getExtras();
        String extra = extras == null ? null : extras.getString("address");
        if (!needAddress) {
            address = "";
        } else if (extra != null) {
            address = extra;
        } else {
            address = "纬度" + getLatitude() + "，经度" + getLongitude();
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** 定位来源：1 GPS，5 网络，出错时 0 */
    public int getLocationType() {
        if (errorCode != 0) {
            return 0;
        }
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 5;
    }

    public String getAddress() {
        return address;
    }

    public String getCountry() {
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

    public String getStreet() {
        return "";
    }

    public String getStreetNum() {
        return "";
    }

    public String getCityCode() {
        return "";
    }

    public String getAdCode() {
        return "";
    }
}
