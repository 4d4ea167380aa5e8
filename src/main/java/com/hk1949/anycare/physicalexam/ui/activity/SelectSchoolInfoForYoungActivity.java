/*
 * Opens the youth physical-exam screen, showing its title and any intent extras.
 */
package com.hk1949.anycare.physicalexam.ui.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class SelectSchoolInfoForYoungActivity extends PlainScreenActivity {
    public SelectSchoolInfoForYoungActivity() {
        super("青少年体检");
    }
}
