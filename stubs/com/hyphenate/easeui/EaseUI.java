/* Stand-in for EaseUI (Hyphenate chat UI library): holds the app's user profile provider, which the chat rows ask for senders' names. */
package com.hyphenate.easeui;

public class EaseUI {
    public interface EaseUserProfileProvider {
        String getNickname(String username);

        String getAvatar(String username);
    }

    private static final EaseUI instance = new EaseUI();
    private EaseUserProfileProvider userProvider;

    public static EaseUI getInstance() {
        return instance;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }
}
