/* Stand-in for the AMap location SDK's options: the app asks for one report, the only kind the client
   stand-in gives. */
package com.amap.api.location;

public class AMapLocationClientOption {
    public AMapLocationClientOption setOnceLocation(boolean once) {
        return this;
    }
}
