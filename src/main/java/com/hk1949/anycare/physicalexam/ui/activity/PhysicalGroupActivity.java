/*
 * Opens the group physical-exam screen with its title and intent extras.
 */
package com.hk1949.anycare.physicalexam.ui.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class PhysicalGroupActivity extends PlainScreenActivity {
    public PhysicalGroupActivity() {
        super("团体体检");
    }
}
