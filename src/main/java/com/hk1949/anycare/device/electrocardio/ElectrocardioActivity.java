package com.hk1949.anycare.device.electrocardio;

import com.hk1949.anycare.device.DevicePlainActivity;

public class ElectrocardioActivity extends DevicePlainActivity {
    public ElectrocardioActivity() {
        super("心电监测");
    }
}
