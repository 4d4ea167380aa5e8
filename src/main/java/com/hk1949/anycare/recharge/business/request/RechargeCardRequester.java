/*
 * Posts a card's short url as JSON to the bind address, with the token in its query, and reports
 * the result through OnBindCardListener. Network errors, non-success replies, unparsable replies
 * and a body that cannot be built all end in onBindFail; only a reply whose result is "success"
 * calls onBindSuccess.
 */
package com.hk1949.anycare.recharge.business.request;

import com.hk1949.anycare.recharge.business.response.OnBindCardListener;
import com.hk1949.anycare.url.URL;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a recharge card, named by its short url, to the user's account.
 */
public class RechargeCardRequester {

    public void bindCard(String token, String shortUrl, final OnBindCardListener listener) {
        JsonRequestProxy rq = new JsonRequestProxy(URL.bindRechargeCard(token));
        rq.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String json) {
            }

            @Override
            public void onResponseError(String errMsg) {
                // The transport's error text becomes the exception message.
                listener.onBindFail(new Exception(errMsg));
            }

            @Override
            public void onResult(String json) {
                try {
                    JSONObject reply = new JSONObject(json);
                    // optString gives an empty string when result is missing, so such a reply
                    // counts as a failure.
                    if ("success".equals(reply.optString("result"))) {
                        listener.onBindSuccess();
                    } else {
                        // The message is empty when the server sent none.
                        listener.onBindFail(new Exception(reply.optString("message")));
                    }
                } catch (JSONException e) {
                    // A reply that is not a JSON object fails with the parse exception itself.
                    listener.onBindFail(e);
                }
            }

            @Override
            public void onResponseLocal(String json) {
            }
        });
        try {
            // If building the body throws, the request is never sent and the listener fails at
            // once.
            rq.post(new JSONObject().put("shortUrl", shortUrl));
        } catch (JSONException e) {
            listener.onBindFail(e);
        }
    }
}
