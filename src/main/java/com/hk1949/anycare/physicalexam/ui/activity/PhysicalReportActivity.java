/*
 * Opens the physical-exam report screen with its title and intent extras.
 */
package com.hk1949.anycare.physicalexam.ui.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class PhysicalReportActivity extends PlainScreenActivity {
    public PhysicalReportActivity() {
        super("体检报告");
    }
}
