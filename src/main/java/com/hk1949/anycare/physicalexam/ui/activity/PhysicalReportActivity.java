package com.hk1949.anycare.physicalexam.ui.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class PhysicalReportActivity extends DevicePlainActivity {
    public PhysicalReportActivity() {
        super("体检报告");
    }
}
