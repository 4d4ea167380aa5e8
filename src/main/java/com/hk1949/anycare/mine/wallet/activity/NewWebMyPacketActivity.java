/*
 * Opens the red-packet screen, listing its title and any intent extras.
 */
package com.hk1949.anycare.mine.wallet.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class NewWebMyPacketActivity extends PlainScreenActivity {
    public NewWebMyPacketActivity() {
        super("我的红包");
    }
}
