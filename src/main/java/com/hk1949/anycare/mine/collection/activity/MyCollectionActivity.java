package com.hk1949.anycare.mine.collection.activity;

import com.hk1949.anycare.device.DevicePlainActivity;

public class MyCollectionActivity extends DevicePlainActivity {
    public MyCollectionActivity() {
        super("我的收藏");
    }
}
