package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's BitmapDescriptor: the image resource a marker is drawn with. */
public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
