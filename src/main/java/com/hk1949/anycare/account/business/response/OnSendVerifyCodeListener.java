/*
 * The two outcomes of a verify-code request, as VerifyCodeRequester reports them.
 */
package com.hk1949.anycare.account.business.response;

public interface OnSendVerifyCodeListener {

    void onSendVerifyCodeSuccess();

    void onSendVerifyCodeFail(Exception e);
}
