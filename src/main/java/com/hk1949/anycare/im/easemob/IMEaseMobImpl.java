/*
 * Connects the app to the Hyphenate SDK. getInstance keeps one instance per application context;
 * when that context changes, it detaches the old instance's listener and builds a new instance.
 * init must run first: it starts the SDK, registers this object as EaseUI's profile provider and
 * logs in again if a main user is cached. login maps the person id to an IM name and passes the
 * token as the password, and only a successful login attaches the global listener. logout undoes
 * this in reverse order. Chat starts launch ChatActivity with extras. The avatar and nickname maps
 * are filled from outside by putAvatar and putNickname and are read back by EaseUI.
 */
package com.hk1949.anycare.im.easemob;

import android.content.Context;
import android.content.Intent;

import com.hk1949.anycare.bean.Person;
import com.hk1949.anycare.factory.ToastFactory;
import com.hk1949.anycare.im.IM;
import com.hk1949.anycare.im.IMFactoryProxy;
import com.hk1949.anycare.im.data.model.ChatMessage;
import com.hk1949.anycare.im.data.model.ChatPerson;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.anycare.utils.Logger;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * IM over the Hyphenate (Easemob) SDK. The one global message listener is registered with the chat
 * manager from login on; senders' avatars and nicknames are kept per IM user name and answer the
 * chat UI's profile questions.
 */
public class IMEaseMobImpl implements IM, EaseUI.EaseUserProfileProvider {
    /**
     * Replaced only when getInstance sees a different application context.
     */
    private static IMEaseMobImpl instance;
    private final Context context;
    private final HKEaseMobMessageListener globalMessageListener;
    /**
     * Keyed by IM user name. putAvatar and putNickname fill these maps, and getAvatar and
     * getNickname read them; this class never removes entries.
     */
    private final Map<String, String> avatars = new HashMap<>();
    private final Map<String, String> nicknames = new HashMap<>();

    private IMEaseMobImpl(Context context) {
        this.context = context;
        globalMessageListener = new HKEaseMobMessageListener(context, null);
    }

    public static synchronized IMEaseMobImpl getInstance(Context context) {
        // The singleton holds the application context, so an Activity passed in is not kept alive
        // by it.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            if (instance != null) {
                // The old listener is detached before its instance is replaced, so the SDK does
                // not keep delivering to an instance that is no longer handed out.
                EMClient.getInstance().chatManager().removeMessageListener(instance.globalMessageListener);
            }
            instance = new IMEaseMobImpl(app);
        }
        return instance;
    }

    @Override
    public void init() {
        // The SDK is initialised before the profile provider is set and before any login call.
        EMClient.getInstance().init(context);
        EaseUI.getInstance().setUserProfileProvider(this);
        // A user still cached from an earlier session is logged in to IM again at start.
        if (UserManager.getInstance(context).getMainUserCached() != null) {
            login();
        }
    }

    @Override
    public void login() {
        UserManager userManager = UserManager.getInstance(context);
        Person person = userManager.getMainUserCached();
        // For example, person id 7 logs in as person_7, with the app token passed as the IM
        // password.
        String imId = person == null ? null : IMFactoryProxy.getInstance().getIDConvertor().hkToIMofPerson(person.getPersonId() + "");
        EMClient.getInstance().login(imId, userManager.getToken(), new EMCallBack() {
            @Override
            public void onSuccess() {
                // The listener is attached only after a successful login; a failed login only logs
                // the SDK code and text.
                EMClient.getInstance().chatManager().addMessageListener(globalMessageListener);
            }

            @Override
            public void onError(int code, String error) {
                Logger.e("IM login failed: " + code + " " + error);
            }
        });
    }

    @Override
    public void logout() {
        // Detached and cleared before the SDK session ends, so no message is delivered during or
        // after logout.
        EMClient.getInstance().chatManager().removeMessageListener(globalMessageListener);
        globalMessageListener.clearOldMessage();
        // The null callback means the outcome of the logout is not observed.
        EMClient.getInstance().logout(null);
    }

    @Override
    public void startTextSingleChat(String imId, ChatPerson chatPerson, boolean isDoctor) {
        // Single chats pass chat type 1, no member list, and the other party's nickname as the
        // title.
        startChat(imId, 1, chatPerson, isDoctor, null, chatPerson.getNickname());
    }

    @Override
    public void startTextGroupChat(ChatPerson chatPerson, String groupImId, boolean isDoctor, ArrayList<ChatPerson> members, String groupName) {
        // Group chats pass chat type 2, the member list, and the group name as the title.
        startChat(groupImId, 2, chatPerson, isDoctor, members, groupName);
    }

    private void startChat(String imId, int chatType, ChatPerson chatPerson, boolean isDoctor, ArrayList<ChatPerson> members, String title) {
        // FLAG_ACTIVITY_NEW_TASK is needed because context is the application context, not an
        // Activity. The extra keys must match those that ChatActivity and its fragment read, and
        // key_is_customer_service carries the inverse of isDoctor.
        context.startActivity(new Intent(context, ChatActivity.class)
                .putExtra("userId", imId)
                .putExtra("chatType", chatType)
                .putExtra("key_chat_with_person", chatPerson)
                .putExtra("key_is_customer_service", !isDoctor)
                .putExtra("key_group_member", members)
                .putExtra("title", title)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void startAudioSingleChat(String imId, ChatPerson chatPerson) {
        // A HyphenateException from the SDK is shown as a toast with its message instead of
        // propagating to the caller.
        try {
            EMClient.getInstance().callManager().makeVoiceCall(imId);
        } catch (HyphenateException e) {
            ToastFactory.showToast(context, e.getMessage());
        }
    }

    public void startVideoSingleChat(String imId, ChatPerson chatPerson) {
        // Same handling as the voice call: an SDK exception becomes a toast.
        try {
            EMClient.getInstance().callManager().makeVideoCall(imId);
        } catch (HyphenateException e) {
            ToastFactory.showToast(context, e.getMessage());
        }
    }

    public HKEaseMobMessageListener getGlobalMessageListener() {
        return globalMessageListener;
    }

    public void putAvatar(String from, String avatar) {
        avatars.put(from, avatar);
    }

    public void putNickname(String from, String nickname) {
        nicknames.put(from, nickname);
    }

    @Override
    public String getAvatar(String from) {
        // Answers EaseUI's lookup by IM name; a name never put gives null.
        return avatars.get(from);
    }

    @Override
    public String getNickname(String from) {
        // Same lookup rule as getAvatar: an unknown name gives null.
        return nicknames.get(from);
    }

    /** The app message of an IM message: the envelope's type and data, or type 0 with the plain text. */
    public ChatMessage<String> createMessage(EMMessage message) {
        ChatMessage<String> chatMessage = new ChatMessage<>();
        // Non-text messages give empty text, which fails JSON parsing below and yields type 0 with
        // empty data.
        String text = message.getType() == EMMessage.Type.TXT ? ((EMTextMessageBody) message.getBody()).getMessage() : "";
        try {
            // {"type":4,"data":"x"} gives type 4 and data x. Plain text like hi is not JSON, so
            // the type stays at its default 0 and the text is kept. {"type":4} alone sets type 4,
            // then fails on data and keeps the whole JSON text as data.
            JSONObject envelope = new JSONObject(text);
            chatMessage.setType(envelope.getInt("type"));
            text = envelope.getString("data");
        } catch (JSONException e) {
            // not an envelope: plain text
        }
        chatMessage.setData(text);
        return chatMessage;
    }
}
