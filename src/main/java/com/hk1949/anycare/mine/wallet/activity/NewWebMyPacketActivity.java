package com.hk1949.anycare.mine.wallet.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class NewWebMyPacketActivity extends DevicePlainActivity {
    public NewWebMyPacketActivity() {
        super("我的红包");
    }
}
