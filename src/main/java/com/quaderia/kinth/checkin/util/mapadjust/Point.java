/*
 * Holds a latitude and longitude that cannot change after construction; the constructor takes
 * latitude first, and the coordinate conversion returns its result in this form.
 */
package com.quaderia.kinth.checkin.util.mapadjust;

/**
 * 经纬度坐标点
 */
public class Point {

    private double lat;//纬度
    private double lng;//经度

    public Point(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public String toString() {
        return "Point{" +
                "lat=" + lat +
                ", lng=" + lng +
                '}';
    }
}
