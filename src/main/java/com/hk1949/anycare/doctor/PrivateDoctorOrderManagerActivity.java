package com.hk1949.anycare.doctor;

import com.hk1949.anycare.device.DevicePlainActivity;

public class PrivateDoctorOrderManagerActivity extends DevicePlainActivity {
    public PrivateDoctorOrderManagerActivity() {
        super("私人医生订单");
    }
}
