/*
 * Asks the server to text a login verify code to a phone. The reply's data is ignored, so success
 * means only that the server answered "success". A failure passes on the server's message, or an
 * exception with no message when no reply came.
 */
package com.hk1949.anycare.account.business.request;

import com.hk1949.anycare.account.business.response.OnSendVerifyCodeListener;
import com.hk1949.anycare.url.URL;

public class VerifyCodeRequester extends BaseRequester {

    public void sendLoginVerifyCode(String phone, final OnSendVerifyCodeListener listener) {
        post(URL.sendLoginVerifyCode(), new Reply() {
            @Override
            public void onData(String data) {
                listener.onSendVerifyCodeSuccess();
            }

            @Override
            public void onFail(Exception e) {
                listener.onSendVerifyCodeFail(e);
            }
        }, "mobilephone", phone);
    }
}
