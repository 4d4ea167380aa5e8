package com.hk1949.anycare.device.bloodpressure.ui.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class BPGoalSettingsActivity extends DevicePlainActivity {
    public BPGoalSettingsActivity() {
        super("血压目标设置");
    }
}
