package com.hk1949.anycare.im;

import com.hk1949.anycare.im.data.model.ChatPerson;

import java.util.ArrayList;

/**
 * The app's IM layer. isDoctor false means a customer-service chat: its messages go as plain text.
 */
public interface IM {

    /** Starts the SDK; a user still logged in from before is logged in to IM again. */
    void init();

    /** Logs the logged-in user of UserManager (saved with its token before this call) in to IM. */
    void login();

    void logout();

    void startTextSingleChat(String imId, ChatPerson chatPerson, boolean isDoctor);

    void startTextGroupChat(ChatPerson chatPerson, String groupImId, boolean isDoctor, ArrayList<ChatPerson> members, String groupName);
}
