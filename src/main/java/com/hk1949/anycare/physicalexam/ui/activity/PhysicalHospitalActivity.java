package com.hk1949.anycare.physicalexam.ui.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class PhysicalHospitalActivity extends DevicePlainActivity {
    public PhysicalHospitalActivity() {
        super("体检医院");
    }
}
