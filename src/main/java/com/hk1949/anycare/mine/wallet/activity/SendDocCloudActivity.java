/*
 * Opens the send-cloud-coin screen, showing its title and intent extras.
 */
package com.hk1949.anycare.mine.wallet.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class SendDocCloudActivity extends PlainScreenActivity {
    public SendDocCloudActivity() {
        super("送云币");
    }
}
