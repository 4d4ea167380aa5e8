package com.hk1949.anycare.utils;

import java.util.Calendar;

public class AgeUtil {

    /**
     * Full years from the birth date to today.
     */
    public static int getAge(long birthMillis) {
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthMillis);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        birth.set(Calendar.YEAR, now.get(Calendar.YEAR));
        return birth.after(now) ? age - 1 : age;
    }
}
