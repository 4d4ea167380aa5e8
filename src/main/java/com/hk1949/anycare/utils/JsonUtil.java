package com.hk1949.anycare.utils;

import android.content.Context;

import com.hk1949.anycare.factory.ToastFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * The whole reply when its "result" is "success"; otherwise its "message" is toasted and the
     * answer is null.
     */
    public static JSONObject getSuccess(Context context, String json) {
        String message;
        try {
            JSONObject reply = new JSONObject(json);
            if ("success".equals(reply.optString("result"))) {
                return reply;
            }
            message = reply.optString("message", "操作失败");
        } catch (JSONException e) {
            message = "数据解析失败";
        }
        ToastFactory.showToast(context, message);
        return null;
    }
}
