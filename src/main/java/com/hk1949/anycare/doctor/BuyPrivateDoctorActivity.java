/*
 * Screen that only passes the title "购买服务" to PlainScreenActivity.
 */
package com.hk1949.anycare.doctor;

import com.hk1949.anycare.base.PlainScreenActivity;

public class BuyPrivateDoctorActivity extends PlainScreenActivity {
    public BuyPrivateDoctorActivity() {
        super("购买服务");
    }
}
