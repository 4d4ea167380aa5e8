package com.hk1949.anycare.device.plan;

import com.hk1949.anycare.device.DevicePlainActivity;

public class PlanExecuteActivity extends DevicePlainActivity {
    public PlanExecuteActivity() {
        super("健康计划");
    }
}
