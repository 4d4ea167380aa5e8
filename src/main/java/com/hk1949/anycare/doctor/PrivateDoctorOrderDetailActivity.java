/*
 * Screen that only passes the title "订单详情" to PlainScreenActivity.
 */
package com.hk1949.anycare.doctor;

import com.hk1949.anycare.base.PlainScreenActivity;

public class PrivateDoctorOrderDetailActivity extends PlainScreenActivity {
    public PrivateDoctorOrderDetailActivity() {
        super("订单详情");
    }
}
