/*
 * Refreshes the IM names and avatars of the user's doctors. rqContacts sets the URL with the
 * current token, cancels any earlier call and posts the person id. onResult keeps only replies
 * that JsonUtil.getSuccess accepts and parses the data into DoctorBean objects. It caches each
 * doctor under its IM name in IMEaseMobImpl and finally posts RefreshDoctorList on EventBus.
 */
package com.hk1949.anycare.im.business.request;

import android.content.Context;

import com.hk1949.anycare.bean.DoctorBean;
import com.hk1949.anycare.im.IMFactoryProxy;
import com.hk1949.anycare.im.data.RefreshDoctorList;
import com.hk1949.anycare.im.easemob.IMEaseMobImpl;
import com.hk1949.anycare.url.URL;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.anycare.utils.JsonUtil;
import com.hk1949.anycare.utils.Logger;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.request.JsonRequestProxy;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The user's IM contacts (doctors) from the server: their nicknames and avatars go to the IM
 * cache under their IM names, then RefreshDoctorList is posted.
 */
public class UpdateDoctorsListRequest {
    private final Context context;
    /**
     * One proxy is reused for every call. Its URL stays empty until rqContacts sets it.
     */
    private final JsonRequestProxy rqContacts = new JsonRequestProxy("");

    public UpdateDoctorsListRequest(final Context context) {
        this.context = context;
        rqContacts.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String json) {
            }

            @Override
            public void onResponseError(String errMsg) {
                // Failures are only logged: no event is posted, and the cached names stay as they
                // were.
                Logger.e("rqContacts", errMsg);
            }

            @Override
            public void onResult(String json) {
                JSONObject response = JsonUtil.getSuccess(context, json);
                // When getSuccess returns null, handling stops before any parsing, caching or
                // event.
                if (response == null) {
                    return;
                }
                // The data field is read as text and parsed into a list of DoctorBean.
                List<DoctorBean> doctors = DataParserFactory.getDataParser().parseObject(
                        response.optString("data"), new GenericTypeWrapper<List<DoctorBean>>() {}.getType());
                IMEaseMobImpl im = IMEaseMobImpl.getInstance(context);
                // Each doctor is cached under its IM name, e.g. id 42 under doctor_42, so the chat
                // UI can look up the sender. A doctor listed twice keeps the values from its last
                // entry.
                for (DoctorBean doctor : doctors) {
                    String imId = IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor(doctor.getDoctorIdNo() + "");
                    im.putNickname(imId, doctor.getPersonName());
                    im.putAvatar(imId, doctor.getPicPath());
                }
                // Posted only after every doctor is cached, so subscribers see the updated
                // lookups.
                EventBus.getDefault().post(new RefreshDoctorList());
            }

            @Override
            public void onResponseLocal(String json) {
            }
        });
    }

    public void rqContacts() throws JSONException {
        UserManager userManager = UserManager.getInstance(context);
        // Rebuilt on each call so the token in force at that moment is used.
        rqContacts.setURL(URL.queryImContacts(userManager.getToken()));
        JSONObject json = new JSONObject();
        json.put("personIdNo", userManager.getPersonId());
        // Cancels any earlier call still running on this shared proxy before posting the new one.
        rqContacts.cancel();
        rqContacts.post(json);
    }
}
