/* Stand-in for the AMap location SDK's listener: receives each location report. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
