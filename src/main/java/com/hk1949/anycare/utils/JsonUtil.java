package com.hk1949.anycare.utils;

import android.content.Context;
import android.widget.Toast;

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
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        return null;
    }
}
