/*
 * Screen that only passes the title "添加提醒" to PlainScreenActivity.
 */
package com.hk1949.anycare.device.remind;

import com.hk1949.anycare.base.PlainScreenActivity;

public class RemindManageActivity extends PlainScreenActivity {
    public RemindManageActivity() {
        super("添加提醒");
    }
}
