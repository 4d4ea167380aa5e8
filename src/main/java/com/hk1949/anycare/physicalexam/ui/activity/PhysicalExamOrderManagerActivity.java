package com.hk1949.anycare.physicalexam.ui.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class PhysicalExamOrderManagerActivity extends DevicePlainActivity {
    public PhysicalExamOrderManagerActivity() {
        super("体检预约订单");
    }
}
