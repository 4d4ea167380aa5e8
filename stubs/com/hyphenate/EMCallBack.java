/* Stand-in for the Hyphenate IM SDK: the result callback of login and logout. */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);
}
