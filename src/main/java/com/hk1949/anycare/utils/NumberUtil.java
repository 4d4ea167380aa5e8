package com.hk1949.anycare.utils;

import java.text.DecimalFormat;

public class NumberUtil {

    /**
     * Up to two decimals, none when whole: 50 gives "50", 12.5 gives "12.5".
     */
    public static String formatValue(double value) {
        return formatValue(value, "0.##");
    }

    public static String formatValue(double value, String pattern) {
        return new DecimalFormat(pattern).format(value);
    }
}
