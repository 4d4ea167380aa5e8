package com.hk1949.anycare.physicalexam.ui.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class PhysicalReportActivity1 extends DevicePlainActivity {
    public PhysicalReportActivity1() {
        super("身体数据档案");
    }
}
