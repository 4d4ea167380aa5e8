/*
 * Drives the account-settings screens under Robolectric against an AppServer taken from
 * AppHarness.startServer. Each test checks the toasts a screen shows for bad input and the records
 * the server ends up holding. setUp logs the fixed phone in through the app's own login path
 * before every test, so each test begins with a signed-in user, and tearDown stops the server. The
 * helpers login, click and fill let a test type into fields, press a view and then wait for the
 * outcome, because server answers arrive through listeners. Tests then read server.data() directly
 * to confirm what was stored.
 */
package com.hk1949.anycare.mine.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.bugtags.library.Bugtags;
import com.google.gson.*;
import com.hk1949.anycare.*;
import com.hk1949.anycare.account.business.process.LogoutLoginProcessor;
import com.hk1949.anycare.account.business.request.PersonRequester;
import com.hk1949.anycare.account.business.response.OnLoginListener;
import com.hk1949.anycare.account.ui.activity.*;
import com.hk1949.anycare.base.BaseApplication;
import com.hk1949.anycare.bean.*;
import com.hk1949.anycare.global.business.request.GlobalConfigRequester;
import com.hk1949.anycare.global.ui.activity.WebViewerActivity;
import com.hk1949.anycare.mine.activity.UpdatePasswordActivity;
import com.hk1949.anycare.mine.address.activity.AddReceiptAddressActivity;
import com.hk1949.anycare.mine.order.activity.RefundDetailActivity;
import com.hk1949.anycare.mine.setting.activity.*;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.anycare.utils.CacheUtil;
import com.hyphenate.easeui.widget.EaseSwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import appserver.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Password, addresses, settings, feedback, about, refund detail; user 张三 (13800000001) logged in. */
@RunWith(AppTestRunner.class)
public class SettingsTest {
    /**
     * Account that setUp logs in before every test; changePassword logs in with it again to prove
     * the new password works.
     */
    private static final String PHONE = "13800000001";
    /**
     * Kept so tearDown can stop it and tests can read the server's live JSON state through data().
     */
    private AppServer server;

    @Before
    public void setUp() {
        server = AppHarness.startServer();
        // login returns null only on success, so a refused login fails setUp before any test body
        // runs.
        assertNull(login(PHONE, "123456"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in through the app's password login; null when the server accepted, else its message. */
    private static String login(String phone, String password) {
        // One-element array because the anonymous listener may only write through an effectively
        // final variable; null means no answer yet, an empty string means success, and anything
        // else is the failure message.
        final String[] answer = new String[1];
        new PersonRequester().login(phone, password, new OnLoginListener() {
            @Override
            public void onLoginSuccess(Person person, String token) {
                // Hands the token and person to the app's own post-login step, so screens built
                // afterwards act for this user.
                LogoutLoginProcessor.loginFromNetwork(RuntimeEnvironment.getApplication(), token, person);
                // An empty string marks success without a message, which keeps it apart from the
                // null that means still waiting.
                answer[0] = "";
            }

            @Override
            public void onLoginFail(Exception e) {
                answer[0] = e.getMessage();
            }
        });
        AppHarness.waitFor(() -> answer[0] != null);
        // Turns the three states into the return value: success leaves "" and gives null, and a
        // wrong password gives the server's message text.
        return answer[0].isEmpty() ? null : answer[0];
    }

    private static String text(Activity a, int id) {
        // The cast means id must name a TextView or a subclass such as EditText or Button, or a
        // ClassCastException follows.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view and waits for the toast. */
    private static void click(Activity a, int id, String toast) {
        // Clearing first stops a toast left over from an earlier click with the same text from
        // satisfying the wait at once.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        AppHarness.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types into fields: id, text, id, text... */
    private static void fill(Activity a, Object... idText) {
        // Steps by two over id/text pairs; an odd-length array would index past the end at i + 1,
        // and entries of the wrong type fail the casts.
        for (int i = 0; i < idText.length; i += 2) {
            ((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
    }

    @Test
    public void changePassword() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // their listeners are attached before any click.
        Activity a = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        // Each row holds original, new, confirmation and the expected toast: a 5-character
        // original, a 21-character new password, an empty confirmation, a mismatch, new equal to
        // old, and finally a well-formed request with the wrong original, which only the server
        // can reject.
        String[][] refused = {{"12345", "654321", "654321", "请输入6-20位原始密码"},
                {"123456", "123456789012345678901", "654321", "请输入6-20位新密码"},
                {"123456", "654321", "", "请再次输入6-20位新密码"},
                {"123456", "654321", "6543210", "两次输入的新密码不一致"},
                {"123456", "123456", "123456", "新密码与旧密码一致，请重新输入"},
                {"1234567", "654321", "654321", "原密码错误"}};
        // The fields are refilled on every pass, so each row is judged on its own values and not
        // on what the previous row left behind.
        for (String[] c : refused) {
            fill(a, R.id.et_input_original, c[0], R.id.et_input_new, c[1], R.id.et_input_again, c[2]);
            click(a, R.id.btn_confirm, c[3]);
        }
        // None of the refused attempts may close the screen.
        assertFalse(a.isFinishing());
        // getNextStartedActivity reads the intent Robolectric recorded without launching it, so
        // only the target class name is checked.
        a.findViewById(R.id.forget_password).performClick();
        assertEquals(VerifyCodeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        fill(a, R.id.et_input_original, "123456", R.id.et_input_new, "654321", R.id.et_input_again, "654321");
        // Only this attempt can succeed, so the success toast together with a finishing activity
        // shows that the change went through.
        click(a, R.id.btn_confirm, "更新成功");
        assertTrue(a.isFinishing());
        // Checks the server side: the new password logs in, and the old one is refused with the
        // server's wrong-password message.
        assertNull(login(PHONE, "654321"));
        assertEquals("密码错误", login(PHONE, "123456"));
    }

    @Test
    public void addAddress() {
        Activity a = Robolectric.buildActivity(AddReceiptAddressActivity.class).setup().get();
        assertEquals("添加收货地址", text(a, R.id.tx_top_title));
        // Save is pressed before anything is typed; the sequence of toasts that follows pins the
        // order of checks: name, then phone, then region, then street.
        click(a, R.id.lay_right_text, "请填写收货人姓名");
        // A ten-digit number that starts with 2 gets past the name check and then fails the phone
        // check.
        fill(a, R.id.et_name, "王五", R.id.et_phone, "2380000000");
        click(a, R.id.lay_right_text, "请填写正确的手机号码");
        fill(a, R.id.et_phone, "13900000009");
        click(a, R.id.lay_right_text, "请选择省、市、区");

        a.findViewById(R.id.tv_select_address).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picks index 2 in the province and zone lists and index 0 in the city list; with the
        // seeded region data this yields the region text asserted below.
        for (int list : new int[]{R.id.lv_province, R.id.lv_city, R.id.lv_zone}) {
            ((ListView) dialog.findViewById(list)).performItemClick(null, list == R.id.lv_city ? 0 : 2, 0);
        }
        // The picker must close itself after the third choice.
        assertFalse(dialog.isShowing());
        assertEquals("江苏省 南京市 鼓楼区", text(a, R.id.tv_select_address));
        click(a, R.id.lay_right_text, "请填写详细地址");

        fill(a, R.id.et_detail_address, "中山路1号");
        // This press is expected to finish the activity, so the wait is on isFinishing rather than
        // on a toast.
        a.findViewById(R.id.lay_right_text).performClick();
        AppHarness.waitFor(a::isFinishing);
        // The result intent carries the saved entity under key_choosed_address; its id must equal
        // the id the server assigned to the first stored address.
        AddressEntity e = (AddressEntity) shadowOf(a).getResultIntent().getSerializableExtra("key_choosed_address");
        JsonObject stored = server.data().getAsJsonArray("addresses").get(0).getAsJsonObject();
        // Joins every field into one string so a single comparison checks them all; the trailing 1
        // is the stored personIdNo of the logged-in user.
        assertEquals(stored.get("addressIdNo").getAsString() + " 王五 13900000009 江苏省 南京市 鼓楼区 中山路1号 1",
                e.id + " " + e.name + " " + e.phone + " " + e.province + " " + e.city + " " + e.county + " " + e.address
                        + " " + stored.get("personIdNo"));
    }

    @Test
    public void editAddressAndMakeDefault() {
        // Writes two addresses for person 1 straight into the server's live state, the first
        // marked default and the second not, so the test controls which one starts as default.
        JsonArray addresses = server.data().getAsJsonArray("addresses");
        String row = "{'personIdNo':1,'consignee':'张三','province':'上海市','city':'上海市','county':'徐汇区',"
                + "'zipCode':'200000','mobilePhone':'13800000001',";
        addresses.add(JsonParser.parseString(row + "'addressIdNo':1,'streetAddress':'淮海路1号','defaultSign':true}"));
        addresses.add(JsonParser.parseString(row + "'addressIdNo':2,'streetAddress':'淮海路2号','defaultSign':false}"));
        // Gson builds the entity that the screen receives in edit mode, without going through any
        // app code.
        AddressEntity e = new Gson().fromJson("{'id':'1','name':'张三','phone':'13800000001','province':'上海市',"
                + "'city':'上海市','county':'徐汇区','zipcode':'200000','address':'淮海路1号'}", AddressEntity.class);
        Intent intent = new Intent().putExtra("AddressEntity", e).putExtra("defaultSign", true);
        Activity a = Robolectric.buildActivity(AddReceiptAddressActivity.class, intent).setup().get();
        // Editing the current default must hide the make-default row.
        assertEquals(View.GONE, a.findViewById(R.id.layout_default).getVisibility());

        // The same entity and intent are changed to point at the second, non-default address with
        // defaultSign false, which leaves the default row available.
        e.id = "2";
        e.address = "淮海路2号";
        a = Robolectric.buildActivity(AddReceiptAddressActivity.class, intent.putExtra("AddressEntity", e)
                .putExtra("defaultSign", false)).setup().get();
        // Checks the edit title and that every field was prefilled from the entity, with the
        // region parts joined by spaces.
        assertEquals("编辑收货地址|张三|13800000001|200000|淮海路2号|上海市 上海市 徐汇区", text(a, R.id.tx_top_title) + "|"
                + text(a, R.id.et_name) + "|" + text(a, R.id.et_phone) + "|" + text(a, R.id.et_postalcode) + "|"
                + text(a, R.id.et_detail_address) + "|" + text(a, R.id.tv_select_address));
        fill(a, R.id.et_detail_address, "淮海路3号");
        // Tapping the row must tick the default box, so the save that follows asks for this
        // address to become the default.
        a.findViewById(R.id.layout_select).performClick();
        assertTrue(((CheckBox) a.findViewById(R.id.iv_isselected)).isChecked());
        click(a, R.id.lay_right_text, "更新成功");
        assertTrue(a.isFinishing());
        JsonObject first = addresses.get(0).getAsJsonObject(), second = addresses.get(1).getAsJsonObject();
        // Waits until the first address loses its default flag, then checks that the second
        // address received both the new street and the flag.
        AppHarness.waitFor(() -> !first.get("defaultSign").getAsBoolean());
        assertEquals("淮海路3号 true", second.get("streetAddress").getAsString() + " " + second.get("defaultSign"));
    }

    @Test
    public void switchesCacheShakeFeedbackLogout() throws Exception {
        Activity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View shake = a.findViewById(R.id.shake_feedback_layout);
        // The shake-feedback row is expected to become visible without any user action, so the
        // test waits for it before clicking inside it.
        AppHarness.waitFor(() -> shake.getVisibility() == View.VISIBLE);

        SharedPreferences msgSet = a.getSharedPreferences("msgSet", 0);
        a.findViewById(R.id.rl_switch_sound).performClick();
        a.findViewById(R.id.rl_switch_vibrate).performClick();
        a.findViewById(R.id.rl_switch_vibrate).performClick();
        // Sound is toggled once and vibrate twice; the getBoolean defaults are the opposite of the
        // expected values, so a key that was never written cannot pass.
        assertEquals("false true", msgSet.getBoolean("sound", true) + " " + msgSet.getBoolean("vibrate", false));
        // A freshly built second screen must read the stored sound setting back as off.
        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((EaseSwitchButton) again.findViewById(R.id.switch_sound)).isSwitchOpen());

        // Turning shake feedback on must set the Bugtags invocation event to 1 and the global
        // config flag; the second click turns it off and sets the event to 0.
        click(a, R.id.change_shake_feedback, "已经开启摇一摇反馈功能");
        assertEquals(1, Bugtags.getInvocationEvent());
        assertTrue(new GlobalConfigRequester().isShakeFeedbackEnable(a));
        click(a, R.id.change_shake_feedback, "已经关闭摇一摇反馈功能");
        assertEquals(0, Bugtags.getInvocationEvent());

        // Seeds two app cache entries, one memory-cached image and one disk-cached image, so the
        // clear below has something to remove.
        CacheUtil cache = CacheUtil.getInstance(a);
        cache.saveObject("d", "cache_departments");
        cache.saveObject("r", "removed_doctor_ids");
        ImageLoader images = BaseApplication.getInstance().getImageLoader();
        images.getMemoryCache().put("m", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        images.getDiskCache().save("http://x/a.png", new ByteArrayInputStream(new byte[]{1}), null);
        a.findViewById(R.id.layout_clearcache).performClick();
        // Pressing btn_choice2 on the confirmation dialog must leave the cache intact; btn_choice1
        // on the next dialog performs the clear.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice2).performClick();
        assertNotNull(cache.readObject("cache_departments"));
        a.findViewById(R.id.layout_clearcache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice1).performClick();
        // After the clear, the departments entry and both image caches are gone while
        // removed_doctor_ids survives; one list comparison checks all four results.
        assertEquals(Arrays.asList(null, "r", null, false), Arrays.asList(cache.readObject("cache_departments"),
                cache.readObject("removed_doctor_ids"), images.getMemoryCache().get("m"),
                images.getDiskCache().get("http://x/a.png").exists()));

        // Logging out must empty the token; the code-login screen is started through the
        // application, so the intent is read from the application's shadow rather than the
        // activity's.
        a.findViewById(R.id.tv_exit).performClick();
        assertEquals("", UserManager.getInstance(a).getToken());
        assertTrue(shadowOf(a.getApplication()).getNextStartedActivity().getComponent().getClassName()
                .endsWith("VerifyCodeLoginActivity"));
    }

    @Test
    public void shakeRowOnlyForWhiteListLogoutHiddenForGuest() {
        // clearInfo drops the user that setUp logged in, so this screen is built for a guest, with
        // the logout, notice and shake rows all hidden.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).clearInfo();
        Activity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE), Arrays.asList(a.findViewById(R.id.tv_exit).getVisibility(),
                a.findViewById(R.id.layout_notice).getVisibility(), a.findViewById(R.id.shake_feedback_layout).getVisibility()));

        // Signs in a second account; for it the logout row must show while the shake row stays
        // hidden.
        assertNull(login("13800000002", "abc12345"));
        a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A fixed one-second wait, because the check is that the row stays hidden, and no event
        // marks an absence that could be waited for.
        long end = System.currentTimeMillis() + 1000;
        AppHarness.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(a.findViewById(R.id.tv_exit).getVisibility(),
                a.findViewById(R.id.shake_feedback_layout).getVisibility()));
        // Each row must open its own screen; the ternary picks the row id that matches each screen
        // class.
        for (Class<?> screen : new Class<?>[]{FeedBackActivity.class, AboutCompanyActivity.class}) {
            a.findViewById(screen == FeedBackActivity.class ? R.id.layout_feedback : R.id.layout_about_company).performClick();
            assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void feedback() {
        Activity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        click(a, R.id.btn_commit, "请填写意见反馈");
        // new char[101] is filled with '\0', so the replace yields 101 copies of one character,
        // one more than the limit named in the expected toast.
        fill(a, R.id.et_feebback_content, new String(new char[101]).replace('\0', '好'));
        click(a, R.id.btn_commit, "意见反馈内容必须小于100");
        fill(a, R.id.et_feebback_content, "希望增加夜间模式");
        // The thank-you toast must appear, the screen must finish, and the server must store the
        // text under person id 1.
        click(a, R.id.btn_commit, "感谢您对安禾健康成长的鞭策，我们会认真解决问题哒！");
        assertTrue(a.isFinishing());
        JsonObject stored = server.data().getAsJsonArray("feedbacks").get(0).getAsJsonObject();
        assertEquals("希望增加夜间模式 1", stored.get("feedbackContent").getAsString() + " " + stored.get("personIdNo"));
    }

    @Test
    public void about() {
        Activity a = Robolectric.buildActivity(AboutCompanyActivity.class).setup().get();
        assertEquals("关于安禾|1.0 build1", text(a, R.id.tx_top_title) + "|" + text(a, R.id.tvVersion));
        assertTrue(text(a, R.id.tv_intro).startsWith("安禾·健康管理服务云平台"));

        // The intent that the about row started is fed to a real WebViewerActivity, so the title
        // and the URL the WebView loaded can be checked.
        a.findViewById(R.id.layout_about_company).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        Activity viewer = Robolectric.buildActivity(WebViewerActivity.class, web).setup().get();
        assertEquals("关于安禾 http://www.anhe.example/about.html", text(viewer, R.id.tx_top_title) + " "
                + shadowOf((WebView) viewer.findViewById(R.id.web_view)).getLastLoadedUrl());

        TextView protocol = a.findViewById(R.id.tv_protocol);
        // Offsets 0 and 7 fall inside the two clickable spans of the protocol text; each span must
        // start ServiceProActivity with a url ending in 2.html for the first span and 8.html for
        // the second.
        for (int at : new int[]{0, 7}) {
            ((Spanned) protocol.getText()).getSpans(at, at + 6, ClickableSpan.class)[0].onClick(protocol);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(ServiceProActivity.class.getName() + " http://res.anhe.example/FILE/AH/" + (at == 0 ? 2 : 8) + ".html",
                    next.getComponent().getClassName() + " " + next.getStringExtra("url"));
        }
    }

    @Test
    public void refundDetail() {
        // Built without extras, so only the screen's fixed labels are checked.
        Activity a = Robolectric.buildActivity(RefundDetailActivity.class).setup().get();
        assertEquals("退款详情 修改申请 撤销申请 申请客服介入", text(a, R.id.tx_top_title) + " " + text(a, R.id.tv_change_request)
                + " " + text(a, R.id.tv_application_revocation) + " " + text(a, R.id.tv_application_service));
    }
}
