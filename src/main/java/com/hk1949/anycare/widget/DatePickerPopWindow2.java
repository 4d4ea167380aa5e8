/*
 * Reveals the shared popup's date picker, caps it at the current moment, and presets it from a
 * yyyyMMdd string. The picked date is read on demand through getCurrentTime.
 */
package com.hk1949.anycare.widget;

import android.content.Context;
import android.widget.DatePicker;

import com.hk1949.anycare.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Date picker popup, starting at the given yyyyMMdd date; no day after today.
 */
public class DatePickerPopWindow2 extends PickerPopWindow {
    private final DatePicker datePicker;

    public interface Callback extends YesCancel {
    }

    /**
     * month is 1-based.
     */
    public static class DatePickBean {
        public int year, month, day;

        /**
         * GregorianCalendar months are 0-based, so the stored 1-based month is shifted back by
         * one.
         */
        public Date getTime() {
            return new GregorianCalendar(year, month - 1, day).getTime();
        }
    }

    public DatePickerPopWindow2(Context context, String yyyyMMdd) {
        super(context);
        datePicker = (DatePicker) show(R.id.date_picker);
        datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
        // A string that is not all digits throws NumberFormatException here.
        int date = Integer.parseInt(yyyyMMdd);
        // Splits the digits: yyyyMMdd / 10000 gives yyyy, / 100 % 100 gives MM, minus 1 for
        // DatePicker's 0-based month, and % 100 gives dd.
        datePicker.updateDate(date / 10000, date / 100 % 100 - 1, date % 100);
    }

    public void setCallBack(Callback callBack) {
        setYesCancel(callBack);
    }

    public DatePickBean getCurrentTime() {
        DatePickBean bean = new DatePickBean();
        bean.year = datePicker.getYear();
        // Adds 1 because DatePicker months are 0-based while DatePickBean uses 1-based months.
        bean.month = datePicker.getMonth() + 1;
        bean.day = datePicker.getDayOfMonth();
        return bean;
    }
}
