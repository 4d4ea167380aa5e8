/*
 * Body-fat record with public metric fields; compareTo orders by measureDatetime, so sorting puts
 * the earliest first and Collections.max returns the latest.
 */
package com.hk1949.anycare.device.bmi.data.model;

/** One body-fat record; sorts by measure time, earliest first. */
public class BMI implements Comparable<BMI> {
    public long measureDatetime;
    public float weight, bmi, fatPercentage, musclePercentage, waterPercentage, boneMass, visceralFatPercentage, bodyAge, bmr;

    public long getMeasureDatetime() {
        return measureDatetime;
    }

    @Override
    public int compareTo(BMI other) {
        return Long.compare(measureDatetime, other.measureDatetime);
    }
}
