package com.hk1949.anycare.doctor;

import com.hk1949.anycare.device.DevicePlainActivity;

public class PrivateDoctorOrderDetailActivity extends DevicePlainActivity {
    public PrivateDoctorOrderDetailActivity() {
        super("订单详情");
    }
}
