package com.hk1949.anycare.physicalexam.ui.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class PhysicalItemSearchActivity extends DevicePlainActivity {
    public PhysicalItemSearchActivity() {
        super("搜索体检项目");
    }
}
