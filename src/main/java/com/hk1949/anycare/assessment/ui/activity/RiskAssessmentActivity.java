/*
 * The disease-risk assessment screen, shown as a plain screen with its title and extras.
 */
package com.hk1949.anycare.assessment.ui.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class RiskAssessmentActivity extends PlainScreenActivity {
    public RiskAssessmentActivity() {
        super("疾病风险评估");
    }
}
