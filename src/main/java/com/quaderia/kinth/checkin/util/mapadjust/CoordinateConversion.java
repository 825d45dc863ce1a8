/*
 * Converts a latitude/longitude pair from one map coordinate system to another by turning it into
 * a radius and angle, nudging both with small sine and cosine terms, then shifting the result.
 */
package com.quaderia.kinth.checkin.util.mapadjust;

/**
 * 坐标转换
 */
public class CoordinateConversion {

    private static final double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

    /**
     * 火星坐标(GCJ-02)转百度坐标(BD-09)
     */
    public static Point google_bd_encrypt(double gg_lat, double gg_lon) {
        double x = gg_lon, y = gg_lat;
        // The radius comes from the input treated as plane x/y, plus a small wobble that depends
        // on latitude.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new Point(bd_lat, bd_lon);
    }
}
