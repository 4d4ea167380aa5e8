/*
 * Sets up an AMap client for a single fix and registers this object as its listener. startLocating
 * reports onStart, then asks for the fix. The SDK's reply arrives in onLocationChanged, which
 * chooses onSuccess or onFailed by error code. stopAndClearListener drops the callback, so a later
 * reply is ignored.
 */
package com.hk1949.map;

import android.Manifest;
import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * One location report from the AMap SDK, passed on to an OnGetLocation.
 */
public class GetLocationAmap implements AMapLocationListener {
    /**
     * The two location permissions, public so callers can request them before startLocating.
     */
    public static final String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private final AMapLocationClient client;
    private OnGetLocation onGetLocation;

    public interface OnGetLocation {
        void onSuccess(AMapLocation aMapLocation);

        void onStart();

        void onFailed();
    }

    public GetLocationAmap(Context context) {
        client = new AMapLocationClient(context);
        // setOnceLocation(true) makes the client deliver a single fix for each start.
        client.setLocationOption(new AMapLocationClientOption().setOnceLocation(true));
        client.setLocationListener(this);
    }

    public void setOnGetLocation(OnGetLocation onGetLocation) {
        this.onGetLocation = onGetLocation;
    }

    public void startLocating() {
        if (onGetLocation != null) onGetLocation.onStart();
        client.startLocation();
    }

    public void stopAndClearListener() {
        client.stopLocation();
        onGetLocation = null;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // With a cleared or never-set callback, replies do nothing.
        if (onGetLocation == null) return;
        // An error code of 0 means success in AMapLocation; any other code goes to onFailed.
        if (location.getErrorCode() == 0) {
            onGetLocation.onSuccess(location);
        } else {
            onGetLocation.onFailed();
        }
    }
}
