package com.hk1949.anycare.mine.wallet.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class SendDocCloudActivity extends DevicePlainActivity {
    public SendDocCloudActivity() {
        super("送云币");
    }
}
