/*
 * Keeps app-wide switches and the home city in the private SharedPreferences file global_config.
 * Each boolean getter falls back to false when its key was never written, and each setter writes
 * with apply(). The city is stored as a Gson JSON string under "location" and is read and written
 * through the application instance instead of a caller context.
 */
package com.hk1949.anycare.global.business.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.hk1949.anycare.base.BaseApplication;
import com.hk1949.anycare.global.data.model.HKLocation;

/**
 * App-wide settings kept on the device: debug mode, shake feedback and the home page's city.
 */
public class GlobalConfigRequester {

    /**
     * Every accessor looks the file up again from the context it is given; nothing is cached in
     * this class.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("global_config", Context.MODE_PRIVATE);
    }

    public boolean isDebugMode(Context context) {
        // An unset key reads as false, so debug mode stays off until setDebugMode(context, true)
        // is called.
        return sp(context).getBoolean("debug_mode", false);
    }

    public void setDebugMode(Context context, boolean debug) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getter called right after already sees the new value.
        sp(context).edit().putBoolean("debug_mode", debug).apply();
    }

    public boolean isShakeFeedbackEnable(Context context) {
        return sp(context).getBoolean("shake_feedback", false);
    }

    public void setShakeFeedbackEnable(Context context, boolean enable) {
        sp(context).edit().putBoolean("shake_feedback", enable).apply();
    }

    public void setShakeFeedbackEnableOperated(Context context, boolean operated) {
        // Stored under its own key, apart from the shake_feedback value itself.
        sp(context).edit().putBoolean("shake_feedback_operated", operated).apply();
    }

    /**
     * The saved city, or null when none was saved.
     */
    public HKLocation getCurrentLocation() {
        // With nothing saved, getString returns null and Gson turns a null string into a null
        // HKLocation.
        return new Gson().fromJson(sp(BaseApplication.getInstance()).getString("location", null), HKLocation.class);
    }

    public void setCurrentLocation(HKLocation location) {
        // The JSON mirrors the HKLocation field names, so renaming a field leaves that field null
        // when older saved values are read back.
        sp(BaseApplication.getInstance()).edit().putString("location", new Gson().toJson(location)).apply();
    }

    public boolean isLocationManualChanged(Context context) {
        // Reads false until setLocationManualChanged has stored true.
        return sp(context).getBoolean("location_manual", false);
    }

    public void setLocationManualChanged(Context context, boolean changed) {
        sp(context).edit().putBoolean("location_manual", changed).apply();
    }
}
