/*
 * Exercises the chat screen end to end against the IM SDK client. Each test first runs the app's
 * login step, which also signs in to IM, then feeds received messages to the client's chat
 * manager. It opens a chat through the IM proxy and builds the activity from the intent the
 * application recorded. Helpers walk the decor view tree for widgets by class or exact text, and
 * send through the real send button. Results are read back from the stored conversation, so
 * assertions cover what the screen produced: envelope JSON, sender attributes, chat type, and
 * list, clipboard, toast and navigation effects.
 */
package com.hk1949.anycare.im;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.anycare.AppTestRunner;
import com.hk1949.anycare.account.business.process.LogoutLoginProcessor;
import com.hk1949.anycare.bean.DoctorBean;
import com.hk1949.anycare.bean.Person;
import com.hk1949.anycare.global.ui.activity.WebViewerActivity;
import com.hk1949.anycare.im.data.model.ChatPerson;
import com.hk1949.anycare.im.easemob.ChatActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen. */
@RunWith(AppTestRunner.class)
public class ChatTest {
    private Application app;
    /**
     * Gson fills only the id, name and picture fields here; the id 3 is turned into the doctor's
     * IM account by the factory's id convertor and kept in doctorIm.
     */
    private final DoctorBean doctor = new Gson().fromJson("{\"doctorIdNo\":3,\"personName\":\"李医生\",\"picPath\":\"d.png\"}", DoctorBean.class);
    private final String doctorIm = IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor("3");

    /** The app's login step after the server accepted the user (it logs in to IM too). */
    static void login(Context app) {
        // The token and person given here are what later sent messages carry as nickname and
        // avatar, and for customer service also as phone.
        LogoutLoginProcessor.loginFromNetwork(app, "t7", new Gson().fromJson(
                "{\"personId\":7,\"personName\":\"张三\",\"picPath\":\"a.png\",\"mobilephone\":\"13800000000\"}", Person.class));
    }

    /**
     * Builds a received text message from the given account to person_7. The body is used as
     * given, so callers write the JSON envelope themselves or pass plain text.
     */
    static EMMessage msg(String from, String text) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.setTo("person_7");
        message.addBody(new EMTextMessageBody(text));
        return message;
    }

    static void receive(EMMessage... messages) {
        // Delivers all given messages to the chat manager in a single receiveMessages call.
        EMClient.getInstance().chatManager().receiveMessages(Arrays.asList(messages));
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test needs the logged-in user, whose name and picture the sent messages are
        // checked against.
        login(app);
    }

    private ChatActivity open(Intent intent) {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Draining the main looper lets work the activity posted during setup run before the test
        // inspects its views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Depth-first, pre-order walk that appends every view of the given class, the root included,
     * to found and returns that same list. Element 0 is therefore the first match in layout order.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Buttons extend TextView, so labelled buttons are found here too; the text must match
     * exactly, and the first match in tree order wins.
     */
    private static View text(ChatActivity activity, String text) {
        for (TextView view : find(activity.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static List<EMMessage> conversation(String id) {
        return EMClient.getInstance().chatManager().getConversation(id).getAllMessages();
    }

    /**
     * Reads the newest stored message; on an empty conversation the index is -1 and the get
     * throws.
     */
    private static EMMessage last(String id) {
        return conversation(id).get(conversation(id).size() - 1);
    }

    /**
     * Types into the first EditText on screen and presses the button labelled 发送. It then returns
     * the newest message in the conversation with the given account, which is the sent one only if
     * nothing arrived in between.
     */
    private static EMMessage send(ChatActivity activity, String to, String content) {
        find(activity.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0).setText(content);
        text(activity, "发送").performClick();
        return last(to);
    }

    /**
     * Calls the list's long-click listener directly with a null view, picks the first entry of the
     * dialog that opens, and compares the clipboard's primary clip text.
     */
    private void copy(ListView list, int position, String expected) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void chatWithDoctor() {
        // Bodies use a type/data JSON envelope: type 0 carries text in data, while type 4 carries
        // an object with a title and a targetURL.
        EMMessage hello = msg(doctorIm, "{\"type\":0,\"data\":\"您好\"}");
        hello.setAttribute("nickname", "李医生");
        // Three messages arrive before the chat opens: a greeting with a nickname attribute, a
        // link to an http URL and a link to an ftp URL. The list is expected to show all three.
        receive(hello,
                msg(doctorIm, "{\"type\":4,\"data\":{\"title\":\"报告\",\"targetURL\":\"http://h/r\"}}"),
                msg(doctorIm, "{\"type\":4,\"data\":{\"title\":\"x\",\"targetURL\":\"ftp://h/r\"}}"));
        // The proxy only records an activity start; the chat activity is built from the next
        // intent the application started.
        IMFactoryProxy.getInstance().getIMProxy(app).startTextSingleChat(doctorIm, IMUtil.getChatPersonInfo(doctor), true);
        ChatActivity activity = open(shadowOf(app).getNextStartedActivity());
        ListView list = find(activity.getWindow().getDecorView(), ListView.class, new ArrayList<>()).get(0);
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 renders as the nickname attribute followed by a colon and space, not as the raw
        // envelope.
        assertTrue(((TextView) list.getAdapter().getView(0, null, list)).getText().toString().startsWith("李医生: "));
        EditText box = find(activity.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0);
        // The input box must be wider than half the decor view, which holds only once setup has
        // laid out the window.
        assertTrue(box.getWidth() > activity.getWindow().getDecorView().getWidth() / 2);

        EMMessage message = send(activity, doctorIm, "头疼");
        // Typed text is sent wrapped in a type 0 envelope, with the user's name and picture path
        // as nickname and avatar attributes in a single chat.
        assertEquals("{\"type\":0,\"data\":\"头疼\"}", ((EMTextMessageBody) message.getBody()).getMessage());
        assertEquals("张三", message.getStringAttribute("nickname", null));
        assertEquals("a.png", message.getStringAttribute("avatar", null));
        assertEquals(EMMessage.ChatType.Chat, message.getChatType());
        // Clicking the [微笑] entry sends a message whose em_expression_id attribute is em_big_1.
        text(activity, "[微笑]").performClick();
        assertEquals("em_big_1", last(doctorIm).getStringAttribute("em_expression_id", null));
        View speak = text(activity, "按住说话");
        // A press at time 0 and a release at 2000 ms yield a voice message whose length is
        // expected to be 2.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(2, ((EMVoiceMessageBody) last(doctorIm).getBody()).getLength());

        // Tapping row 1, the http link, opens the web viewer with the link's title and URL as
        // extras; row 2, with the ftp URL, starts nothing.
        list.getOnItemClickListener().onItemClick(list, null, 1, 1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("报告", web.getStringExtra("title"));
        assertEquals("http://h/r", web.getStringExtra("URL"));
        list.getOnItemClickListener().onItemClick(list, null, 2, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        copy(list, 0, "您好");
        // a second chat opened over this one and closed again: this screen still shows what it sends
        IMFactoryProxy.getInstance().getIMProxy(app).startTextSingleChat("client01", new ChatPerson("0", "客服", null, null), false);
        // The second chat runs pause, stop and destroy in that order, while the first activity
        // stays open behind it.
        Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().pause().stop().destroy();
        send(activity, doctorIm, "好的");
        // The list count must equal the stored conversation size, so every received and sent
        // message has a row.
        assertEquals(conversation(doctorIm).size(), list.getCount());

        text(activity, "语音通话").performClick();
        // The voice and video call buttons only show a toast saying the feature is not supported.
        assertEquals("暂不支持语音通话", ShadowToast.getTextOfLatestToast());
        text(activity, "视频通话").performClick();
        assertEquals("暂不支持视频通话", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupAndCustomerServiceChats() throws Exception {
        ArrayList<DoctorBean> team = new ArrayList<>(Collections.singletonList(doctor));
        // The group chat takes the group id g1 and member info built from the team list; the
        // message sent there is read back from conversation g1 and must be a group chat message.
        IMFactoryProxy.getInstance().getIMProxy(app).startTextGroupChat(IMUtil.getChatPersonInfo(doctor), "g1", true, IMUtil.getChatGroupInfo(team), "李医生团队");
        assertEquals(EMMessage.ChatType.GroupChat, send(open(shadowOf(app).getNextStartedActivity()), "g1", "大家好").getChatType());

        // client01 opens with false as the third argument. Its messages carry plain text without
        // the envelope, plus a weichat attribute whose visitor object holds the user's nickname
        // and phone.
        IMFactoryProxy.getInstance().getIMProxy(app).startTextSingleChat("client01", new ChatPerson("0", "客服", null, null), false);
        ChatActivity activity = open(shadowOf(app).getNextStartedActivity());
        EMMessage message = send(activity, "client01", "在吗");
        assertEquals("在吗", ((EMTextMessageBody) message.getBody()).getMessage());
        JSONObject visitor = new JSONObject(message.getStringAttribute("weichat", null)).getJSONObject("visitor");
        assertEquals("张三", visitor.getString("userNickname"));
        assertEquals("13800000000", visitor.getString("phone"));
        // The sent message is the last row, so its position is the conversation size minus one.
        copy(find(activity.getWindow().getDecorView(), ListView.class, new ArrayList<>()).get(0), conversation("client01").size() - 1, "在吗");
    }
}
