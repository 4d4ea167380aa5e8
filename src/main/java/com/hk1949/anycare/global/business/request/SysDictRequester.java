/*
 * Fetches dictionary entries for a list of types. The request body is {"types":[...]}, posted to
 * URL.querySysDict() through a JsonRequestProxy. The reply is parsed in onResult, and transport
 * errors come through onResponseError. Each failure (transport, a non-success result, a missing
 * data object, or building the body) reaches the listener as onGetSysDictFail.
 */
package com.hk1949.anycare.global.business.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk1949.anycare.global.business.response.OnGetSysDictListener;
import com.hk1949.anycare.global.data.model.SysDict;
import com.hk1949.anycare.url.URL;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The server's dictionary entries, by type.
 */
public class SysDictRequester {

    /**
     * Answers the entries of the given types, keyed by type (a type without entries is absent).
     */
    public void queryByType(List<String> types, final OnGetSysDictListener listener) {
        JsonRequestProxy rq = new JsonRequestProxy(URL.querySysDict());
        rq.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            // Left empty; the reply is handled in onResult.
            @Override
            public void onResponseSuccess(String json) {
            }

            @Override
            public void onResponseError(String errMsg) {
                // Transport errors reach the listener as a plain Exception that carries the
                // proxy's message.
                listener.onGetSysDictFail(new Exception(errMsg));
            }

            @Override
            public void onResult(String json) {
                try {
                    JSONObject reply = new JSONObject(json);
                    // Any result other than the literal "success" becomes a JSONException,
                    // including a missing field, which optString reads as "". The catch below then
                    // handles it the same way as a parse error.
                    if (!"success".equals(reply.optString("result"))) {
                        throw new JSONException(reply.optString("message"));
                    }
                    // getJSONObject throws when data is missing or is not an object. Gson reads
                    // each key as a type and its array as the entries, e.g.
                    // {"sex":[{"value":"1"}]} gives key sex with one SysDict.
                    Map<String, List<SysDict>> dictMap = new Gson().fromJson(reply.getJSONObject("data").toString(),
                            new TypeToken<Map<String, List<SysDict>>>() {
                            }.getType());
                    listener.onGetSysDictSuccess(dictMap);
                } catch (JSONException e) {
                    listener.onGetSysDictFail(e);
                }
            }

            @Override
            public void onResponseLocal(String json) {
            }
        });
        try {
            // The list is copied into a JSONArray under "types". put declares JSONException, which
            // goes to the same failure callback.
            rq.post(new JSONObject().put("types", new JSONArray(types)));
        } catch (JSONException e) {
            listener.onGetSysDictFail(e);
        }
    }
}
