package com.hk1949.anycare.device.remind;

import com.hk1949.anycare.device.DevicePlainActivity;

public class RemindManageActivity extends DevicePlainActivity {
    public RemindManageActivity() {
        super("添加提醒");
    }
}
