/*
 * Opens the address in the "URL" extra in the layout's WebView and puts the "title" extra in the
 * title bar. AdvertisementProcessor fills both extras under these exact keys.
 */
package com.hk1949.anycare.global.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseActivity;

/**
 * Shows the page of the "URL" extra under the "title" extra.
 */
public class WebViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_pro);
        setTitle(getIntent().getStringExtra("title"));
        setLeftImageButtonListener(finishActivity);
        ((WebView) findViewById(R.id.web_view)).loadUrl(getIntent().getStringExtra("URL"));
    }
}
