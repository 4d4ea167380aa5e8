/*
 * Checks the IM message rules. Type checks read the type field of a text message's JSON body, and
 * plain text becomes message data unchanged. The contacts request fills the nickname cache that
 * getNickname reads; that test starts the harness server and logs in, then polls for the cached
 * name before stopping the server.
 */
package com.hk1949.anycare.im;

import android.app.Application;

import com.hk1949.anycare.AppHarness;
import com.hk1949.anycare.AppTestRunner;
import com.hk1949.anycare.fragment.HomeFragmentTest;
import com.hk1949.anycare.im.business.request.UpdateDoctorsListRequest;
import com.hk1949.anycare.im.easemob.HKEaseMobUtil;
import com.hk1949.anycare.im.easemob.IMEaseMobImpl;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of the chat and of incoming messages: message types, plain text outside the envelope, the IM contacts' names. */
@RunWith(AppTestRunner.class)
public class ImRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static EMMessage text(String body) {
        // A text message whose body is exactly the given string, addressed to x; the classifiers
        // look only at this body.
        return EMMessage.createTxtSendMessage(body, "x");
    }

    @Test
    public void messageTypeAndEnvelope() {
        assertTrue(HKEaseMobUtil.isQuestonMessage(text("{\"type\":6}")));
        assertTrue(HKEaseMobUtil.isHealthMessage(text("{\"type\":7}")));
        assertFalse(HKEaseMobUtil.isUrlMessage(text("链接")));
        // A JSON body with data but no type field, plain text and a voice message all fail the URL
        // check.
        assertFalse(HKEaseMobUtil.isUrlMessage(text("{\"data\":4}")));
        assertFalse(HKEaseMobUtil.isUrlMessage(EMMessage.createVoiceSendMessage("v.amr", 2, "x")));
        // Plain text outside the envelope is returned as the message data unchanged.
        assertEquals("你好", IMEaseMobImpl.getInstance(app).createMessage(text("你好")).getData());
    }

    @Test
    public void contactsFillTheNameCache() throws Exception {
        AppServer server = AppHarness.startServer();
        HomeFragmentTest.login(app);
        new UpdateDoctorsListRequest(app).rqContacts();
        IMEaseMobImpl im = IMEaseMobImpl.getInstance(app);
        // The request completes asynchronously, so the test polls until doctor_102 has a name
        // before reading both cached names.
        AppHarness.waitFor(() -> im.getNickname("doctor_102") != null);
        server.stop();
        assertEquals("王建国 陈静", im.getNickname("doctor_101") + " " + im.getNickname("doctor_102"));
    }
}
