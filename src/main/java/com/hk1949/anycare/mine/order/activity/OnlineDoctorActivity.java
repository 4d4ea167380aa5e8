/*
 * Opens the online consultation orders screen, showing title and intent extras.
 */
package com.hk1949.anycare.mine.order.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class OnlineDoctorActivity extends PlainScreenActivity {
    public OnlineDoctorActivity() {
        super("在线问诊订单");
    }
}
