package com.hk1949.anycare.account.ui.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

/**
 * The forgotten-password screen, which the app only opens.
 */
public class VerifyCodeActivity extends PlainScreenActivity {
    public VerifyCodeActivity() {
        super("忘记密码");
    }
}
