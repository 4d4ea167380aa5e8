/*
 * Screen that only passes the title "测量提醒" to PlainScreenActivity.
 */
package com.hk1949.anycare.device.remind;

import com.hk1949.anycare.base.PlainScreenActivity;

public class RemindInfoListsActivity extends PlainScreenActivity {
    public RemindInfoListsActivity() {
        super("测量提醒");
    }
}
