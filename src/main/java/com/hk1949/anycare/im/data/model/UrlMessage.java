package com.hk1949.anycare.im.data.model;

/** The data of a URL chat message. */
public class UrlMessage {
    private String title, targetURL;

    public String getTitle() {
        return title;
    }

    public String getTargetURL() {
        return targetURL;
    }
}
