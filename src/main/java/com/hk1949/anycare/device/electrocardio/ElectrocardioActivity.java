/*
 * Screen that only passes the title "心电监测" to PlainScreenActivity.
 */
package com.hk1949.anycare.device.electrocardio;

import com.hk1949.anycare.base.PlainScreenActivity;

public class ElectrocardioActivity extends PlainScreenActivity {
    public ElectrocardioActivity() {
        super("心电监测");
    }
}
