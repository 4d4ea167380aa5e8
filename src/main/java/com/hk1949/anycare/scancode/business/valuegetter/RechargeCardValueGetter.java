package com.hk1949.anycare.scancode.business.valuegetter;

public class RechargeCardValueGetter {

    /** The card's short url: the last part of the link. */
    public static String getShortUrl(String code) {
        return code.substring(code.lastIndexOf('/') + 1);
    }
}
