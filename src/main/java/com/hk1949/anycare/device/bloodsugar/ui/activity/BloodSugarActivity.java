package com.hk1949.anycare.device.bloodsugar.ui.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class BloodSugarActivity extends DevicePlainActivity {
    public BloodSugarActivity() {
        super("血糖");
    }
}
