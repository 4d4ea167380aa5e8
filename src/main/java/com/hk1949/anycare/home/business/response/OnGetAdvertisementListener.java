/*
 * A callback pair for AdvertisementRequester: either the parsed ad list or the exception that
 * stopped the fetch.
 */
package com.hk1949.anycare.home.business.response;

import com.hk1949.anycare.bean.AdvertisementBean;

import java.util.List;

public interface OnGetAdvertisementListener {
    void onGetAdvertisementSuccess(List<AdvertisementBean> list);

    void onGetAdvertisementFail(Exception e);
}
