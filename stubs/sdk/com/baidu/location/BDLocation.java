package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one position as LocationClient reports it
 * (latitude, longitude, radius in metres, time "yyyy-MM-dd HH:mm:ss" and, when asked for, the
 * address).
 */
public class BDLocation {
    double latitude;
    double longitude;
    float radius;
    String time;
    String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getTime() {
        return time;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
