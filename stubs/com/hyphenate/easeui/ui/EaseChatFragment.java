/* Stand-in for EaseUI (Hyphenate chat UI library): a small chat screen over the IM stand-in's conversation. */
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.List;

public class EaseChatFragment extends Fragment {
    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        /**
         * This stub never calls onSetCustomChatRowProvider, onEnterToChatDetails, onAvatarClick or
         * onAvatarLongClick. EaseUI's fragment calls them from its message list and title bar.
         */
        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    protected EaseChatInputMenu inputMenu;
    protected EaseVoiceRecorderView voiceRecorderView;
    protected String toChatUsername;
    private ListView listView;
    /** 1 single chat, 2 group chat. */
    private int chatType;
    private EMConversation conversation;
    private TextView titleBar;
    private EaseChatFragmentHelper chatFragmentHelper;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return conversation == null ? 0 : conversation.getAllMessages().size();
        }

        @Override
        public EMMessage getItem(int position) {
            return conversation.getAllMessages().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            // Each row is a new plain TextView, with convertView ignored, unlike EaseUI's chat
            // rows with avatars and bubbles.
            TextView text = new TextView(parent.getContext());
            text.setPadding(24, 16, 24, 16);
            EaseUI.EaseUserProfileProvider profiles = EaseUI.getInstance().getUserProfileProvider();
            String nickname = profiles == null ? null : profiles.getNickname(message.getFrom());
            text.setText((nickname != null ? nickname : message.getFrom()) + ": " + (message.getType() == EMMessage.Type.TXT
                    ? ((EMTextMessageBody) message.getBody()).getMessage()
                    : "[语音] " + ((EMVoiceMessageBody) message.getBody()).getLength() + "\""));
            return text;
        }
    };

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(EaseChatFragment.this::refresh);
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TextView(getActivity());
        titleBar.setGravity(Gravity.CENTER);
        titleBar.setPadding(0, 24, 0, 24);
        listView = new ListView(getActivity());
        voiceRecorderView = new EaseVoiceRecorderView(getActivity());
        inputMenu = new EaseChatInputMenu(getActivity(),
                (itemId, view) -> chatFragmentHelper != null && chatFragmentHelper.onExtendMenuItemClick(itemId, view));
        root.addView(titleBar);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(voiceRecorderView);
        root.addView(inputMenu);
        return root;
    }

    /** Reads "userId" and "chatType" from the arguments, then initView() and setUpView(). */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toChatUsername = getArguments().getString("userId");
        chatType = getArguments().getInt("chatType", 1);
        initView();
        setUpView();
    }

    protected void initView() {
        titleBar.setText(toChatUsername);
    }

    protected void setUpView() {
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (chatFragmentHelper != null) {
                // The boolean from onMessageBubbleClick is ignored and a tap does nothing more,
                // unlike EaseUI, where false lets the row's own handling run, such as playing a
                // voice message.
                chatFragmentHelper.onMessageBubbleClick(conversation.getAllMessages().get(position));
            }
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (chatFragmentHelper != null) {
                chatFragmentHelper.onMessageBubbleLongClick(conversation.getAllMessages().get(position));
            }
            return true;
        });
        registerExtendMenuItem();
    }

    /** The base registers no items of its own; subclasses add theirs to inputMenu. */
    protected void registerExtendMenuItem() {
    }

    protected void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    public void setChatFragmentListener(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /** The helper sets its attributes, a group chat marks the message, then it is sent and shown. */
    public void sendMessage(EMMessage message) {
        if (message == null) {
            return;
        }
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        // A chatType of 3 stays a single chat here, unlike EaseUI, which marks such a message for
        // a chat room.
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        refresh();
    }

    public void sendVoiceMessage(String filePath, int length) {
        sendMessage(EMMessage.createVoiceSendMessage(filePath, length, toChatUsername));
    }

    public void sendBigExpressionMessage(String name, String identityCode) {
        EMMessage message = EMMessage.createTxtSendMessage("[" + name + "]", toChatUsername);
        message.setAttribute("em_expression_id", identityCode);
        sendMessage(message);
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
    }
}
