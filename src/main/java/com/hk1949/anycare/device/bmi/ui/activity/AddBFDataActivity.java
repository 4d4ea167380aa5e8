package com.hk1949.anycare.device.bmi.ui.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class AddBFDataActivity extends DevicePlainActivity {
    public AddBFDataActivity() {
        super("添加体脂数据");
    }
}
