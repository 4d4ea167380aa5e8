package com.hk1949.anycare.im.easemob;

import android.os.Bundle;

import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseActivity;

/**
 * The chat screen: hosts HKEaseMobChatFragment with the intent's extras as its arguments
 * ("userId", "chatType", "key_chat_with_person", "key_is_customer_service", "key_group_member")
 * and shows "title" in the title bar.
 */
public class ChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setTitle(getIntent().getStringExtra("title"));
        setLeftImageButtonListener(finishActivity);
        if (savedInstanceState == null) {
            HKEaseMobChatFragment fragment = new HKEaseMobChatFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.lay_chat_content, fragment).commit();
        }
    }
}
