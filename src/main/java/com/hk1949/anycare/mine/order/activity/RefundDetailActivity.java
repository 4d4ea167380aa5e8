/*
 * Shows the refund detail screen: it inflates its layout, makes the left title-bar button close
 * the activity, titles the page and keeps references to three text views for the change-request,
 * revocation and service actions.
 */
package com.hk1949.anycare.mine.order.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseActivity;

public class RefundDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvChangeRequest;
    private TextView tvRevocationApplication;
    private TextView tvApplicationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);
        initViews();
    }

    /**
     * Runs after setContentView in onCreate, because the findViewById lookups only find views in
     * the layout that has already been inflated.
     */
    private void initViews() {
        setLeftImageButtonListener(finishActivity);
        setTitle("退款详情");
        tvChangeRequest = (TextView) findViewById(R.id.tv_change_request);
        tvRevocationApplication = (TextView) findViewById(R.id.tv_application_revocation);
        tvApplicationService = (TextView) findViewById(R.id.tv_application_service);
    }

    @Override
    public void onClick(View view) {

    }
}
