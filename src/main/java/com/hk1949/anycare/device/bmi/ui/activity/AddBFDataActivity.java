/*
 * Screen that only passes the title "添加体脂数据" to PlainScreenActivity.
 */
package com.hk1949.anycare.device.bmi.ui.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class AddBFDataActivity extends PlainScreenActivity {
    public AddBFDataActivity() {
        super("添加体脂数据");
    }
}
