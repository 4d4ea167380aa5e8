/* Stand-in for the AMap location SDK's client, as a device whose location is set by hand (like an
   emulator's location setting): it reports the city named by system property "amap.city" (or key "city" of
   SharedPreferences "amap"), with optional "amap.cityCode" and "amap.province"; with no city
   set a report fails with an error code other than 0. Reports arrive on the main looper. */
package com.amap.api.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (option.onceLocation) {
                started = false;
            } else {
                handler.postDelayed(this, option.interval);
            }
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        SharedPreferences prefs = context.getSharedPreferences("amap", Context.MODE_PRIVATE);
        AMapLocation location = new AMapLocation();
        location.city = setting(prefs, "city");
        if (TextUtils.isEmpty(location.city)) {
            location.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION;
            return location;
        }
        location.cityCode = setting(prefs, "cityCode");
        location.province = setting(prefs, "province");
        return location;
    }

    private static String setting(SharedPreferences prefs, String key) {
        return System.getProperty("amap." + key, prefs.getString(key, null));
    }
}
