package com.hk1949.anycare.doctor;

import com.hk1949.anycare.device.DevicePlainActivity;

public class DoctorIntroduceActivity extends DevicePlainActivity {
    public DoctorIntroduceActivity() {
        super("医生介绍");
    }
}
