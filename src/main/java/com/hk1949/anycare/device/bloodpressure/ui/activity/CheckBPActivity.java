/*
 * Calibration screen whose top bar offers back and "save"; save only opens BloodPressureActivity,
 * and nothing here stores input.
 */
package com.hk1949.anycare.device.bloodpressure.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseActivity;

public class CheckBPActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout lay_right_text;
    private ImageView iv_topLeft;
    private TextView tvTitle;
    private TextView tv_topRight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_bp);
        initView();
        setListeners();
    }

    private void initView() {
        iv_topLeft = (ImageView) findViewById(R.id.iv_top_left);
        tvTitle = (TextView) findViewById(R.id.tx_top_title);
        tv_topRight= (TextView) findViewById(R.id.tv_right_text);
        lay_right_text= (LinearLayout) findViewById(R.id.lay_right_text);
        // The right-hand text area is made visible so the save label can be tapped.
        lay_right_text.setVisibility(View.VISIBLE);
        tvTitle.setText("校准血压");
        tv_topRight.setText("保存");
    }
    private void setListeners() {
        iv_topLeft.setOnClickListener(this);
        tv_topRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One listener serves both top-bar views, chosen by view id.
        switch (view.getId()) {
            case R.id.iv_top_left:
                onBackPressed();
                break;
            case R.id.tv_right_text:
                // Opens the main blood pressure screen on top of this one without finishing it.
                startActivity(new Intent(this,BloodPressureActivity.class));
                break;
            default:
                break;
        }
    }
}
