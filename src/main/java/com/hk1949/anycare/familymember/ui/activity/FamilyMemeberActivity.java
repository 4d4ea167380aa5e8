package com.hk1949.anycare.familymember.ui.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class FamilyMemeberActivity extends DevicePlainActivity {
    public FamilyMemeberActivity() {
        super("家庭成员");
    }
}
