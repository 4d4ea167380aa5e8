/*
 * Screen that only passes the title "健康计划" to PlainScreenActivity.
 */
package com.hk1949.anycare.device.plan;

import com.hk1949.anycare.base.PlainScreenActivity;

public class PlanExecuteActivity extends PlainScreenActivity {
    public PlanExecuteActivity() {
        super("健康计划");
    }
}
