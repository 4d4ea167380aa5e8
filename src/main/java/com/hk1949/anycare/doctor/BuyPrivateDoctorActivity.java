package com.hk1949.anycare.doctor;

import com.hk1949.anycare.device.DevicePlainActivity;

public class BuyPrivateDoctorActivity extends DevicePlainActivity {
    public BuyPrivateDoctorActivity() {
        super("购买服务");
    }
}
