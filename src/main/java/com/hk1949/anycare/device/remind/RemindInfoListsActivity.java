package com.hk1949.anycare.device.remind;

import com.hk1949.anycare.device.DevicePlainActivity;

public class RemindInfoListsActivity extends DevicePlainActivity {
    public RemindInfoListsActivity() {
        super("测量提醒");
    }
}
