/* Stand-in for the AMap location SDK's result: the city reported, or an error code other than 0. */
package com.amap.api.location;

public class AMapLocation {
    static final int ERROR_CODE_FAILURE_LOCATION = 6;

    int errorCode;
    String city;

    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }
}
