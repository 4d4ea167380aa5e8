/*
 * A screen that hands the title 家庭成员 to PlainScreenActivity's constructor.
 */
package com.hk1949.anycare.familymember.ui.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class FamilyMemeberActivity extends PlainScreenActivity {
    public FamilyMemeberActivity() {
        super("家庭成员");
    }
}
