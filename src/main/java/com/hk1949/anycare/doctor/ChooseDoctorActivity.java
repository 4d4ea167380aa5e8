/*
 * Screen that only passes the title "选择医生" to PlainScreenActivity.
 */
package com.hk1949.anycare.doctor;

import com.hk1949.anycare.base.PlainScreenActivity;

public class ChooseDoctorActivity extends PlainScreenActivity {
    public ChooseDoctorActivity() {
        super("选择医生");
    }
}
