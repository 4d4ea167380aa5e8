/*
 * Opens the exam-item search screen with its title and intent extras.
 */
package com.hk1949.anycare.physicalexam.ui.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class PhysicalItemSearchActivity extends PlainScreenActivity {
    public PhysicalItemSearchActivity() {
        super("搜索体检项目");
    }
}
