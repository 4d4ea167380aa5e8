/*
 * Opens the body-data archive screen, showing its title and intent extras.
 */
package com.hk1949.anycare.physicalexam.ui.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class PhysicalReportActivity1 extends PlainScreenActivity {
    public PhysicalReportActivity1() {
        super("身体数据档案");
    }
}
