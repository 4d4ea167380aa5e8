/*
 * Screen that only passes the title "血压目标设置" to PlainScreenActivity.
 */
package com.hk1949.anycare.device.bloodpressure.ui.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class BPGoalSettingsActivity extends PlainScreenActivity {
    public BPGoalSettingsActivity() {
        super("血压目标设置");
    }
}
