/*
 * Sends the two login requests through the inherited post and turns each answer into
 * OnLoginListener calls. Both share one reply adapter, which reads the "person" and "token" keys
 * of the data text into a Person and a token. Failures reach onLoginFail with the exception post
 * built. The base list keeps every pending call, so cancelAllRequest stops them.
 */
package com.hk1949.anycare.account.business.request;

import com.hk1949.anycare.account.business.response.OnLoginListener;
import com.hk1949.anycare.bean.Person;
import com.hk1949.anycare.url.URL;

public class PersonRequester extends BaseRequester {

    public void login(String phone, String password, OnLoginListener listener) {
        // The fields alternate name and value, so post builds the form {mobilephone: phone,
        // password: password}.
        post(URL.loginByPassword(), reply(listener), "mobilephone", phone, "password", password);
    }

    /**
     * The server registers a number it does not know.
     */
    public void loginByVerifyCode(String phone, String code, OnLoginListener listener) {
        post(URL.loginByVerifyCode(), reply(listener), "mobilephone", phone, "code", code);
    }

    /**
     * Parsing happens only on a "success" reply, because post calls onData only then.
     */
    private Reply reply(final OnLoginListener listener) {
        return new Reply() {
            @Override
            public void onData(String data) {
                listener.onLoginSuccess(dataParser.getValue(data, "person", Person.class),
                        dataParser.getValue(data, "token", String.class));
            }

            @Override
            public void onFail(Exception e) {
                listener.onLoginFail(e);
            }
        };
    }
}
