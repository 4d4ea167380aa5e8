package com.hk1949.anycare.physicalexam.ui.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class SelectSchoolInfoForYoungActivity extends DevicePlainActivity {
    public SelectSchoolInfoForYoungActivity() {
        super("青少年体检");
    }
}
