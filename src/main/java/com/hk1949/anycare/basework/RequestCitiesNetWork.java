/*
 * Fetches the province list with its cities. The constructor wires one request object to a
 * listener. The listener calls callBack without a null check, so setCallBack must run before
 * sendDefaultRQ. A reply that JsonUtil.getSuccess accepts has its "data" array turned into
 * Province objects. Any other reply, and any transport error, calls onError.
 */
package com.hk1949.anycare.basework;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.global.data.model.Province;
import com.hk1949.anycare.url.URL;
import com.hk1949.anycare.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The provinces with their cities, from the server.
 */
public class RequestCitiesNetWork {
    /**
     * The same request object serves every send.
     */
    private final JsonRequestProxy rq = new JsonRequestProxy(URL.queryCities());
    private IGetProvince callBack;

    public interface IGetProvince {
        void getProvinces(ArrayList<Province> provinces);

        void onError();
    }

    public RequestCitiesNetWork(final BaseActivity activity) {
        rq.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String json) {
            }

            @Override
            public void onResponseError(String errMsg) {
                callBack.onError();
            }

            @Override
            public void onResult(String json) {
                // A null result means the reply was not accepted, and it is reported as an error.
                JSONObject reply = JsonUtil.getSuccess(activity, json);
                if (reply == null) {
                    callBack.onError();
                    return;
                }
                // The array is turned back into text and given to Gson with a TypeToken, so the
                // elements become Province objects rather than generic maps.
                ArrayList<Province> provinces = new Gson().fromJson(reply.optJSONArray("data").toString(),
                        new TypeToken<ArrayList<Province>>() {
                        }.getType());
                callBack.getProvinces(provinces);
            }

            @Override
            public void onResponseLocal(String json) {
            }
        });
    }

    public void setCallBack(IGetProvince callBack) {
        this.callBack = callBack;
    }

    public void sendDefaultRQ() {
        // Cancels any earlier post on this request, then sends an empty JSON body.
        rq.cancel();
        rq.post(new JSONObject());
    }
}
