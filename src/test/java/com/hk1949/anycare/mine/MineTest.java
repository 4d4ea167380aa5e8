/*
 * Drives the mine page, the my info screen and the flows they start, with the harness server
 * running and a user logged in before each test and the server stopped after. Tests click rows,
 * read the recorded intent, build the started activities themselves and hand back their results
 * with receiveResult. They then poll with waitFor until asynchronous network work shows in views,
 * toasts or the server data, which is read as JSON to check what was sent. The user manager's
 * token and cached main and current user are compared in several checks.
 */
package com.hk1949.anycare.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hk1949.anycare.AppHarness;
import com.hk1949.anycare.AppTestRunner;
import com.hk1949.anycare.R;
import com.hk1949.anycare.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.anycare.bean.Person;
import com.hk1949.anycare.fragment.HomeFragmentTest;
import com.hk1949.anycare.global.ui.activity.MainActivity;
import com.hk1949.anycare.mine.activity.MyInfoActivity;
import com.hk1949.anycare.mine.activity.UpdatePerInfoActivity;
import com.hk1949.anycare.mine.setting.activity.SettingActivity;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.anycare.widget.VersionHintDialog;
import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer.CircleDrawable;
import com.third.clipimage.ClipImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.function.Predicate;

import appserver.AppServer;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** The mine page and my info, against the server stand-in, user 张三 logged in. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    /**
     * First entry of the server's persons array; tests wait on its fields to change after updates,
     * so it reflects the server's edits.
     */
    private JsonObject me;
    /**
     * The MainActivity that openMine creates; click and the helpers read the intents it starts.
     */
    private Activity main;

    @Before
    public void login() throws Exception {
        // A fresh server for each test. stop closes it afterwards, and one test stops it early to
        // force a network error.
        server = AppHarness.startServer();
        me = server.data().getAsJsonArray("persons").get(0).getAsJsonObject();
        HomeFragmentTest.login(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    private UserManager users() {
        return UserManager.getInstance(app);
    }

    private void openMine() {
        // key_launch_page 1 opens the page holding layout_myinfo; it counts as loaded once that
        // row is visible.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("key_launch_page", 1)).setup().get();
        // After the wait, every intent started while opening is discarded, so click returns only
        // the activity its own click started.
        AppHarness.waitFor(() -> main.findViewById(R.id.layout_myinfo).getVisibility() == View.VISIBLE);
        while (shadowOf(main).getNextStartedActivity() != null) ;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the click started nothing, which the rows loop records as an empty class
     * name.
     */
    private Intent click(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Pre-order depth-first search returning the first view that matches p, or null. Descent stops
     * as soon as v itself matches, and the final test then returns v.
     */
    private static View find(View v, Predicate<View> p) {
        for (int i = 0; !p.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) return found;
        }
        return p.test(v) ? v : null;
    }

    @Test
    public void userRowsNavigationLogout() {
        openMine();
        // The header shows name, phone and sex from the logged-in user's record.
        assertEquals("张三 13800000001 男", text(main, R.id.tv_username) + " " + text(main, R.id.tv_userphone)
                + " " + text(main, R.id.tv_sex));
        // These three rows are gone, but performClick still runs their listeners, so the loop
        // below still expects hongbao and odoctor_order to start activities.
        for (int unlisted : new int[]{R.id.layout_hongbao, R.id.layout_odoctor_order, R.id.layout_add}) {
            assertEquals(View.GONE, main.findViewById(unlisted).getVisibility());
        }
        assertEquals(R.drawable.icon_wode11, shadowOf(((ImageView) main.findViewById(R.id.iv_exchange)).getDrawable()).getCreatedFromResId());
        // Each entry is an id suffix, a colon and the simple class name of the activity it starts.
        // The empty part after add means that click starts nothing.
        String[] rows = {"myinfo:MyInfoActivity", "exchange:FamilyMemeberActivity", "pdoctor_order:PrivateDoctorOrderManagerActivity",
                "_appoint_order:PhysicalExamOrderManagerActivity", "myorder:NewProductOrderManager", "myaddress:MyAddressActivity",
                "mycollection:MyCollectionActivity", "qianbao:MyWalletActivity", "updatepwd:UpdatePasswordActivity",
                "setting:SettingActivity", "hongbao:NewWebMyPacketActivity", "add:", "odoctor_order:OnlineDoctorActivity"};
        for (String row : rows) {
            // Ids are looked up by name, as layout_ plus the suffix, so every listed row must
            // exist in the layout.
            Intent next = click(main.getResources().getIdentifier("layout_" + row.split(":")[0], "id", app.getPackageName()));
            // Rebuilds the entry from the started component, keeping only the part after the last
            // dot. The whole entry is compared so a failure names the row.
            assertEquals(row, row.split(":")[0] + ":" + (next == null ? "" : next.getComponent().getClassName().replaceAll(".*\\.", "")));
        }
        ((ViewGroup) main.findViewById(R.id.ct_title)).getChildAt(1).performClick();
        // The title bar's second child opens settings.
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Exit leads to verify-code login and clears the token to an empty string, the cached main
        // user and the IM current user.
        assertEquals(VerifyCodeLoginActivity.class.getName(), click(R.id.tv_exit).getComponent().getClassName());
        assertEquals("", users().getToken());
        assertNull(users().getMainUserCached());
        assertNull(EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void avatarPickedCroppedUploaded() throws Exception {
        openMine();
        // A 300 by 200 PNG is written to external storage so the image selector has a file to
        // list.
        File image = new File(Environment.getExternalStorageDirectory(), "me.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = click(R.id.layout_touxiang);
        // The avatar row asks the selector for exactly one image.
        assertEquals(1, pick.getIntExtra("max_select_count", 0));
        // The selector is built from the intent main started. Clicking list position 1 chooses the
        // image, and its result intent is fed back to main as the pick result.
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
        ((ListView) find(picker.getWindow().getDecorView(), v -> v instanceof ListView)).performItemClick(null, 1, 1);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // The pick leads straight to the crop screen, with the chosen file's path in the path
        // extra.
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(image.getPath(), crop.getStringExtra("path"));
        Activity clip = Robolectric.buildActivity(ClipImageActivity.class, crop).setup().get();
        // Pressing 确定 on the crop screen sets its result, which is delivered to main to start the
        // upload.
        find(clip.getWindow().getDecorView(), v -> v instanceof Button && ((Button) v).getText().equals("确定")).performClick();
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        AppHarness.waitFor(() -> "已更新头像".equals(ShadowToast.getTextOfLatestToast()));
        // The new picture URL starts with the server's upload/1_ path, and the user manager and
        // the server record hold the same value.
        assertTrue(users().getPicPath().startsWith(server.getBaseUrl() + "upload/1_"));
        assertEquals(me.get("picPath").getAsString(), users().getPicPath());
        // Once loaded, the header avatar is drawn by the circle displayer.
        AppHarness.waitFor(() -> ((ImageView) main.findViewById(R.id.iv_touxiang)).getDrawable() instanceof CircleDrawable);

        // A second round reuses the selector's result but returns a crop_image path that does not
        // exist; this ends in the 图片不存在！ toast with no upload.
        shadowOf(main).receiveResult(click(R.id.layout_touxiang), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("crop_image", "/no/such.jpg"));
        AppHarness.waitFor(() -> "图片不存在！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void inviteSharesServerLink() throws Exception {
        openMine();
        // Logging in again as the second account changes the inviter, and the share text then
        // carries that account's number as the invite code.
        HomeFragmentTest.login(app, "13800000002", "abc12345");
        main.findViewById(R.id.layout_inviteFriend).performClick();
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The share board lists six targets, and item 0 starts a send intent with subject and text
        // extras.
        assertEquals(6, board.getItems().length);
        board.clickOnItem(0);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals("好友邀请", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("李四邀请您一同使用示例应用\n" + server.getBaseUrl() + "invite?code=13800000002",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Asks for the newest version and presses 立即升级. */
    private Dialog upgrade() {
        // Reset so the wait below sees only a dialog opened by this click.
        ShadowDialog.reset();
        main.findViewById(R.id.layout_version_update).performClick();
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionHintDialog);
        Dialog hint = ShadowDialog.getLatestDialog();
        // The hint shows the newest version number and its notes as returned by the server.
        assertEquals("发现新版本：2\n更新内容:\n1. 新增体脂分析\n2. 修复已知问题", text(hint, R.id.tv_dialog_content));
        // btn_choice2 starts the upgrade. The dialog that is latest afterwards is returned, which
        // is the progress dialog when a download was enqueued.
        hint.findViewById(R.id.btn_choice2).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void versionHintDownloadCancel() throws Exception {
        openMine();
        // A package named like the system downloads provider is installed, and storage is marked
        // mounted, so that the upgrade gets as far as enqueuing a download.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(main.getPackageManager()).installPackage(downloads);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Dialog progress = upgrade();
        DownloadManager manager = (DownloadManager) main.getSystemService(Activity.DOWNLOAD_SERVICE);
        Cursor enqueued = manager.query(new DownloadManager.Query());
        enqueued.moveToFirst();
        ShadowDownloadManager dm = shadowOf(manager);
        // The enqueued row's _id locates the shadow request, whose URI is read and whose progress
        // is set below.
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(enqueued.getLong(enqueued.getColumnIndex("_id"))));
        assertEquals(server.getBaseUrl() + "upload/anycare-1.1.apk", request.getUri().toString());
        // The APK URL must be served: reading its stream yields at least one byte.
        assertTrue(new java.net.URL(request.getUri().toString()).openStream().read() >= 0);
        // 84 of 200 bytes gives 84 × 100 / 200 = 42, and this shows as 42% once 600 ms of main
        // looper time lets the progress poll run.
        request.setTotalSize(200);
        request.setBytesSoFar(84);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("正在下载新版本：42%", text(progress, R.id.tv_download_progress));
        // Cancel removes the request from the download manager and dismisses the progress dialog.
        progress.findViewById(R.id.btn_download_cancel).performClick();
        assertEquals(0, dm.getRequestCount());
        assertFalse(progress.isShowing());

        // Enabled state 2 is the disabled state, so the next upgrade toasts that the download
        // service is disabled. Removed storage then gives the SD card toast.
        main.getPackageManager().setApplicationEnabledSetting(downloads.packageName, 2, 0);
        upgrade();
        assertEquals("系统下载服务已经被禁用，请开启！", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        upgrade();
        assertEquals("SD卡不可用！", ShadowToast.getTextOfLatestToast());
        // After entry 1 of the server's versions is removed, checking again only toasts that the
        // app is up to date.
        server.data().getAsJsonArray("versions").remove(1);
        main.findViewById(R.id.layout_version_update).performClick();
        AppHarness.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private View picker() {
        // The pickers open as popup windows, and this returns the content of the latest one.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    @Test
    public void myInfoFieldsQrPickersNameInviteCode() throws Exception {
        // Built without an intent, the screen shows the current user; it is ready once the QR row
        // is visible.
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        AppHarness.waitFor(() -> info.findViewById(R.id.layout_my_2code).getVisibility() == View.VISIBLE);
        for (int id : new int[]{R.id.layout_name, R.id.layout_sex, R.id.layout_date, R.id.layout_height, R.id.layWriteInviteCode}) {
            assertEquals(View.VISIBLE, info.findViewById(id).getVisibility());
        }
        // The expected date is the stored timestamp formatted locally with yyyy-MM-dd, so it
        // follows the test JVM's time zone.
        assertEquals("张三 男 172cm " + new SimpleDateFormat("yyyy-MM-dd").format(631152000000L), text(info, R.id.tv_name)
                + " " + text(info, R.id.tv_sex) + " " + text(info, R.id.tv_height) + " " + text(info, R.id.tv_date));
        // The QR bitmap's ARGB pixels are decoded with ZXing and must read p_1.
        Bitmap qr = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.two_dimensional_code)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        assertEquals("p_1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText());
        Bitmap logo = BitmapFactory.decodeResource(info.getResources(), R.drawable.logo_1);
        // The centre pixel of the code equals the centre pixel of logo_1, so the logo is drawn
        // over the middle of the code.
        assertEquals(logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2), qr.getPixel(w / 2, h / 2));

        // Choosing female in the sex picker must update both the server record and the label.
        info.findViewById(R.id.layout_sex).performClick();
        picker().findViewById(R.id.tv_female).performClick();
        AppHarness.waitFor(() -> "女".equals(me.get("sex").getAsString()) && "女".equals(text(info, R.id.tv_sex)));
        // DatePicker months count from zero, so month 4 and day 6 show as 2000-05-06. The server
        // stores that day's local-midnight timestamp, which GregorianCalendar builds the same way.
        info.findViewById(R.id.layout_date).performClick();
        ((DatePicker) picker().findViewById(R.id.date_picker)).updateDate(2000, 4, 6);
        picker().findViewById(R.id.tv_pick_yes).performClick();
        AppHarness.waitFor(() -> "2000-05-06".equals(text(info, R.id.tv_date)));
        assertEquals(new GregorianCalendar(2000, 4, 6).getTimeInMillis(), me.get("dateOfBirth").getAsLong());
        // The height picker is set to 180; the server stores 180 and the label adds cm.
        info.findViewById(R.id.layout_height).performClick();
        ((NumberPicker) picker().findViewById(R.id.number_picker)).setValue(180);
        picker().findViewById(R.id.tv_pick_yes).performClick();
        AppHarness.waitFor(() -> "180cm".equals(text(info, R.id.tv_height)));
        assertEquals(180, me.get("height").getAsInt());

        info.findViewById(R.id.layout_name).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        Activity name = Robolectric.buildActivity(UpdatePerInfoActivity.class, edit).setup().get();
        ((EditText) name.findViewById(R.id.et_name)).setText("张三丰");
        name.findViewById(R.id.btn_confirm).performClick();
        // Confirm saves, then finishes the editor; its result intent is delivered to the info
        // screen.
        AppHarness.waitFor(name::isFinishing);
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        // The new name must appear in the label, in the server record and in the cached main user.
        assertEquals("张三丰 张三丰 张三丰", text(info, R.id.tv_name) + " " + me.get("personName").getAsString()
                + " " + users().getMainUserCached().getPersonName());

        info.findViewById(R.id.layWriteInviteCode).performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        // A press with an empty code only shows a toast. After the code is typed, the next press
        // sends it, the dialog closes once it is accepted, and the server records 2 as the
        // inviter.
        invite.findViewById(R.id.btn_invite_sure).performClick();
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        ((EditText) invite.findViewById(R.id.et_invite_code)).setText("13800000002");
        invite.findViewById(R.id.btn_invite_sure).performClick();
        AppHarness.waitFor(() -> !invite.isShowing());
        assertEquals(2, me.get("invitedBy").getAsInt());
    }

    private String mainUser() {
        // Joins the cached main user's name, sex, height and birth date with spaces, so tests can
        // detect any change to it.
        Person main = users().getMainUserCached();
        return main.getPersonName() + " " + main.getSex() + " " + main.getHeight() + " " + main.getDateOfBirth();
    }

    /**
     * Opens the date picker, sets 6 May of the given year (month 4 counts from zero) and confirms.
     */
    private void pickDate(Activity info, int year) {
        info.findViewById(R.id.layout_date).performClick();
        ((DatePicker) picker().findViewById(R.id.date_picker)).updateDate(year, 4, 6);
        picker().findViewById(R.id.tv_pick_yes).performClick();
    }

    @Test
    public void nameOfFamilyMemberAndRefusals() {
        // Snapshot of the main user, taken before the current user is switched.
        String stored = mainUser();
        // The current user becomes a family member parsed from lenient JSON, and the edits that
        // follow apply to that member.
        users().setCurrentUser(new Gson().fromJson("{familyIdNo:1,personId:1001,personName:'张小明',sex:'女',height:130}", Person.class));
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        pickDate(info, 2012);
        AppHarness.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2012-05-06", text(info, R.id.tv_date));
        info.findViewById(R.id.layout_name).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        Activity name = Robolectric.buildActivity(UpdatePerInfoActivity.class, edit).setup().get();
        EditText et = name.findViewById(R.id.et_name);
        assertEquals("张小明", et.getText().toString());
        // An empty name and a 51-character name, one past the stated 50 limit, are each refused
        // with their own toast.
        for (String refused : new String[]{"", new String(new char[51]).replace('\0', '名')}) {
            et.setText(refused);
            name.findViewById(R.id.btn_confirm).performClick();
            assertEquals(refused.isEmpty() ? "姓名不能为空" : "姓名不能超过50位", ShadowToast.getTextOfLatestToast());
        }
        et.setText("张晓明");
        name.findViewById(R.id.btn_confirm).performClick();
        AppHarness.waitFor(name::isFinishing);
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        // The server's first family member gets the new name, the main person keeps theirs, and
        // the cached main user is unchanged.
        JsonObject member = server.data().getAsJsonArray("familyMembers").get(0).getAsJsonObject();
        assertEquals("张晓明 张三", member.get("personName").getAsString() + " " + me.get("personName").getAsString());
        assertEquals(stored, mainUser());

        // the main user's date is kept only once the server has it
        users().setCurrentUser(null);
        // With no current user set, the screen edits the main user.
        MyInfoActivity mine = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // Stopping the server makes the date update fail, so the cached main user must still equal
        // the snapshot.
        server.stop();
        pickDate(mine, 2001);
        AppHarness.waitFor(() -> "网络异常，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(stored, mainUser());
    }
}
