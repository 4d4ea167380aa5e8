package com.hk1949.anycare.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hk1949.anycare.AppHarness;
import com.hk1949.anycare.AppTestRunner;
import com.hk1949.anycare.R;
import com.hk1949.anycare.account.business.process.LogoutLoginProcessor;
import com.hk1949.anycare.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.anycare.assessment.ui.activity.RiskAssessmentActivity;
import com.hk1949.anycare.bean.City;
import com.hk1949.anycare.bean.DoctorBean;
import com.hk1949.anycare.bean.Person;
import com.hk1949.anycare.db.HealthPlanDBManager;
import com.hk1949.anycare.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.anycare.device.bloodsugar.ui.activity.BloodSugarActivity;
import com.hk1949.anycare.device.bmi.ui.activity.BodyFatActivity;
import com.hk1949.anycare.device.electrocardio.ElectrocardioActivity;
import com.hk1949.anycare.device.plan.PlanExecuteActivity;
import com.hk1949.anycare.doctor.ChooseDoctorActivity;
import com.hk1949.anycare.doctor.DoctorDetailInfoActivity;
import com.hk1949.anycare.global.business.request.GlobalConfigRequester;
import com.hk1949.anycare.global.data.model.HKLocation;
import com.hk1949.anycare.global.ui.activity.ChooseCityActivity;
import com.hk1949.anycare.global.ui.activity.MainActivity;
import com.hk1949.anycare.global.ui.activity.WebViewerActivity;
import com.hk1949.anycare.im.easemob.ChatActivity;
import com.hk1949.anycare.physicalexam.ui.activity.*;
import com.hk1949.anycare.recharge.activity.RechargeResultActivity;
import com.hk1949.anycare.url.URL;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.anycare.widget.Banner;
import com.hk1949.zxing.activity.CaptureActivity;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J17-J25: the home page in MainActivity against the server stand-in. */
@RunWith(AppTestRunner.class)
public class HomeFragmentTest {
    private AppServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /** The app's login step with the token the server gives 13800000001. */
    public static void login(Application app) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(URL.loginByPassword()).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("{\"mobilephone\":\"13800000001\",\"password\":\"123456\"}".getBytes());
        JSONObject data = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
        LogoutLoginProcessor.loginFromNetwork(app, data.getString("token"), new Gson().fromJson(data.getString("person"), Person.class));
    }

    @Before
    public void setUp() {
        server = AppHarness.startServer();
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

    private Intent opened(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Intent waitOpened(Class<?> screen) {
        AppHarness.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return opened(screen);
    }

    private String doctors(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    private void layout() {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    @Test
    public void j17ModulesFillGridAndShowOnlyListedParts() {
        JsonArray physical = server.data().getAsJsonObject("modules").getAsJsonArray("1").get(1).getAsJsonObject().getAsJsonArray("details");
        physical.remove(4);
        physical.remove(3);
        start();
        AdapterView<?> grid = view(R.id.gv_main_layout);
        AppHarness.waitFor(() -> grid.getAdapter() != null);
        int[] shown = {R.id.physical_by_hospital, R.id.physical_by_package, R.id.disease_assess, R.id.layout_yuyuetijian,
                R.id.health_archive, R.id.query_report, R.id.layout_my_record, R.id.layout_home_doctor, R.id.layout_experts_recommend};
        for (int id : shown) assertEquals(View.VISIBLE, view(id).getVisibility());
        for (int id : new int[]{R.id.team_physical, R.id.young_physical, R.id.layout_team_phy}) assertEquals(View.GONE, view(id).getVisibility());
        Class<?>[] screens = {BloodPressureActivity.class, BloodSugarActivity.class, BodyFatActivity.class, ElectrocardioActivity.class};
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(null, i, i);
            opened(screens[i]);
        }
    }

    @Test
    public void j18BannerShowsAdsPlaysAndOpensPage() {
        start();
        Banner banner = view(R.id.banner);
        AppHarness.waitFor(() -> banner.getAdapter().getCount() == 2);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, banner.getCurrentItem());
        layout();
        banner.getChildAt(0).performClick();
        assertEquals("https://www.example.com/anycare/ad/bp.html", opened(WebViewerActivity.class).getStringExtra("URL"));
    }

    @Test
    public void j19j20CityDoctorsSavedAndPickedCity() {
        HKLocation beijing = new HKLocation();
        beijing.setCityName("北京市");
        beijing.setCityCode("110100");
        beijing.setProvinceCode("110000");
        new GlobalConfigRequester().setCurrentLocation(beijing);
        start();
        RecyclerView list = view(R.id.recommend_doctors);
        AppHarness.waitFor(() -> list.getAdapter().getItemCount() == 1);
        layout();
        assertEquals("北京市", text(R.id.tvCity));
        assertEquals("刘洋", doctors(list));
        list.getChildAt(0).performClick();
        assertEquals("刘洋", ((DoctorBean) opened(DoctorDetailInfoActivity.class).getSerializableExtra("bean")).getPersonName());
        view(R.id.tvCity).performClick();
        Intent pick = opened(ChooseCityActivity.class);
        City nanjing = new Gson().fromJson("{\"cityCode\":\"320100\",\"cityName\":\"南京市\",\"province\":\"320000\"}", City.class);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("city", nanjing));
        AppHarness.waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout();
        assertEquals("南京市", text(R.id.tvCity));
        assertEquals("王建国 陈静", doctors(list));
        assertEquals("320100", new GlobalConfigRequester().getCurrentLocation().getCityCode());
        assertEquals(true, new GlobalConfigRequester().isLocationManualChanged(app));
    }

    @Test
    public void j20LocatedCityIsShownAndMatched() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferences("amap", 0).edit().putString("city", "苏州").commit();
        start();
        AppHarness.waitFor(() -> "320500".equals(HomeFragment.cityCode));
        assertEquals("苏州", text(R.id.tvCity));
        assertEquals("320000", HomeFragment.provinceCode);
    }

    /** What CaptureActivity returns for a camera frame showing the code's QR image. */
    private Intent capture(String code) throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) frame[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
        capture.onPreviewFrame(frame, camera);
        return shadowOf(capture).getResultIntent();
    }

    @Test
    public void j21ScanInvitesOpensDoctorBindsCardOrRejects() throws Exception {
        login(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        start();
        view(R.id.layScan).performClick();
        Intent scan = opened(CaptureActivity.class);
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, capture("p_2"));
        AppHarness.waitFor(() -> server.data().getAsJsonArray("invitations").size() == 1);
        AppHarness.waitFor(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, capture("d_101"));
        assertEquals("王建国", ((DoctorBean) waitOpened(DoctorDetailInfoActivity.class).getSerializableExtra("bean")).getPersonName());
        Intent result = null;
        for (boolean first : new boolean[]{true, false}) {
            shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, capture("https://hk.example/card/RC8K2M"));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_sure).performClick();
            result = waitOpened(RechargeResultActivity.class);
            assertEquals(first, result.getBooleanExtra("key_bind_result", !first));
        }
        assertEquals("该充值卡已被绑定", result.getStringExtra("key_result_detail"));
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, capture("hello"));
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j22PlansShowOpenAndSwipeDelete() throws Exception {
        login(app);
        ContentValues local = new ContentValues();
        local.put("planIdNo", 1);
        HealthPlanDBManager.getInstance(app).getWritableDatabase().insert("plan", null, local);
        start();
        AppHarness.waitFor(() -> text(R.id.tv_health_plan).equals("健康计划(已完成1/2)"));
        Calendar today = Calendar.getInstance();
        assertEquals((today.get(Calendar.MONTH) + 1) + "月" + today.get(Calendar.DATE) + "日", text(R.id.tv_date));
        SwipeMenuListView plans = view(R.id.listview);
        plans.performItemClick(null, 0, 0);
        Intent plan = opened(PlanExecuteActivity.class);
        assertEquals("1 5 1 86 12 true", plan.getIntExtra("planIdNo", 0) + " " + plan.getIntExtra("complete", 0) + " "
                + plan.getIntExtra("registerIdNo", 0) + " " + plan.getIntExtra("completeCount", 0) + " "
                + plan.getIntExtra("commentCount", 0) + " " + plan.getBooleanExtra("isAdd", false));
        plans.performMenuItemClick(0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice2).performClick();
        AppHarness.waitFor(() -> text(R.id.tv_health_plan).equals("健康计划(已完成1/1)"));
        assertEquals(1, server.data().getAsJsonArray("planRegs").size());
        assertEquals(0, DatabaseUtils.queryNumEntries(HealthPlanDBManager.getInstance(app).getReadableDatabase(), "plan"));
    }

    @Test
    public void j23PrivateDoctorsShowChatAndStayHidden() throws Exception {
        JsonArray orders = server.data().getAsJsonArray("privateOrders");
        JsonObject single = orders.get(0).getAsJsonObject().deepCopy();
        single.addProperty("doctorIdNo", 102);
        single.addProperty("huanxinGroupid", "");
        orders.add(single);
        login(app);
        start();
        ListView list = view(R.id.listview_doctor);
        AppHarness.waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        assertEquals("王建国 服务时间:" + day.format(new Date(single.get("serviceStartDate").getAsLong())) + "~"
                        + day.format(new Date(single.get("serviceEndDate").getAsLong())),
                ((TextView) row.findViewById(R.id.tv_doctorname)).getText() + " " + ((TextView) row.findViewById(R.id.tv_des)).getText());
        list.performItemClick(null, 0, 0);
        assertEquals(2, opened(ChatActivity.class).getIntExtra("chatType", 0));
        list.performItemClick(null, 1, 1);
        assertEquals("doctor_102", opened(ChatActivity.class).getStringExtra("userId"));
        ((SwipeMenuListView) list).performMenuItemClick(0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice2).performClick();
        assertEquals(1, list.getAdapter().getCount());
        start();
        ListView reloaded = view(R.id.listview_doctor);
        AppHarness.waitFor(() -> reloaded.getAdapter().getCount() == 1);
        assertEquals("陈静", ((TextView) reloaded.getAdapter().getView(0, null, reloaded).findViewById(R.id.tv_doctorname)).getText());
    }

    @Test
    public void j24GuestGatesContinueAfterLogin() throws Exception {
        start();
        int[] gated = {R.id.health_archive, R.id.query_report, R.id.team_physical, R.id.disease_assess};
        Class<?>[] screens = {PhysicalReportActivity1.class, PhysicalReportActivity.class, PhysicalGroupActivity.class, RiskAssessmentActivity.class};
        for (int i = 0; i < gated.length; i++) {
            UserManager.getInstance(app).clearInfo();
            view(gated[i]).performClick();
            opened(VerifyCodeLoginActivity.class);
            login(app);
            app.sendBroadcast(new Intent("action_login_success"));
            ShadowLooper.idleMainLooper();
            opened(screens[i]);
        }
    }

    @Test
    public void j25DeviceAndExamEntriesOpenTheirScreens() throws Exception {
        login(app);
        start();
        int[] ids = {R.id.layout_bp_image, R.id.layout_bs_image, R.id.layout_bf_image, R.id.layout_xindian, R.id.physical_by_hospital,
                R.id.physical_by_package, R.id.young_physical, R.id.layoutSearch, R.id.more_doctor, R.id.lay_choose_doctor};
        Class<?>[] screens = {BloodPressureActivity.class, BloodSugarActivity.class, BodyFatActivity.class, ElectrocardioActivity.class,
                PhysicalHospitalActivity.class, PhysicalPackageActivity.class, SelectSchoolInfoForYoungActivity.class,
                PhysicalItemSearchActivity.class, ChooseDoctorActivity.class, ChooseDoctorActivity.class};
        for (int i = 0; i < ids.length; i++) {
            view(ids[i]).performClick();
            opened(screens[i]);
        }
    }
}
