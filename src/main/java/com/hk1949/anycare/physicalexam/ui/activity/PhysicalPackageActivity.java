/*
 * Opens the exam-package screen, showing its title and any intent extras.
 */
package com.hk1949.anycare.physicalexam.ui.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class PhysicalPackageActivity extends PlainScreenActivity {
    public PhysicalPackageActivity() {
        super("体检套餐");
    }
}
