/*
 * Screen that only passes the title "私人医生订单" to PlainScreenActivity.
 */
package com.hk1949.anycare.doctor;

import com.hk1949.anycare.base.PlainScreenActivity;

public class PrivateDoctorOrderManagerActivity extends PlainScreenActivity {
    public PrivateDoctorOrderManagerActivity() {
        super("私人医生订单");
    }
}
