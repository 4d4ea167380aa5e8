package com.hk1949.anycare.scancode.business.parser;

/**
 * Codes that are web links: a recharge card is "http(s)://<host>/.../card/<short url>".
 */
public class HttpBusinessTypeParser {

    public static boolean isRechargeCardBusiness(String code) {
        return code != null && code.matches("https?://[^/]+/(.*/)?card/\\w+");
    }
}
