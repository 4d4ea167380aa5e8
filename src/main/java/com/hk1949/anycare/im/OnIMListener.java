package com.hk1949.anycare.im;

import com.hk1949.anycare.im.data.model.ChatMessage;

public interface OnIMListener {

    /** The last message of a received batch. */
    void onReceiveMessage(ChatMessage<String> message);
}
