/*
 * Follows received messages from the chat manager to the status bar. After login with the sound
 * preference off, a batch from two senders yields one summary notification. The global listener
 * gets the batch's last message, and sender nickname and avatar attributes land in the IM cache. A
 * resumed chat with a sender stops that sender's message from notifying, pausing it lets the
 * message notify again, and after IM logout nothing is posted.
 */
package com.hk1949.anycare.im;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.hk1949.anycare.AppTestRunner;
import com.hk1949.anycare.global.ui.activity.MainActivity;
import com.hk1949.anycare.im.data.model.ChatMessage;
import com.hk1949.anycare.im.data.model.ChatPerson;
import com.hk1949.anycare.im.easemob.ChatActivity;
import com.hk1949.anycare.im.easemob.IMEaseMobImpl;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Incoming messages. */
@RunWith(AppTestRunner.class)
public class MessageNotificationTest {

    @Test
    public void receivedMessagesGiveOneNotification() {
        Application app = RuntimeEnvironment.getApplication();
        ChatTest.login(app);
        // With sound switched off under msgSet, the notification defaults are vibrate only, as
        // asserted below.
        app.getSharedPreferences("msgSet", Context.MODE_PRIVATE).edit().putBoolean("sound", false).apply();
        IMEaseMobImpl im = IMEaseMobImpl.getInstance(app);
        // A one-element array lets the lambda store the latest message it receives.
        final ChatMessage<String>[] last = new ChatMessage[1];
        im.getGlobalMessageListener().setOnIMListener(message -> last[0] = message);
        EMMessage first = ChatTest.msg("doctor_1", "{\"type\":0,\"data\":\"1\"}");
        first.setAttribute("nickname", "王医生");
        first.setAttribute("avatar", "w.png");
        // Five messages arrive in one batch: two from doctor_1 and three from doctor_2, the last
        // of type 4.
        ChatTest.receive(first, ChatTest.msg("doctor_1", "{\"type\":0,\"data\":\"2\"}"), ChatTest.msg("doctor_2", "{\"type\":0,\"data\":\"3\"}"),
                ChatTest.msg("doctor_2", "{\"type\":0,\"data\":\"4\"}"), ChatTest.msg("doctor_2", "{\"type\":4,\"data\":{\"title\":\"t\"}}"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // The batch yields one notification whose text counts 2 contacts and 5 messages.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("2个联系人发来5条消息", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults);
        // The tap intent opens MainActivity with key_launch_page set to 3.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(3, tap.getIntExtra("key_launch_page", 0));
        // The listener last saw the type 4 message, whose data is the inner object serialized back
        // to JSON.
        assertEquals(4, last[0].getType());
        assertEquals("{\"title\":\"t\"}", last[0].getData());
        // Only the first message carried nickname and avatar attributes, and the cache keeps them
        // for doctor_1.
        assertEquals("w.png", im.getAvatar("doctor_1"));
        assertEquals("王医生", im.getNickname("doctor_1"));

        // Cleared so the counts below start from zero.
        manager.cancelAll();
        // The chat with doctor_1 is built up to the resumed state, with chatType 1 and the chat
        // person passed as extras.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("userId", "doctor_1").putExtra("chatType", 1)
                .putExtra("key_chat_with_person", new ChatPerson("1", "王医生", null, null))).setup();
        ChatTest.receive(ChatTest.msg("doctor_1", "在吗"));
        // While that chat is resumed, a message from doctor_1 adds no notification; once paused,
        // the same message adds one.
        assertEquals(0, notifications.size());
        chat.pause();
        ChatTest.receive(ChatTest.msg("doctor_1", "在吗"));
        assertEquals(1, notifications.size());
    }

    @Test
    public void noNotificationAfterLogout() {
        Application app = RuntimeEnvironment.getApplication();
        ChatTest.login(app);
        // After IM logout through the proxy, a received message adds no notification.
        IMFactoryProxy.getInstance().getIMProxy(app).logout();
        ChatTest.receive(ChatTest.msg("doctor_9", "在吗"));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
