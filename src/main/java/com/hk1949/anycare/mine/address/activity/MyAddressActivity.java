package com.hk1949.anycare.mine.address.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class MyAddressActivity extends DevicePlainActivity {
    public MyAddressActivity() {
        super("收货地址");
    }
}
