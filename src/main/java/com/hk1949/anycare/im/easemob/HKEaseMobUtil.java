/*
 * Builds and sends the app's text messages, and classifies received text messages by the integer
 * type field in their JSON body. Ordinary messages wrap the typed text in a ChatMessage envelope
 * of type 0. Customer-service messages send the raw text plus visitor details in a weichat
 * attribute. Sending goes through the given chat fragment when there is one, and otherwise
 * straight to the EMClient chat manager, while the is… predicates and getUrlMessage read the
 * envelope back out.
 */
package com.hk1949.anycare.im.easemob;

import com.hk1949.anycare.im.IMUtil;
import com.hk1949.anycare.im.data.model.ChatMessage;
import com.hk1949.anycare.im.data.model.ChatPerson;
import com.hk1949.anycare.im.data.model.UrlMessage;
import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HKEaseMobUtil {

    /**
     * Both paths attach the local nickname and avatar. The customer-service path ignores
     * chartType, so it never marks a message as group chat, and its weichat attribute is
     * {"visitor":{"userNickname":…,"phone":…}}. If building that JSON throws, the message is still
     * sent, just without it.
     */
    public static void sendHKTextMessage(HKEaseMobChatFragment fragment, String username, int chartType,String content, boolean isCS) {
        DataParser dataParser = DataParserFactory.getDataParser();
        if (isCS) {
            EMMessage message = EMMessage.createTxtSendMessage(content, username);
            ChatPerson person = IMUtil.getLocalPersonInfo();
            message.setAttribute("nickname", person.getNickname());
            message.setAttribute("avatar",person.getAvatar());
            try {
                JSONObject jsonInfo = new JSONObject();
                jsonInfo.put("userNickname", person.getNickname());
                jsonInfo.put("phone", person.getPhone());

                JSONObject weichatInfo = new JSONObject();
                weichatInfo.put("visitor", jsonInfo);

                message.setAttribute("weichat", weichatInfo);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (fragment == null) {
                sendMessage(message);
            } else {
                fragment.sendMessage(message);
            }
            return;
        }

        ChatMessage<String> chatMessage = new ChatMessage<String>();
        chatMessage.setType(0);
        chatMessage.setData(content);
        // The body is the serialized envelope, so receivers must parse JSON to get the text back,
        // as copyText and getHKMessageType do.
        EMMessage message = EMMessage.createTxtSendMessage(dataParser.toDataStr(chatMessage), username);
        // 2: group chat
        if (chartType == 2){
            message.setChatType(EMMessage.ChatType.GroupChat);
        }

        ChatPerson person = IMUtil.getLocalPersonInfo();
        message.setAttribute("nickname", person.getNickname());
        message.setAttribute("avatar",person.getAvatar());

        // A null fragment sends directly through the chat manager; a fragment sends through its
        // own sendMessage.
        if (fragment == null) {
            sendMessage(message);
        } else {
            fragment.sendMessage(message);
        }
    }


    /**
     * Each predicate compares the type code; non-text or unparsable bodies give -1 and match none
     * of them.
     */
    public static boolean isUrlMessage(EMMessage message) {
        return getHKMessageType(message) == 4;
    }

    public static boolean isQuestonMessage(EMMessage message) {
        return getHKMessageType(message) == 6;
    }

    public static boolean isHealthMessage(EMMessage message) {
        return getHKMessageType(message) == 7;
    }

    public static boolean isFavoriteMessage(EMMessage message) {
        return getHKMessageType(message) == 8;
    }

    public static boolean isCloudMessage(EMMessage message) {
        return getHKMessageType(message) == 5;
    }

    public static boolean isPlanMessage(EMMessage message) {
        return getHKMessageType(message) == 9;
    }

    /**
     * Expects a text message whose body is a ChatMessage envelope holding a UrlMessage in data.
     * The anonymous GenericTypeWrapper subclass carries the full generic type to the parser.
     */
    public static UrlMessage getUrlMessage(EMMessage message) {
        String rawContent = ((EMTextMessageBody) message.getBody()).getMessage();
        DataParser dataParser = DataParserFactory.getDataParser();
        ChatMessage<UrlMessage> chatMessage = dataParser.
                parseObject(rawContent, new GenericTypeWrapper<ChatMessage<UrlMessage>>(){}.getType());
        return chatMessage.getData();
    }


    /**
     * Returns the envelope's type field, or -1 when the message is not text, the body is not a
     * JSON object, or type is absent or not an int. Plain customer-service text, for example,
     * yields -1.
     */
    private static int getHKMessageType(EMMessage message) {
        if (message.getType() == EMMessage.Type.TXT) {
            String rawContent = ((EMTextMessageBody) message.getBody()).getMessage();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(rawContent);
                return jsonObject.getInt("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return -1;
    }

    /**
     * Null is ignored; a non-null message goes straight to the EMClient chat manager.
     */
    private static void sendMessage(EMMessage message) {
        if (message == null){
            return;
        }
        EMClient.getInstance().chatManager().sendMessage(message);
    }

}
