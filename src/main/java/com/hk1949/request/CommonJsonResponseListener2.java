package com.hk1949.request;

import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.factory.ToastFactory;
import com.hk1949.anycare.utils.JsonUtil;

import org.json.JSONObject;

/**
 * Hands onResponse the whole reply checked by JsonUtil.getSuccess (null when the server refused
 * it, whose message is then toasted); a network error is toasted unless turned off.
 * No member may be named getActivity, hideProgressDialog or mUserManager: the anonymous
 * subclasses mean their enclosing fragment's members by those names.
 */
public abstract class CommonJsonResponseListener2 implements JsonRequestProxy.JsonResponseListener {
    private final BaseActivity host;
    private final boolean toastError;

    public CommonJsonResponseListener2(BaseActivity host) {
        this(host, true);
    }

    public CommonJsonResponseListener2(BaseActivity host, boolean toastError) {
        this.host = host;
        this.toastError = toastError;
    }

    public abstract void onResponse(JSONObject response);

    @Override
    public void onResult(String json) {
        onResponse(JsonUtil.getSuccess(host, json));
    }

    @Override
    public void onResponseSuccess(String json) {
    }

    @Override
    public void onResponseLocal(String json) {
    }

    @Override
    public void onResponseError(String errorMessage) {
        if (toastError) {
            ToastFactory.showToast(host, errorMessage, "网络异常");
        }
    }
}
