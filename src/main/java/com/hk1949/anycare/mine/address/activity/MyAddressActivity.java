/*
 * A screen that hands the title 收货地址 to PlainScreenActivity's constructor.
 */
package com.hk1949.anycare.mine.address.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class MyAddressActivity extends PlainScreenActivity {
    public MyAddressActivity() {
        super("收货地址");
    }
}
