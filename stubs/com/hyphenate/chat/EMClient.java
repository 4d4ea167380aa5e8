/* Stand-in for the Hyphenate IM SDK: an in-process client; login keeps the user, no network. */
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMCallManager callManager = new EMCallManager();
    private Context context;
    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Login checks nothing with a server and calls the callback at once on the caller's thread,
     * unlike the Hyphenate SDK, which logs in asynchronously.
     */
    public void login(String username, String password, EMCallBack callback) {
        if (context == null) {
            callback.onError(1, "SDK未初始化");
        } else if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            callback.onError(2, "用户名或密码为空");
        } else {
            currentUser = username;
            callback.onSuccess();
        }
    }

    /** The app passes no callback. */
    public void logout(EMCallBack callback) {
        currentUser = null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }
}
