/*
 * Fetches the home page advertisements with the current user's token in the URL. Each query posts
 * an empty JSON object and keeps its proxy in a list so that cancelAllRequest can cancel them all.
 * The reply is checked for result "success", and its data array is parsed with Gson. The listener
 * then gets either the list or the exception that stopped parsing.
 */
package com.hk1949.anycare.home.business.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk1949.anycare.base.BaseApplication;
import com.hk1949.anycare.bean.AdvertisementBean;
import com.hk1949.anycare.home.business.response.OnGetAdvertisementListener;
import com.hk1949.anycare.url.URL;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's advertisements.
 */
public class AdvertisementRequester {
    /**
     * Every started request stays here until cancelAllRequest. Finished ones are not taken out, so
     * the list grows by one for each query.
     */
    private final List<JsonRequestProxy> requests = new ArrayList<>();

    public void queryHomeAdvertisement(final OnGetAdvertisementListener listener) {
        // The token is read once, when the query starts; a later change of user does not affect a
        // request already built.
        JsonRequestProxy rq = new JsonRequestProxy(URL.getAdvertisements(
                UserManager.getInstance(BaseApplication.getInstance()).getToken()));
        rq.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String json) {
            }

            @Override
            public void onResponseError(String errMsg) {
                listener.onGetAdvertisementFail(new Exception(errMsg));
            }

            @Override
            public void onResult(String json) {
                List<AdvertisementBean> ads;
                try {
                    JSONObject reply = new JSONObject(json);
                    if (!"success".equals(reply.optString("result"))) {
                        // A result other than "success" becomes an Exception carrying the server
                        // message, which the catch below handles like any parse error.
                        throw new Exception(reply.optString("message"));
                    }
                    // getJSONArray throws when data is missing or is not an array. Catching
                    // Exception also covers Gson parse failures.
                    ads = new Gson().fromJson(reply.getJSONArray("data").toString(),
                            new TypeToken<List<AdvertisementBean>>() {
                            }.getType());
                } catch (Exception e) {
                    listener.onGetAdvertisementFail(e);
                    return;
                }
                // Called outside the try, so an exception thrown by the listener itself is not
                // reported back to it as a fetch failure.
                listener.onGetAdvertisementSuccess(ads);
            }

            @Override
            public void onResponseLocal(String json) {
            }
        });
        // Recorded before posting, so a cancel that follows at once still reaches this request.
        requests.add(rq);
        rq.post(new JSONObject());
    }

    public void cancelAllRequest() {
        for (JsonRequestProxy rq : requests) {
            // Cancels every request started since the last clear, whether or not it has finished.
            rq.cancel();
        }
        requests.clear();
    }
}
