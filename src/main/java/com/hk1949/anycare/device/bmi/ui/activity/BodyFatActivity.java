/*
 * Screen that only passes the title "体脂" to PlainScreenActivity.
 */
package com.hk1949.anycare.device.bmi.ui.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class BodyFatActivity extends PlainScreenActivity {
    public BodyFatActivity() {
        super("体脂");
    }
}
