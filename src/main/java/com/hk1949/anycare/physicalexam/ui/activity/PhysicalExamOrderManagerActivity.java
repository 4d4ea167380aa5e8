/*
 * Opens the physical-exam booking orders screen, showing its title and intent extras.
 */
package com.hk1949.anycare.physicalexam.ui.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class PhysicalExamOrderManagerActivity extends PlainScreenActivity {
    public PhysicalExamOrderManagerActivity() {
        super("体检预约订单");
    }
}
