package com.hk1949.anycare.bean;

/** A home banner: picture, title and the page a click opens. */
public class AdvertisementBean {
    private String adPathPic, adTitle, adUrl;

    public String getAdPathPic() {
        return adPathPic;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdUrl() {
        return adUrl;
    }
}
