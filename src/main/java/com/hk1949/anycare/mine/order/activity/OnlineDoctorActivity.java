package com.hk1949.anycare.mine.order.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class OnlineDoctorActivity extends DevicePlainActivity {
    public OnlineDoctorActivity() {
        super("在线问诊订单");
    }
}
