package com.hk1949.anycare.mine.wallet.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class MyWalletActivity extends DevicePlainActivity {
    public MyWalletActivity() {
        super("我的云币");
    }
}
