package com.hk1949.anycare.account.ui.activity;

import android.os.Bundle;

import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseActivity;

/**
 * The forgotten-password screen, which the app only opens.
 */
public class VerifyCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_title_bar);
        setTitle("忘记密码");
        setLeftImageButtonListener(finishActivity);
    }
}
