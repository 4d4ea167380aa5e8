/*
 * Opens the cloud-coin wallet screen with its title and extras.
 */
package com.hk1949.anycare.mine.wallet.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class MyWalletActivity extends PlainScreenActivity {
    public MyWalletActivity() {
        super("我的云币");
    }
}
