package com.hk1949.anycare.assessment.ui.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class RiskAssessmentActivity extends DevicePlainActivity {
    public RiskAssessmentActivity() {
        super("疾病风险评估");
    }
}
