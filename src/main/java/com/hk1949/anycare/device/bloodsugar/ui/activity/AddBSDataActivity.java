/*
 * Screen that only passes the title "添加血糖数据" to PlainScreenActivity.
 */
package com.hk1949.anycare.device.bloodsugar.ui.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class AddBSDataActivity extends PlainScreenActivity {
    public AddBSDataActivity() {
        super("添加血糖数据");
    }
}
