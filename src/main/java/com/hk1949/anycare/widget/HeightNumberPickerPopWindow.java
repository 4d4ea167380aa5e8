/*
 * Reveals the shared popup's number picker, limits it to min..max, and presets it to initial;
 * getNumber reads the current value when asked.
 */
package com.hk1949.anycare.widget;

import android.content.Context;
import android.widget.NumberPicker;

import com.hk1949.anycare.R;

/**
 * Number picker popup over the caller's range (height, age).
 */
public class HeightNumberPickerPopWindow extends PickerPopWindow {
    private final NumberPicker numberPicker;

    public interface Callback extends YesCancel {
    }

    public static class NumberPickBean {
        public int number;
    }

    public HeightNumberPickerPopWindow(Context context, int initial, int min, int max) {
        super(context);
        numberPicker = (NumberPicker) show(R.id.number_picker);
        numberPicker.setMinValue(min);
        numberPicker.setMaxValue(max);
        // Stops the wheel from wrapping past max back to min.
        numberPicker.setWrapSelectorWheel(false);
        // Set after the range so that NumberPicker clamps an initial value outside min..max to the
        // nearest bound.
        numberPicker.setValue(initial);
    }

    public void setCallBack(Callback callBack) {
        setYesCancel(callBack);
    }

    public NumberPickBean getNumber() {
        NumberPickBean bean = new NumberPickBean();
        bean.number = numberPicker.getValue();
        return bean;
    }
}
