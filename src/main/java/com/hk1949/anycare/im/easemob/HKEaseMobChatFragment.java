/*
 * Hosts a chat whose kind comes from the integer chatType argument, where 2 marks a group chat,
 * and customises EaseUI's input and extend menus. Launch arguments are read during initView into
 * fields that the send, call and copy handlers read later. Typed text goes to
 * HKEaseMobUtil.sendHKTextMessage together with chatType and the customer-service flag. A long
 * press on a text bubble stores that message and opens a one-item menu that copies its text, and a
 * tap on a link-type bubble opens WebViewerActivity for http or https targets. While the screen is
 * resumed, IMEaseMobImpl's global listener is detached from the chat manager, and it is attached
 * again on pause.
 */
package com.hk1949.anycare.im.easemob;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;

import com.hk1949.anycare.R;
import com.hk1949.anycare.global.ui.activity.WebViewerActivity;
import com.hk1949.anycare.im.IMFactoryProxy;
import com.hk1949.anycare.im.IMUtil;
import com.hk1949.anycare.im.data.model.ChatPerson;
import com.hk1949.anycare.im.data.model.UrlMessage;
import com.hk1949.anycare.utils.ClipUtil;
import com.hk1949.anycare.utils.Logger;
import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen on top of EaseChatFragment that also acts as its own helper. Its text messages go
 * through HKEaseMobUtil and back through this fragment, so they get its attributes and list.
 */
public class HKEaseMobChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper {

    /**
     * Set in onCreate and reset to null in onDestroy, so getInstance returns null when no fragment
     * is alive; HKEaseMobUtil.sendHKTextMessage accepts a null fragment and then sends through the
     * chat manager directly.
     */
    private static HKEaseMobChatFragment instance;

    /**
     * Read from key_is_customer_service. When true, sending takes HKEaseMobUtil's customer-service
     * path, which sends the raw text without the JSON envelope.
     */
    private boolean isCustomerService;

    /**
     * The peer from key_chat_with_person. It must be present, because getLaunchParams logs its
     * person id and both call items read it.
     */
    private ChatPerson chatPerson;
    /**
     * Local user's profile, whose avatar and nickname onSetMessageAttributes writes onto outgoing
     * messages.
     */
    private ChatPerson localPerson;
    /**
     * Ids given to the two extend-menu items; each click listener checks its own id before acting.
     */
    private static final int ITEM_AUDIO = 4;//语音通话
    private static final int ITEM_VIDEO = 5;//视频通话

    /**
     * Message last long-pressed; copyText reads it after the menu item is chosen.
     */
    private EMMessage currentOperateMessage;

    private AlertDialog menuDialog;
    private String chartId;
    /**
     * From the chatType argument. A value of 2 sets group chat on sent messages and picks the
     * derived call target, 1 calls toChatUsername, and any other value makes both call items do
     * nothing.
     */
    private int chartType;
    private List<ChatPerson> doctorTeams;

    private DataParser dataParser = DataParserFactory.getDataParser();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }


    /**
     * Detaches the app-wide listener while this screen is in front; onPause adds it back, so the
     * pair keeps it off only while the chat is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().removeMessageListener(
                IMEaseMobImpl.getInstance(getActivity()).getGlobalMessageListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * The menu dialog and launch arguments are set up after super.initView, and the argument
     * fields must be filled before any send, call or copy handler runs.
     */
    @Override
    protected void initView() {
        super.initView();
        initMenuDialog();
        hideTitleBar();
        getLaunchParams();
    }

    /**
     * Builds the long-press menu once and reuses it for every long press; its only item, at index
     * 0 ("copy"), calls copyText.
     */
    private void initMenuDialog() {
        menuDialog = new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"复制"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            copyText();
                        }
                    }
                }).create();
    }

    /**
     * Copies the fragment arguments into fields. The arguments and key_chat_with_person must
     * exist, since the log line calls chatPerson.getPersonId(). Missing int or boolean keys fall
     * back to 0 and false, so a missing chatType gets neither group nor call handling.
     */
    private void getLaunchParams() {
        Bundle bundle = getArguments();
        chatPerson = (ChatPerson) bundle.getSerializable("key_chat_with_person");
        localPerson = IMUtil.getLocalPersonInfo();
        isCustomerService = bundle.getBoolean("key_is_customer_service");
        chartId = bundle.getString("userId");
        chartType = bundle.getInt("chatType");
        doctorTeams = (List<ChatPerson>) bundle.getSerializable("key_group_member");
        Logger.e("gjj fragment OO_OO #####################", " chartId value:" + chartId + " chartType value:" + chartType + " chatPerson id value:" + chatPerson.getPersonId());
    }

    /**
     * Registers this fragment as its own helper, so the base fragment calls back into the
     * overrides below. It also replaces the input-menu listener: typed text goes through
     * HKEaseMobUtil, while voice and big emoji use the inherited send methods.
     */
    @Override
    protected void setUpView() {
        super.setUpView();
        setChatFragmentListener(this);
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                Logger.e("gjj HKEaseMobChatFragment OO_OO line 122"," toChatUsername value:" + toChatUsername );
                // Passing this fragment makes the util send through the fragment's own sendMessage
                // rather than straight to the chat manager.
                HKEaseMobUtil.sendHKTextMessage(HKEaseMobChatFragment.this,toChatUsername,chartType,content,isCustomerService);

                Logger.e("gjj HKEaseMobChatFragment OO_OO line 124"," 发送的信息 content value:" + content.toString());
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // The recorder view consumes the touch, and when recording finishes the file path
                // and length are sent as a voice message.
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {

                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        sendVoiceMessage(voiceFilePath, voiceTimeLength);
                    }
                });
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {
                sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
            }
        });

        // 2: group chat
        if (chartType == 2) {
            inputMenu.getPrimaryMenu().getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (count == 1 && "@".equals(String.valueOf(s.charAt(start)))) {
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Adds the audio and video call items after the base items. For chatType 1 the call goes to
     * toChatUsername. For 2 it goes to the IM id that the ID convertor derives from chatPerson's
     * person id, so the call reaches that single person.
     */
    @Override
    protected void registerExtendMenuItem() {
        super.registerExtendMenuItem();

        inputMenu.registerExtendMenuItem("语音通话", R.drawable.audio_icon, ITEM_AUDIO, new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
            @Override
            public void onClick(int itemId, View view) {
                if (itemId == ITEM_AUDIO) {
                    if (chartType == 1) {
                        IMEaseMobImpl.getInstance(getActivity()).startAudioSingleChat(toChatUsername, chatPerson);
                    } else if (chartType == 2) {
                        IMEaseMobImpl.getInstance(getActivity()).startAudioSingleChat(IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor(chatPerson.getPersonId()), chatPerson);
                    }
                }
            }
        });

        inputMenu.registerExtendMenuItem("视频通话", R.drawable.video_icon, ITEM_VIDEO, new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
            @Override
            public void onClick(int itemId, View view) {
                if (itemId == ITEM_VIDEO) {
                    Logger.e("yyy line 195", " toChatUsername value:" + toChatUsername + " chatPerson.getPersonId() :" + chatPerson.getPersonId());
                    if (chartType == 1) {
                        IMEaseMobImpl.getInstance(getActivity()).startVideoSingleChat(toChatUsername, chatPerson);
                    }
                    if (chartType == 2) {
                        IMEaseMobImpl.getInstance(getActivity()).startVideoSingleChat(IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor(chatPerson.getPersonId()), chatPerson);
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().addMessageListener(
                IMEaseMobImpl.getInstance(getActivity()).getGlobalMessageListener());
    }

    /**
     * Null before onCreate and after onDestroy.
     */
    public static HKEaseMobChatFragment getInstance() {
        return instance;
    }

    public boolean isCustomerService() {
        return isCustomerService;
    }

    /**
     * Copies the visible text of the long-pressed message. Messages from or to the id client01
     * carry plain text and are copied as they are. Others are parsed as the JSON envelope that
     * HKEaseMobUtil builds, and their data field is copied: a body {"type":0,"data":"hi"} copies
     * hi. A body that is not JSON, or lacks data, leaves realContent null.
     */
    private void copyText() {
        // Repeats the long-press check, because only text bodies can be cast to EMTextMessageBody.
        if (currentOperateMessage.getType() != EMMessage.Type.TXT) {
            return;
        }

        String rawContent = ((EMTextMessageBody) currentOperateMessage.getBody()).getMessage();
        Logger.e("gjj OO_OO HKEaseMobChatFragment line 226", " rawContent value:" + rawContent.toString());
        String realContent = null;
        if (currentOperateMessage.getFrom().equals("client01") || currentOperateMessage.getTo().equals("client01")) {
            realContent = rawContent;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(rawContent);
                realContent = jsonObject.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Empty strings are skipped as well as null, so an empty data field copies nothing.
        if (!TextUtils.isEmpty(realContent)) {
            Logger.e("gjj OO_OO HKEaseMobChatFragment line 241", " realContent value:" + realContent.toString());
            ClipUtil.copy(getActivity(), realContent);
        }
    }

    /**
     * Opens the target in WebViewerActivity with its title, but only after isWebUrl accepts the
     * scheme; any other target is ignored without notice.
     */
    private void clickUrl(UrlMessage urlMessage) {
        Logger.e("gjj OO_OO HKEaseMobChatFragment line 247", " title value:" + urlMessage.getTitle() + " URL value:" + urlMessage.getTargetURL());
        if (!isWebUrl(urlMessage.getTargetURL())) {
            return;
        }
        Intent intent = new Intent(getActivity(), WebViewerActivity.class);
        intent.putExtra("title", urlMessage.getTitle());
        intent.putExtra("URL", urlMessage.getTargetURL());
        startActivity(intent);
    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void clickPlan(UrlMessage urlMessage) {
    }

    @Override
    public void onAvatarClick(String username) {

    }

    @Override
    public void onAvatarLongClick(String username) {

    }

    /**
     * Dispatches on the type code read by HKEaseMobUtil. URL, question and health messages (4, 6,
     * 7) open their link and plan messages (9) go to clickPlan, both returning true. Any other
     * message, including non-JSON text, returns false.
     */
    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        Logger.e("gjj OO_OO HKEaseMobChatFragment line287","onMessageBubbleClick");
        if (HKEaseMobUtil.isUrlMessage(message) || HKEaseMobUtil.isQuestonMessage(message) || HKEaseMobUtil.isHealthMessage(message)) {
            clickUrl(HKEaseMobUtil.getUrlMessage(message));
            return true;
        } else if (HKEaseMobUtil.isPlanMessage(message)) {
            clickPlan(HKEaseMobUtil.getUrlMessage(message));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Remembers the message for copyText before the dialog is shown; non-text messages are stored
     * but get no menu.
     */
    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
        currentOperateMessage = message;
        if (currentOperateMessage.getType() == EMMessage.Type.TXT) {
            menuDialog.show();
        }
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        return false;
    }

    /**
     * Stamps the local avatar and nickname on each outgoing message; HKEaseMobMessageListener
     * reads these same keys on receipt and caches them per sender.
     */
    @Override
    public void onSetMessageAttributes(EMMessage message) {
        message.setAttribute("avatar", localPerson.getAvatar());
        message.setAttribute("nickname", localPerson.getNickname());
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    @Override
    public void onEnterToChatDetails() {

    }
}
