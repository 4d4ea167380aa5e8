package com.hk1949.anycare.account.business.response;

import com.hk1949.anycare.bean.Person;

public interface OnLoginListener {

    void onLoginSuccess(Person person, String token);

    /**
     * The exception's message is the server's, or null when the server could not be reached.
     */
    void onLoginFail(Exception e);
}
