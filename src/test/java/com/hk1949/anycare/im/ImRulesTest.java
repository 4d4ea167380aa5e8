package com.hk1949.anycare.im;

import android.app.Application;

import com.hk1949.anycare.AppHarness;
import com.hk1949.anycare.AppTestRunner;
import com.hk1949.anycare.account.business.process.LogoutLoginProcessor;
import com.hk1949.anycare.account.business.request.PersonRequester;
import com.hk1949.anycare.account.business.response.OnLoginListener;
import com.hk1949.anycare.bean.Person;
import com.hk1949.anycare.im.business.request.UpdateDoctorsListRequest;
import com.hk1949.anycare.im.data.RefreshDoctorList;
import com.hk1949.anycare.im.data.model.UrlMessage;
import com.hk1949.anycare.im.easemob.HKEaseMobUtil;
import com.hk1949.anycare.im.easemob.IMEaseMobImpl;
import com.hk1949.anycare.user.UserManager;
import com.hyphenate.chat.EMMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of J36/J37: message types, envelopes, the IM contacts. */
@RunWith(AppTestRunner.class)
public class ImRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static EMMessage text(String body) {
        return EMMessage.createTxtSendMessage(body, "x");
    }

    @Test
    public void messageTypeAndEnvelope() {
        assertTrue(HKEaseMobUtil.isUrlMessage(text("{\"type\":4}")));
        assertTrue(HKEaseMobUtil.isQuestonMessage(text("{\"type\":6}")));
        assertTrue(HKEaseMobUtil.isHealthMessage(text("{\"type\":7}")));
        assertFalse(HKEaseMobUtil.isUrlMessage(text("链接")));
        assertFalse(HKEaseMobUtil.isUrlMessage(text("{\"data\":4}")));
        assertFalse(HKEaseMobUtil.isUrlMessage(EMMessage.createVoiceSendMessage("v.amr", 2, "x")));

        UrlMessage url = HKEaseMobUtil.getUrlMessage(text("{\"type\":4,\"data\":{\"title\":\"T\",\"targetURL\":\"https://h\"}}"));
        assertEquals("T", url.getTitle());
        assertEquals("https://h", url.getTargetURL());
        assertEquals("你好", IMEaseMobImpl.getInstance(app).createMessage(text("你好")).getData());
    }

    public static class Watcher {
        RefreshDoctorList event;

        @Subscribe
        public void on(RefreshDoctorList event) {
            this.event = event;
        }
    }

    @Test
    public void contactsFillTheNameCache() throws Exception {
        AppServer server = AppHarness.startServer();
        new PersonRequester().login("13800000001", "123456", new OnLoginListener() {
            @Override
            public void onLoginSuccess(Person person, String token) {
                LogoutLoginProcessor.loginFromNetwork(app, token, person);
            }

            @Override
            public void onLoginFail(Exception e) {
            }
        });
        AppHarness.waitFor(() -> !UserManager.getInstance(app).getToken().isEmpty());
        Watcher watcher = new Watcher();
        EventBus.getDefault().register(watcher);
        new UpdateDoctorsListRequest(app).rqContacts();
        AppHarness.waitFor(() -> watcher.event != null);
        EventBus.getDefault().unregister(watcher);
        server.stop();
        IMEaseMobImpl im = IMEaseMobImpl.getInstance(app);
        assertEquals("王建国", im.getNickname("doctor_101"));
        assertEquals("陈静", im.getNickname("doctor_102"));
        assertNull(im.getNickname("doctor_103"));
    }
}
