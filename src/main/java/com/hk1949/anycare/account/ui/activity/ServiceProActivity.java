package com.hk1949.anycare.account.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseActivity;

/**
 * Shows the page of the "url" extra, the service agreement when none is given.
 */
public class ServiceProActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_pro);
        setTitle("软件使用和服务协议");
        setLeftImageButtonListener(finishActivity);
        String url = getIntent().getStringExtra("url");
        ((WebView) findViewById(R.id.web_view)).loadUrl(url != null ? url : "http://res.anhe.example/FILE/AH/2.html");
    }
}
