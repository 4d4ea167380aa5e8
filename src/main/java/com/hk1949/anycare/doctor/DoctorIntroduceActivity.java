/*
 * Screen that only passes the title "医生介绍" to PlainScreenActivity.
 */
package com.hk1949.anycare.doctor;

import com.hk1949.anycare.base.PlainScreenActivity;

public class DoctorIntroduceActivity extends PlainScreenActivity {
    public DoctorIntroduceActivity() {
        super("医生介绍");
    }
}
