/*
 * Robolectric tests of the home page inside MainActivity. Each test runs against a fresh app
 * server started in setUp, with camera and location granted and HomeFragment's static city fields
 * preset. The public static login helpers post a phone and password to the login URL, read the
 * token and person from the JSON "data" object, and hand them to LogoutLoginProcessor, which signs
 * the app in without the UI. opened() takes the next started intent and asserts its target class.
 * Tests start MainActivity through start(), click views, and check the resulting intents, server
 * data, toasts, dialogs and local database.
 */
package com.hk1949.anycare.fragment;

import android.app.Application;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.*;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hk1949.anycare.*;
import com.hk1949.anycare.account.business.process.LogoutLoginProcessor;
import com.hk1949.anycare.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.anycare.assessment.ui.activity.RiskAssessmentActivity;
import com.hk1949.anycare.bean.*;
import com.hk1949.anycare.db.HealthPlanDBManager;
import com.hk1949.anycare.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.anycare.device.bloodsugar.ui.activity.BloodSugarActivity;
import com.hk1949.anycare.device.bmi.ui.activity.BodyFatActivity;
import com.hk1949.anycare.device.electrocardio.ElectrocardioActivity;
import com.hk1949.anycare.device.plan.PlanExecuteActivity;
import com.hk1949.anycare.doctor.*;
import com.hk1949.anycare.global.business.request.GlobalConfigRequester;
import com.hk1949.anycare.global.ui.activity.*;
import com.hk1949.anycare.im.easemob.ChatActivity;
import com.hk1949.anycare.physicalexam.ui.activity.*;
import com.hk1949.anycare.recharge.activity.RechargeResultActivity;
import com.hk1949.anycare.url.URL;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.anycare.widget.Banner;
import com.hk1949.zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Scanner;

import appserver.AppServer;

import static android.Manifest.permission.*;
import static com.hk1949.anycare.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The home page in MainActivity against the server stand-in. */
@RunWith(AppTestRunner.class)
public class HomeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private MainActivity activity;

    /** The app's login step after the server's login of 13800000001. */
    public static void login(Application app) throws Exception {
        login(app, "13800000001", "123456");
    }

    /**
     * setDoOutput makes the connection send a body, and reading the input stream sends the
     * request. The Scanner with delimiter "\\A" reads the whole response as one token, whose
     * "data" object carries "token" and "person".
     */
    public static void login(Application app, String phone, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(URL.loginByPassword()).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"mobilephone\":\"" + phone + "\",\"password\":\"" + password + "\"}").getBytes());
        JSONObject data = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
        LogoutLoginProcessor.loginFromNetwork(app, data.getString("token"), new Gson().fromJson(data.getString("person"), Person.class));
    }

    public static Intent opened(Class<?> screen) {
        // getNextStartedActivity removes the intent from the queue, so each call consumes one
        // start; if nothing was started, intent is null and getComponent throws a
        // NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Before
    public void setUp() {
        server = AppHarness.startServer();
        shadowOf(app).grantPermissions(CAMERA, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        // These static fields outlive a test, so they are reset to Nanjing's codes each time
        // before a test moves the city elsewhere.
        HomeFragment.cityCode = "320100";
        HomeFragment.cityName = "南京市";
        HomeFragment.provinceCode = "320000";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String doctorRow(ListView list, int position, int id) {
        // The row is inflated by the adapter with the list as parent, so it need not be laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private Intent waitOpened(Class<?> screen) {
        // peekNextStartedActivity only looks without consuming, so the wait leaves the intent for
        // opened() to take; this is needed where the start follows a network reply.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return opened(screen);
    }

    private void click(int[] ids, Class<?>... screens) {
        // ids and screens pair by index, and each click must start its paired screen before the
        // next click.
        for (int i = 0; i < ids.length; i++) {
            view(ids[i]).performClick();
            opened(screens[i]);
        }
    }

    private String doctors() {
        // Idling lets the RecyclerView bind and lay out rows; names are joined by spaces and
        // trimmed, so a single doctor yields just the name.
        ShadowLooper.idleMainLooper();
        RecyclerView list = view(R.id.recommend_doctors);
        String names = "";
        for (int i = 0; i < list.getChildCount(); i++) names += ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText() + " ";
        return names.trim();
    }

    @Test
    public void modulesFillGridAndShowOnlyListedParts() {
        // The "details" of the second entry in module "1" lose entries 4 and then 3; removing the
        // higher index first keeps index 3 pointing at its original entry.
        JsonArray physical = server.data().getAsJsonObject("modules").getAsJsonArray("1").get(1).getAsJsonObject().getAsJsonArray("details");
        physical.remove(4);
        physical.remove(3);
        start();
        AdapterView<?> grid = view(R.id.gv_main_layout);
        waitFor(() -> grid.getAdapter() != null);
        for (int id : new int[]{R.id.physical_by_hospital, R.id.layout_yuyuetijian, R.id.query_report, R.id.layout_my_record,
                R.id.layout_home_doctor, R.id.layout_experts_recommend}) assertEquals(View.VISIBLE, view(id).getVisibility());
        // The two removed entries' views are hidden, while the listed ones stay visible.
        for (int id : new int[]{R.id.young_physical, R.id.layout_team_phy}) assertEquals(View.GONE, view(id).getVisibility());
        Class<?>[] screens = {BloodPressureActivity.class, BloodSugarActivity.class, BodyFatActivity.class, ElectrocardioActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Grid positions 0 to 3 open the four device screens in order.
            grid.performItemClick(null, i, i);
            opened(screens[i]);
        }
    }

    @Test
    public void bannerShowsAdsPlaysAndOpensPage() {
        start();
        Banner banner = view(R.id.banner);
        waitFor(() -> banner.getAdapter().getCount() == 2);
        // Once both ads are loaded, five seconds of looper time advance the autoplay from item 0
        // to item 1.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, banner.getCurrentItem());
        ImageView ad = (ImageView) banner.getChildAt(0);
        // The wait ends when the image is no longer the app-icon resource, meaning the ad image
        // has replaced it.
        waitFor(() -> shadowOf(ad.getDrawable()).getCreatedFromResId() != R.mipmap.ic_app_icon);
        ad.performClick();
        assertEquals("https://www.example.com/anycare/ad/bp.html", opened(WebViewerActivity.class).getStringExtra("URL"));
    }

    @Test
    public void doctorsOfLocatedPickedAndSavedCity() {
        // A saved city of "上海" becomes city code 310100 and province code 310000, replacing the
        // preset Nanjing codes.
        app.getSharedPreferences("amap", 0).edit().putString("city", "上海").commit();
        start();
        RecyclerView list = view(R.id.recommend_doctors);
        waitFor(() -> "310100".equals(HomeFragment.cityCode) && "赵敏".equals(doctors()));
        assertEquals("上海 310000", text(R.id.tvCity) + " " + HomeFragment.provinceCode);
        list.getChildAt(0).performClick();
        assertEquals("赵敏", ((DoctorBean) opened(DoctorDetailInfoActivity.class).getSerializableExtra("bean")).getPersonName());
        view(R.id.tvCity).performClick();
        City city = new Gson().fromJson("{'cityCode':'110100','cityName':'北京市','province':'110000'}", City.class);
        // Result code -1 is Activity.RESULT_OK; the picked City switches the doctor list and marks
        // the location as manually changed.
        shadowOf(activity).receiveResult(opened(ChooseCityActivity.class), -1, new Intent().putExtra("city", city));
        waitFor(() -> "刘洋".equals(doctors()));
        assertEquals("北京市", text(R.id.tvCity));
        assertEquals(true, new GlobalConfigRequester().isLocationManualChanged(app));
        // With cityName cleared and the screen rebuilt, the label still shows the picked city, so
        // it comes from stored settings.
        HomeFragment.cityName = "";
        start();
        assertEquals("北京市", text(R.id.tvCity));
    }

    /** 扫一扫, and CaptureActivity's answer to a camera frame of the code's QR image. */
    private void scan(String code) throws Exception {
        view(R.id.layScan).performClick();
        answerScan(code);
    }

    private void answerScan(String code) throws Exception {
        Intent request = opened(CaptureActivity.class);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        // The camera's preview size sets the frame; its length width*height*3/2 matches a YUV
        // 4:2:0 frame, and only the first width*height luma bytes are filled.
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Byte i maps to column i % width and row i / width, e.g. width 320 gives i = 321 at (1,
        // 1); dark modules become 0 and light ones 255.
        for (int i = 0; i < size.width * size.height; i++) frame[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
        capture.onPreviewFrame(frame, camera);
        // CaptureActivity's result code and intent are delivered back to the main activity as if
        // the scanner had finished.
        shadowOf(activity).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void scanInvitesOpensDoctorBindsCardOrRejects() throws Exception {
        login(app);
        start();
        // the first scan asks for the camera; the scanner opens once it is granted
        shadowOf(app).denyPermissions(CAMERA);
        view(R.id.layScan).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(CAMERA);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The code p_2 adds one invitation on the server, and d_101 opens that doctor's detail
        // page.
        answerScan("p_2");
        waitFor(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.data().getAsJsonArray("invitations").size());
        scan("d_101");
        assertEquals("王建国", ((DoctorBean) waitOpened(DoctorDetailInfoActivity.class).getSerializableExtra("bean")).getPersonName());
        Intent result = null;
        // Two scans of the same card: the first bind succeeds and the second fails, with the
        // default !first making a missing extra fail the assert.
        for (boolean first : new boolean[]{true, false}) {
            scan("https://hk.example/card/RC8K2M");
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_sure).performClick();
            result = waitOpened(RechargeResultActivity.class);
            assertEquals(first, result.getBooleanExtra("key_bind_result", !first));
        }
        assertEquals("该充值卡已被绑定", result.getStringExtra("key_result_detail"));
        // An unrecognised code only toasts and starts no screen.
        scan("hello");
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plansShowOpenAndSwipeDelete() throws Exception {
        // A local plan row with planIdNo 1 is stored in SQLite, so the swipe-delete below can be
        // checked to remove it locally as well.
        ContentValues local = new ContentValues();
        local.put("planIdNo", 1);
        HealthPlanDBManager.getInstance(app).getWritableDatabase().insert("plan", null, local);
        start();
        login(app);
        SwipeMenuListView plans = view(R.id.listview);
        // The header shows completed over total, going from 1/2 to 1/1 after one plan is deleted.
        waitFor(() -> text(R.id.tv_health_plan).equals("健康计划(已完成1/2)") && plans.getChildCount() == 2);
        assertEquals(new SimpleDateFormat("M月d日").format(new Date()), text(R.id.tv_date));
        plans.performItemClick(null, 0, 0);
        Intent plan = opened(PlanExecuteActivity.class);
        // Plan id, register id and completed count are joined so that one assert checks all three.
        assertEquals("1 1 86", plan.getIntExtra("planIdNo", 0) + " " + plan.getIntExtra("registerIdNo", 0) + " " + plan.getIntExtra("completeCount", 0));
        // Menu item 0 of row 0 asks for confirmation, and btn_choice2 confirms the delete.
        plans.performMenuItemClick(0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice2).performClick();
        waitFor(() -> text(R.id.tv_health_plan).equals("健康计划(已完成1/1)"));
        assertEquals(1, server.data().getAsJsonArray("planRegs").size());
        assertEquals(0, DatabaseUtils.queryNumEntries(HealthPlanDBManager.getInstance(app).getReadableDatabase(), "plan"));
    }

    @Test
    public void privateDoctorsShowChatAndStayHidden() throws Exception {
        // A copy of the first order is made for doctor 102 with an empty group id, so its row
        // opens a one-to-one chat with userId doctor_102, while row 0 opens a group chat (chatType
        // 2).
        JsonArray orders = server.data().getAsJsonArray("privateOrders");
        JsonObject single = orders.get(0).getAsJsonObject().deepCopy();
        single.addProperty("doctorIdNo", 102);
        single.addProperty("huanxinGroupid", "");
        orders.add(single);
        start();
        login(app);
        ListView list = view(R.id.listview_doctor);
        waitFor(() -> list.getAdapter().getCount() == 2);
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        assertEquals("服务时间:" + day.format(single.get("serviceStartDate").getAsLong()) + "~" + day.format(single.get("serviceEndDate").getAsLong()),
                doctorRow(list, 0, R.id.tv_des));
        list.performItemClick(null, 0, 0);
        assertEquals(2, opened(ChatActivity.class).getIntExtra("chatType", 0));
        list.performItemClick(null, 1, 1);
        assertEquals("doctor_102", opened(ChatActivity.class).getStringExtra("userId"));
        ((SwipeMenuListView) list).performMenuItemClick(0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice2).performClick();
        start();
        ListView reloaded = view(R.id.listview_doctor);
        waitFor(() -> reloaded.getAdapter().getCount() == 1);
        assertEquals("陈静", doctorRow(reloaded, 0, R.id.tv_doctorname));
    }

    @Test
    public void guestGatesContinueAfterLogin() throws Exception {
        start();
        int[] gated = {R.id.health_archive, R.id.disease_assess};
        Class<?>[] screens = {PhysicalReportActivity1.class, RiskAssessmentActivity.class};
        // For each gated entry, a guest is sent to the login screen, and after login and the
        // broadcast the held screen opens.
        for (int i = 0; i < gated.length; i++) {
            UserManager.getInstance(app).clearInfo();
            click(new int[]{gated[i]}, VerifyCodeLoginActivity.class);
            login(app);
            app.sendBroadcast(new Intent("action_login_success"));
            ShadowLooper.idleMainLooper();
            opened(screens[i]);
        }
        // A further broadcast with nothing pending starts no screen, so each held target is used
        // only once.
        app.sendBroadcast(new Intent("action_login_success"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deviceAndExamEntriesOpenTheirScreens() throws Exception {
        login(app);
        start();
        // Ten views pair with ten screens in order; the last two both open ChooseDoctorActivity.
        click(new int[]{R.id.layout_bp_image, R.id.layout_bs_image, R.id.layout_bf_image, R.id.layout_xindian, R.id.physical_by_hospital,
                        R.id.physical_by_package, R.id.young_physical, R.id.layoutSearch, R.id.more_doctor, R.id.lay_choose_doctor},
                BloodPressureActivity.class, BloodSugarActivity.class, BodyFatActivity.class, ElectrocardioActivity.class,
                PhysicalHospitalActivity.class, PhysicalPackageActivity.class, SelectSchoolInfoForYoungActivity.class,
                PhysicalItemSearchActivity.class, ChooseDoctorActivity.class, ChooseDoctorActivity.class);
    }
}
