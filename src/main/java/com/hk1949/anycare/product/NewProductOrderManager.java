package com.hk1949.anycare.product;

import com.hk1949.anycare.device.DevicePlainActivity;

public class NewProductOrderManager extends DevicePlainActivity {
    public NewProductOrderManager() {
        super("商品订单");
    }
}
