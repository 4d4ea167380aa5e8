package com.hk1949.anycare.doctor;

import com.hk1949.anycare.device.DevicePlainActivity;

public class ChooseDoctorActivity extends DevicePlainActivity {
    public ChooseDoctorActivity() {
        super("选择医生");
    }
}
