/*
 * Each test starts AppServer, opens a new login screen, and drives it through its views, waiting
 * on the main looper for replies with AppHarness.waitFor. Checks done on the client side surface
 * as a toast right after the click, while server refusals need waitToast. tearDown stops the
 * server and clears the static resend countdown so the next test's send button starts enabled.
 */
package com.hk1949.anycare.account;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.hk1949.anycare.AppHarness;
import com.hk1949.anycare.AppTestRunner;
import com.hk1949.anycare.R;
import com.hk1949.anycare.account.ui.activity.ServiceProActivity;
import com.hk1949.anycare.account.ui.activity.VerifyCodeActivity;
import com.hk1949.anycare.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.anycare.base.AppConfig;
import com.hk1949.anycare.base.BaseApplication;
import com.hk1949.anycare.bean.Person;
import com.hk1949.anycare.global.business.request.GlobalConfigRequester;
import com.hk1949.anycare.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Code login, password login and the debug switch on the login screen against the server stand-in. */
@RunWith(AppTestRunner.class)
public class VerifyCodeLoginActivityTest {
    private AppServer server;
    private VerifyCodeLoginActivity activity;

    @Before
    public void setUp() {
        // AppServer starts first so the screen's requests go to its base URL.
        server = AppHarness.startServer();
        activity = Robolectric.buildActivity(VerifyCodeLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // The resend countdown is static: an interval of 0 clears it for the next test.
        ReflectionHelpers.callStaticMethod(VerifyCodeLoginActivity.class, "disableSendButton",
                ReflectionHelpers.ClassParameter.from(int.class, 0));
    }

    /**
     * The cast to T is unchecked, so a wrong view type fails only where the result is used.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
    }

    /**
     * ShadowToast keeps only the latest toast, so this waits until that toast has exactly this
     * text.
     */
    private static void waitToast(String text) {
        AppHarness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    @Test
    public void codeLoginRegistersTheNumberAndRemembersIt() {
        TextView send = view(R.id.get_verify_code);
        type(R.id.mobile_phone, "1390000000");
        // Ten digits leave the send button disabled. At eleven digits it enables, whatever the
        // digits are.
        assertFalse(send.isEnabled());
        // 11 digits but no mobile number: the server refuses and the button stays usable.
        type(R.id.mobile_phone, "23900000009");
        assertTrue(send.isEnabled());
        send.performClick();
        waitToast("请输入正确的手机号码");
        assertTrue(send.isEnabled());

        String phone = "13900000009";
        type(R.id.mobile_phone, phone);
        // AppServer prints the code it sends to standard output as "<phone>: <digits>", so output
        // is captured only around this send. It is restored in finally even if the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            send.performClick();
            waitToast("验证码已发送");
        } finally {
            System.setOut(out);
        }
        // The countdown label changes once a second while the button stays disabled.
        AppHarness.waitFor(() -> text(send).equals("59秒后重发"));
        assertFalse(send.isEnabled());
        AppHarness.waitFor(() -> text(send).equals("58秒后重发"));

        Matcher code = Pattern.compile(phone + ": (\\d+)").matcher(log.toString());
        assertTrue(code.find());
        type(R.id.verify_code, code.group(1));
        click(R.id.login);
        // A successful login finishes the screen and broadcasts action_login_success.
        AppHarness.waitFor(activity::isFinishing);
        assertTrue(shadowOf(activity).getBroadcastIntents().stream()
                .anyMatch(i -> "action_login_success".equals(i.getAction())));
        assertFalse(AppConfig.isGuideMode());
        Person me = UserManager.getInstance(activity).getMainUserCached();
        assertEquals(phone, me.getMobilephone());
        assertTrue(server.data().getAsJsonArray("persons").toString().contains(phone));
        // A fresh login screen fills in the number that just logged in.
        activity = Robolectric.buildActivity(VerifyCodeLoginActivity.class).setup().get();
        assertEquals(phone, text(view(R.id.mobile_phone)));
    }

    @Test
    public void loginChecksTheInputAndShowsTheServersRefusal() {
        TextView login = view(R.id.login);
        type(R.id.mobile_phone, "13800000001");
        assertFalse(login.isEnabled());
        // Two spaces enable the button, but the click is refused locally, so the toast is already
        // there without waiting.
        type(R.id.verify_code, "  ");
        assertTrue(login.isEnabled());
        login.performClick();
        assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());
        type(R.id.verify_code, "000000");
        login.performClick();
        // A wrong code is refused by AppServer. The screen stays open and guide mode stays on.
        waitToast("验证码错误");
        assertFalse(activity.isFinishing());
        assertTrue(AppConfig.isGuideMode());
        // Trailing spaces fill eleven characters, but the number is still refused on the client
        // side.
        type(R.id.mobile_phone, "12345      ");
        login.performClick();
        assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());

        // In password mode a blank password is refused locally, like a blank code.
        click(R.id.password_login);
        type(R.id.mobile_phone, "13800000001");
        type(R.id.password, " ");
        login.performClick();
        assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordLoginAndItsScreens() {
        TextView protocol = view(R.id.usage_protocol);
        EditText password = view(R.id.password);
        // The protocol link opens ServiceProActivity, which loads an .html page into its WebView.
        click(R.id.usage_protocol);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceProActivity.class.getName(), started.getComponent().getClassName());
        ServiceProActivity agreement = Robolectric.buildActivity(ServiceProActivity.class, started).setup().get();
        assertTrue(shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith(".html"));

        // Password mode shows the password row and the forgot-password link, hides the code row,
        // and empties and disables the protocol text. The mode button's label changes accordingly.
        click(R.id.password_login);
        assertEquals(View.VISIBLE, view(R.id.layout_password_code).getVisibility());
        assertEquals(View.GONE, view(R.id.layout_verify_code).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.forget_password).getVisibility());
        assertEquals("", text(protocol));
        assertFalse(protocol.isEnabled());
        assertEquals("验证码登录", text(view(R.id.password_login)));
        // The eye icon toggles between plain text and password input types.
        click(R.id.show_or_hide_password);
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        click(R.id.show_or_hide_password);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        click(R.id.forget_password);
        assertEquals(VerifyCodeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Going back to code mode with a full number already typed enables the send button at
        // once. The second click returns to password mode.
        type(R.id.mobile_phone, "13712345678");
        click(R.id.password_login);
        assertTrue(view(R.id.get_verify_code).isEnabled());
        click(R.id.password_login);

        type(R.id.mobile_phone, "13800000001");
        // A wrong password is refused by AppServer. The right one logs in and caches the main
        // user's name.
        password.setText("654321");
        click(R.id.login);
        waitToast("密码错误");
        assertTrue(AppConfig.isGuideMode());
        password.setText("123456");
        click(R.id.login);
        AppHarness.waitFor(activity::isFinishing);
        assertEquals("张三", UserManager.getInstance(activity).getMainUserCached().getPersonName());
        assertFalse(AppConfig.isGuideMode());
    }

    /**
     * The latest dialog may be one shown earlier, so the caller checks isShowing to tell whether
     * these taps opened a new one.
     */
    private Dialog tapRoot(int times) {
        for (int i = 0; i < times; i++) {
            click(R.id.root);
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void twentyTapsSwitchDebugMode() {
        // Twenty taps on the root open the switch dialog, and cancel leaves the mode unchanged.
        Dialog dialog = tapRoot(20);
        assertEquals("现在是生产模式\n点击确认切换到调试模式！", text(dialog.findViewById(R.id.tv_tip_title)));
        dialog.findViewById(R.id.btn_tip_cancel).performClick();
        // After the cancelled dialog, nineteen taps show nothing new. One more tap makes twenty
        // and opens it again.
        assertFalse(tapRoot(19).isShowing());
        tapRoot(1).findViewById(R.id.btn_tip_sure).performClick();
        assertTrue(new GlobalConfigRequester().isDebugMode(activity));
        assertTrue(BaseApplication.DEBUG);
        assertEquals("已经切换到 调试模式", ShadowToast.getTextOfLatestToast());

        // From debug mode the same twenty taps offer the switch back, and confirming turns the
        // flag off again.
        dialog = tapRoot(20);
        assertEquals("现在是调试模式\n点击确认切换到生产模式！", text(dialog.findViewById(R.id.tv_tip_title)));
        dialog.findViewById(R.id.btn_tip_sure).performClick();
        assertFalse(new GlobalConfigRequester().isDebugMode(activity));
        assertFalse(BaseApplication.DEBUG);
    }
}
