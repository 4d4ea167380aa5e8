/*
 * Looks up the doctor behind a scanned code and opens that doctor's detail screen. The constructor
 * keeps the activity and id; sendDefaultRQ posts the id with the current token and, on a reply,
 * turns its data object into a DoctorBean passed as the "bean" extra.
 */
package com.hk1949.anycare.scan;

import android.content.Intent;

import com.google.gson.Gson;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.bean.DoctorBean;
import com.hk1949.anycare.doctor.DoctorDetailInfoActivity;
import com.hk1949.anycare.url.URL;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A scanned doctor card: asks the server for the doctor and opens the doctor's detail.
 */
public class ScanDoctorInfo {
    private final BaseActivity activity;
    private final String doctorId;

    public ScanDoctorInfo(BaseActivity activity, String doctorId) {
        this.activity = activity;
        this.doctorId = doctorId;
    }

    public void sendDefaultRQ() {
        // The token is the one stored now, empty in guest mode.
        JsonRequestProxy rq = new JsonRequestProxy(URL.queryDoctorById(UserManager.getInstance(activity).getToken()));
        rq.setJsonResponseListener(new CommonJsonResponseListener2(activity) {
            @Override
            public void onResponse(JSONObject response) {
                // A null response opens nothing.
                if (response != null) {
                    // Gson maps the reply's data object onto DoctorBean by field name.
                    DoctorBean doctor = new Gson().fromJson(response.optJSONObject("data").toString(), DoctorBean.class);
                    activity.startActivity(new Intent(activity, DoctorDetailInfoActivity.class).putExtra("bean", doctor));
                }
            }
        });
        try {
            // The id goes as the doctorIdNo field; if building the body throws, the error is only
            // printed and no request is sent.
            rq.post(new JSONObject().put("doctorIdNo", doctorId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
