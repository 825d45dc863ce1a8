package com.baidu.location;

/** Stand-in for the Baidu location SDK's BDLocationListener: how LocationClient reports. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String s, int i);
}
