package com.hk1949.anycare.device.bloodpressure.data.model;

/** One blood-pressure reading (mmHg, beats per minute) of a person. */
public class BloodPressure {
    public int personIdNo, systolic, diastolic, pulse;
    public long measureDatetime;

    public long getMeasureDatetime() {
        return measureDatetime;
    }
}
