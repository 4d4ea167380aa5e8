package com.hk1949.anycare.device.bloodsugar.ui.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class AddBSDataActivity extends DevicePlainActivity {
    public AddBSDataActivity() {
        super("添加血糖数据");
    }
}
