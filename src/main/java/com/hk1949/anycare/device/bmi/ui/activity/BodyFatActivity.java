package com.hk1949.anycare.device.bmi.ui.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class BodyFatActivity extends DevicePlainActivity {
    public BodyFatActivity() {
        super("体脂");
    }
}
