/*
 * Opens an advertisement's page by starting WebViewerActivity with the ad's address and title.
 */
package com.hk1949.anycare.home.business.process;

import android.content.Context;
import android.content.Intent;

import com.hk1949.anycare.bean.AdvertisementBean;
import com.hk1949.anycare.global.ui.activity.WebViewerActivity;

public class AdvertisementProcessor {

    /** Opens the ad's page. */
    public static void jumpFromAdvertisement(Context context, AdvertisementBean ad) {
        Intent intent = new Intent(context, WebViewerActivity.class);
        // These keys must match the "URL" and "title" extras that WebViewerActivity reads, so both
        // sides have to change together.
        intent.putExtra("URL", ad.getAdUrl());
        intent.putExtra("title", ad.getAdTitle());
        context.startActivity(intent);
    }
}
