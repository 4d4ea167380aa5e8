package com.hk1949.anycare.device.bloodsugar.data.model;

import java.io.Serializable;

/** One meter reading: value in mg/dL, mode 0 fasting, 1 before meal, 2 after meal, else other. */
public class BloodSugarData implements Serializable {
    private int value, mode;
    private long measureDate;

    public BloodSugarData(int value, int mode, long measureDate) {
        this.value = value;
        this.mode = mode;
        this.measureDate = measureDate;
    }

    public int getValue() {
        return value;
    }

    public int getMode() {
        return mode;
    }

    public long getMeasureDate() {
        return measureDate;
    }
}
