package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's BaiduMap (a renderer: plain stand-in): keeps the location layer
 * state, its data and configuration, and the last map status it was moved to, and has its MapView
 * show them.
 */
public class BaiduMap {
    private final MapView view;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;
    private MapStatusUpdate mapStatus;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.postInvalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        view.postInvalidate();
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public MyLocationConfiguration getLocationConfiguration() {
        return locationConfiguration;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update;
        view.postInvalidate();
    }

    public MapStatusUpdate getMapStatus() {
        return mapStatus;
    }
}
