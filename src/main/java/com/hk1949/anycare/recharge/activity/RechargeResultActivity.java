/*
 * Shows on the plain-screen layout whether a recharge-card bind worked, followed by any detail
 * text the caller passed.
 */
package com.hk1949.anycare.recharge.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseActivity;

/**
 * The outcome of a recharge-card bind ("key_bind_result") and its detail ("key_result_detail").
 */
public class RechargeResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        setTitle("充值卡");
        setLeftImageButtonListener(finishActivity);
        // A missing result flag counts as a failed bind.
        boolean ok = getIntent().getBooleanExtra("key_bind_result", false);
        // With no detail only the outcome line shows; with one it follows on a second line, e.g.
        // false and "card used" give 绑定失败 then card used.
        String detail = getIntent().getStringExtra("key_result_detail");
        ((TextView) findViewById(R.id.tv_extras)).setText((ok ? "绑定成功" : "绑定失败")
                + (detail == null ? "" : "\n" + detail));
    }
}
