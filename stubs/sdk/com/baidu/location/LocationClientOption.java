package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption: the mode picks Android's location
 * providers (GPS and network, GPS alone, network alone); isNeedAddress asks for the address.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Device_Sensors, Battery_Saving
    }

    LocationMode mode = LocationMode.Hight_Accuracy;
    boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
