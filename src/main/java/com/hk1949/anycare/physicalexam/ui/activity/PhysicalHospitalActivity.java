/*
 * Opens the exam-hospital screen, showing its title and any intent extras.
 */
package com.hk1949.anycare.physicalexam.ui.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class PhysicalHospitalActivity extends PlainScreenActivity {
    public PhysicalHospitalActivity() {
        super("体检医院");
    }
}
