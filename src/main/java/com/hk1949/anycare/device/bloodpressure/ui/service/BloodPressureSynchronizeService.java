/*
 * Each start posts the current person's id, with the user's token in the URL, to the
 * blood-pressure query. A successful result's data array is parsed by Gson into BloodPressure
 * objects, saved through BloodPressureDBManager and announced with a local broadcast. The error
 * path and the result path both end by stopping this start.
 */
package com.hk1949.anycare.device.bloodpressure.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk1949.anycare.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.anycare.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.anycare.url.URL;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.anycare.utils.JsonUtil;
import com.hk1949.anycare.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Fetches the current person's blood-pressure readings from the server into
 * BloodPressureDBManager, then sends the local broadcast "BPLocalNetSynchronizer.ACTION_SYNC_BP_SUCCESS".
 */
public class BloodPressureSynchronizeService extends Service {
    public static final String ACTION_SYNC_BP_SUCCESS = "BPLocalNetSynchronizer.ACTION_SYNC_BP_SUCCESS";

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding is refused.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        UserManager userManager = UserManager.getInstance(this);
        JsonRequestProxy rq = new JsonRequestProxy(URL.queryBloodPressure(userManager.getToken()));
        rq.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseError(String errorMsg) {
                Logger.e("BloodPressureSynchronizeService", "sync failed " + errorMsg);
                // stopSelf(startId) stops the service only if no later start has arrived, so
                // overlapping syncs each finish their own request.
                stopSelf(startId);
            }

            @Override
            public void onResult(String result) {
                JSONObject response = JsonUtil.getSuccess(BloodPressureSynchronizeService.this, result);
                // When getSuccess returns null nothing is parsed, saved or broadcast, but the
                // start is still stopped below.
                if (response != null) {
                    // Gson fills BloodPressure by field name, so the server's keys must be
                    // personIdNo, systolic, diastolic, pulse and measureDatetime.
                    List<BloodPressure> readings = new Gson().fromJson(response.optJSONArray("data").toString(),
                            new TypeToken<List<BloodPressure>>() {
                            }.getType());
                    // Saving comes before the broadcast so receivers that query the database on it
                    // find the new rows.
                    BloodPressureDBManager.getInstance().save(readings);
                    LocalBroadcastManager.getInstance(BloodPressureSynchronizeService.this)
                            .sendBroadcast(new Intent(ACTION_SYNC_BP_SUCCESS));
                }
                stopSelf(startId);
            }

            @Override
            public void onResponseLocal(String response) {
            }
        });
        rq.post(Collections.singletonMap("personIdNo", userManager.getPersonId() + ""));
        // If the process is killed, this start is not redelivered.
        return START_NOT_STICKY;
    }
}
