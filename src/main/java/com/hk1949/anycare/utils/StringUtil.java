package com.hk1949.anycare.utils;

public class StringUtil {

    /**
     * null, blank, or the text "null" (as a server may send it).
     */
    public static boolean isNull(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
