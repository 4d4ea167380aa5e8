package com.hk1949.anycare.physicalexam.ui.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class PhysicalGroupActivity extends DevicePlainActivity {
    public PhysicalGroupActivity() {
        super("团体体检");
    }
}
