/* Stand-in for the AMap location SDK's client, as a device whose location is set by hand (like an
   emulator's location setting): each startLocation() gives one report, on the main looper, of the city
   named by system property "amap.city" (or key "city" of SharedPreferences "amap"); with no city set
   the report fails with an error code other than 0. */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private final Runnable report = () -> listener.onLocationChanged(locate());

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    private AMapLocation locate() {
        AMapLocation location = new AMapLocation();
        location.city = System.getProperty("amap.city",
                context.getSharedPreferences("amap", Context.MODE_PRIVATE).getString("city", null));
        if (TextUtils.isEmpty(location.city)) {
            location.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION;
        }
        return location;
    }
}
