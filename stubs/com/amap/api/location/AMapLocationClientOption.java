/* Stand-in for the AMap location SDK's options: one report or one every interval (ms). */
package com.amap.api.location;

public class AMapLocationClientOption {
    boolean onceLocation;
    long interval = 2000;

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }
}
