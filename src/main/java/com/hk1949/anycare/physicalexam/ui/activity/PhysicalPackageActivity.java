package com.hk1949.anycare.physicalexam.ui.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class PhysicalPackageActivity extends DevicePlainActivity {
    public PhysicalPackageActivity() {
        super("体检套餐");
    }
}
