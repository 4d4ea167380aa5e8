package com.hk1949.anycare.base;

import android.text.TextUtils;

import com.hk1949.anycare.user.UserManager;

public class AppConfig {

    /**
     * Guest ("guide") mode: no user is logged in, so there is no token.
     */
    public static boolean isGuideMode() {
        return TextUtils.isEmpty(UserManager.getInstance(BaseApplication.getInstance()).getToken());
    }
}
