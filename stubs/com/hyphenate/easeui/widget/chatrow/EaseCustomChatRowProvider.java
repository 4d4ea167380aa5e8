/* Stand-in for EaseUI (Hyphenate chat UI library): supplies the chat fragment's own rows for some messages. */
package com.hyphenate.easeui.widget.chatrow;

import android.view.View;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

public interface EaseCustomChatRowProvider {
    /** The row for the message, or null for the default row. */
    View getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
