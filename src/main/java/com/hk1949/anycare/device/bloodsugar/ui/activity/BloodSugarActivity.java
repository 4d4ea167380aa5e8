/*
 * Screen that only passes the title "血糖" to PlainScreenActivity.
 */
package com.hk1949.anycare.device.bloodsugar.ui.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class BloodSugarActivity extends PlainScreenActivity {
    public BloodSugarActivity() {
        super("血糖");
    }
}
