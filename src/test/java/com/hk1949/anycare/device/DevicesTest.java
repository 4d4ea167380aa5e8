/*
 * Each test starts AppServer and logs in through HomeFragmentTest.login, then opens a device
 * screen with Robolectric and reads it through its views. Server records are added straight into
 * server.data() for personIdNo 1 before a screen opens. The blood-pressure screen fetches them
 * only when sync runs the service it started. Several helpers consume Robolectric's queues of
 * started activities and services, so the order of calls in a test decides which intent each call
 * sees.
 */
package com.hk1949.anycare.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.*;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.google.gson.*;
import com.hk1949.anycare.*;
import com.hk1949.anycare.device.bloodpressure.ui.activity.*;
import com.hk1949.anycare.device.bloodpressure.ui.service.BloodPressureSynchronizeService;
import com.hk1949.anycare.device.bloodsugar.data.model.BloodSugarData;
import com.hk1949.anycare.device.bloodsugar.ui.activity.*;
import com.hk1949.anycare.device.bmi.ui.activity.*;
import com.hk1949.anycare.familymember.ui.activity.ExchangeMemberActivity;
import com.hk1949.anycare.fragment.HomeFragmentTest;
import com.hk1949.anycare.user.UserManager;
import com.hlmt.android.bt.BTInfo;
import com.hlmt.tools.bg.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;
import java.util.function.Predicate;

import appserver.AppServer;

/** Blood pressure, blood sugar, body-fat measurement and analysis through the device screens; 张三 logged in on the server stand-in. */
@RunWith(AppTestRunner.class)
public class DevicesTest {
    /**
     * bp is kept in a field because bpTab and sync read the screen the test opened last.
     */
    private AppServer server;
    private BloodPressureActivity bp;

    @Before
    public void login() throws Exception {
        server = AppHarness.startServer();
        HomeFragmentTest.login(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
    }

    private static UserManager users() {
        return UserManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Each call consumes one intent. Robolectric hands back the most recently started one first.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
    }

    /** The text of the first fragment that matches: the tabs show their text in a scroll view. */
    private static String tab(FragmentActivity a, Predicate<Fragment> which) {
        // Idling first applies pending fragment transactions and posted replies before the views
        // are read. The result is "" when no matching fragment has a view yet.
        ShadowLooper.idleMainLooper();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (which.test(f) && f.getView() != null) {
                return ((TextView) ((ViewGroup) f.getView()).getChildAt(0)).getText().toString();
            }
        }
        return "";
    }

    private String bpTab(int position) {
        // Blood-pressure tabs are told apart by their "position" argument.
        return tab(bp, f -> f.getArguments().getInt("position") == position);
    }

    private void add(String list, String json, long time) {
        JsonObject r = new Gson().fromJson(json, JsonObject.class);
        // Every added record belongs to personIdNo 1 and gets the given measurement time.
        r.addProperty("personIdNo", 1);
        r.addProperty("measureDatetime", time);
        server.data().getAsJsonArray(list).add(r);
    }

    private void reading(int daysAgo, int hour, int systolic) {
        // Only the day and hour are set, so the reading keeps the current minutes and seconds.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        add("bloodPressures", "{diastolic:80,pulse:70,systolic:" + systolic + "}", c.getTimeInMillis());
    }

    /** Runs the sync the screen started, as Android would. */
    private void sync() {
        // getNextStartedService consumes the start, so each sync runs exactly one started service,
        // on the test thread.
        Intent start = shadowOf(bp).getNextStartedService();
        assertEquals(BloodPressureSynchronizeService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(BloodPressureSynchronizeService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void bloodPressureTabsShowTheirSlotsWeekThenMemberAndMenu() {
        // Two readings a day ago, at 06:00 and 20:00, and one nine days ago.
        reading(1, 6, 111);
        reading(1, 20, 155);
        reading(9, 6, 99);
        bp = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        assertEquals("张三", text(bp.getWindow().getDecorView(), R.id.tx_top_title));
        sync();
        AppHarness.waitFor(() -> bpTab(0).contains("155/80"));
        // Tab 0 lists the recent readings but not the nine-day-old one. Tab 1 holds the morning
        // reading and not the evening one.
        assertTrue(bpTab(0).matches("最近一次：[^\n]*126/80[\\s\\S]*111/80[\\s\\S]*155/80[\\s\\S]*") && !bpTab(0).contains("99/80"));
        assertTrue(bpTab(1).contains("111/80") && !bpTab(1).contains("155/80"));

        // The title opens the member picker for personIdNo 1. Picking row 1 switches the user to
        // 1001, and the picker's result is fed back by hand.
        bp.findViewById(R.id.tx_top_title).performClick();
        Intent pick = shadowOf(bp).getNextStartedActivity();
        assertEquals(1, pick.getIntExtra("personIdNo", 0));
        ExchangeMemberActivity members = Robolectric.buildActivity(ExchangeMemberActivity.class, pick).setup().get();
        ListView list = members.findViewById(R.id.lv_members);
        AppHarness.waitFor(() -> list.getCount() == 3);
        list.performItemClick(null, 1, 1);
        assertEquals(1001, users().getPersonId());
        shadowOf(bp).receiveResult(pick, Activity.RESULT_OK, shadowOf(members).getResultIntent());
        assertEquals("张小明", text(bp.getWindow().getDecorView(), R.id.tx_top_title));
        sync();
        // After the switch, the tab shows the other member's readings in place of the first
        // member's.
        AppHarness.waitFor(() -> bpTab(0).contains("110/70") && !bpTab(0).contains("155/80"));

        // Goal and remind each start an activity, and sync starts the service that the sync below
        // runs.
        for (int item : new int[]{R.id.layoutGoal, R.id.layoutRemind, R.id.layoutSync}) {
            bp.findViewById(R.id.iv_top_right).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        }
        // The remind screen was started after the goal screen, so it comes out of the queue first.
        assertEquals(".device.remind.RemindInfoListsActivity", started(bp));
        assertEquals(".device.bloodpressure.ui.activity.BPGoalSettingsActivity", started(bp));
        sync();
    }

    @Test
    public void bloodPressureGuestIsOfferedLogin() throws Exception {
        // With no user the title shows the logged-out label and no sync service starts. The
        // dialog's second choice opens the code login screen.
        users().clearInfo();
        bp = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        assertEquals("未登录", text(bp.getWindow().getDecorView(), R.id.tx_top_title));
        assertNull(shadowOf(bp).getNextStartedService());
        bp.findViewById(R.id.tx_top_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice2).performClick();
        assertEquals(".account.ui.activity.VerifyCodeLoginActivity", started(bp));
        HomeFragmentTest.login(RuntimeEnvironment.getApplication());
        // After login the broadcast alone makes the screen start a sync.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_login_success"));
        ShadowLooper.idleMainLooper();
        sync();
    }

    @Test
    public void calibrationGoesBackOrOpensBloodPressure() {
        CheckBPActivity check = Robolectric.buildActivity(CheckBPActivity.class).setup().get();
        // The right-hand text opens the blood-pressure screen, and the back icon finishes.
        check.findViewById(R.id.tv_right_text).performClick();
        assertEquals(".device.bloodpressure.ui.activity.BloodPressureActivity", started(check));
        check.findViewById(R.id.iv_top_left).performClick();
        assertTrue(check.isFinishing());
    }

    /** The goal scale of a tab: title, value, seek bar. */
    private static ViewGroup scale(BSGoalSettingsActivity a, int tab) {
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(tab);
        ShadowLooper.idleMainLooper();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The fragment for a tab carries an "index" argument one less than the tab. Its root's
            // children are the title, the value and the seek bar.
            if (f.getArguments().getInt("index") == tab - 1) {
                return (ViewGroup) f.getView();
            }
        }
        return null;
    }

    private static String goals(BSGoalSettingsActivity a, int... tabs) {
        String goals = "";
        for (int tab : tabs) {
            goals += ((TextView) scale(a, tab).getChildAt(1)).getText() + " ";
        }
        return goals.trim();
    }

    @Test
    public void bloodSugarGoalTabsShowAndKeepTheirGoal() {
        BSGoalSettingsActivity a = Robolectric.buildActivity(BSGoalSettingsActivity.class).setup().get();
        // The three tabs start with 7.0, 6.1 and 6.1.
        assertEquals("7.0 6.1 6.1", goals(a, 0, 1, 2));
        ((SeekBar) scale(a, 2).getChildAt(2)).setProgress(85);
        a = Robolectric.buildActivity(BSGoalSettingsActivity.class).setup().get();
        assertEquals("8.5 6.1", goals(a, 2, 1));
    }

    @Test
    public void bloodSugarRemindersOpenTheAddScreen() {
        BSRemindsActivity reminds = Robolectric.buildActivity(BSRemindsActivity.class).setup().get();
        reminds.findViewById(R.id.tvAddRemind).performClick();
        assertEquals(".device.remind.RemindManageActivity", started(reminds));
    }

    @Test
    public void meterReadingsListOpenCopyAndCallbacks() {
        // A fixed timestamp lets the started intent's date be compared exactly.
        long t = 1700000000000L;
        BSGetDatasActivity a = Robolectric.buildActivity(BSGetDatasActivity.class, new Intent().putExtra(BSGetDatasActivity.KEY_ALL_BLOOD_SUGAR_DATA,
                new ArrayList<>(Arrays.asList(new BloodSugarData(108, 0, t), new BloodSugarData(180, 2, t + 1))))).setup().get();
        ListView list = a.findViewById(R.id.listView);
        View row = list.getAdapter().getView(1, null, list);
        // 180 mg/dL is shown as 180 / 18 = 10.0 mmol/L. Condition 2 gets the after-meal label and
        // condition 0 the fasting one.
        assertEquals("10.0 mmol/L 餐后", text(row, R.id.tvBSVaule) + " " + text(row, R.id.tvCondition));
        assertTrue(text(row, R.id.tvMeasureTime).matches("\\d{4}年\\d\\d月\\d\\d日 \\d\\d:\\d\\d"));
        assertEquals("空腹", text(list.getAdapter().getView(0, null, list), R.id.tvCondition));
        list.performItemClick(null, 1, 1);
        Intent add = shadowOf(a).getNextStartedActivity();
        // Clicking a row passes its value, condition and time to the add screen.
        assertEquals("10.0 2 " + (t + 1), add.getFloatExtra("bsValue", 0) + " " + add.getIntExtra("condition", 0) + " " + add.getLongExtra("date", 0));
        // Opening the list has written a non-empty bs.db under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "hkanycare/bs.db").length() > 0);

        // The meter's callbacks are called directly, without a Bluetooth connection.
        BSGetDatasActivity.MyBlueToothCommandCallbackHandler meter = a.new MyBlueToothCommandCallbackHandler();
        a.showProgressDialog();
        BGValues values = new BGValues();
        values.addRecord(new BGRecord("2024-01-01", "08:00", 108, 1));
        // Receiving records dismisses the progress dialog shown just before.
        meter.CommandGetDeviceRecords(new BTInfo(), new BGHeader(), values);
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Low battery shows a one-button dialog, and its button finishes the screen.
        meter.CommandRemoteStartingLowBattery(new BTInfo());
        assertEquals("设备电量不足，请更换电池！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialog_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_single).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        // A timeout reports the failure as a toast.
        meter.CommandGetDeviceAllRecordsTimeout(new BTInfo());
        ShadowLooper.idleMainLooper();
        assertEquals("获取数据超时，请重试!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A positive value is set on the picker and confirmed. A value of 0 picks the female option
     * instead.
     */
    private void number(Activity a, int row, int value) {
        a.findViewById(row).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        if (value > 0) {
            ((NumberPicker) picker.findViewById(R.id.number_picker)).setValue(value);
        }
        picker.findViewById(value > 0 ? R.id.tv_pick_yes : R.id.tv_female).performClick();
    }

    @Test
    public void scaleReadingGoesToTheAddScreenWithItsMetrics() throws Exception {
        // The demodulator is reset so the screen's scan creates one with its own type and
        // listener.
        BodyCompositionTest.forgetDemodulation();
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // With location denied the screen opens the app's settings page and starts no scan.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // With an empty birth date the age row shows 18.
        users().setMainDateOfBirth("");
        org.robolectric.android.controller.ActivityController<BFMeasure2Activity> screen = Robolectric.buildActivity(BFMeasure2Activity.class).setup();
        BFMeasure2Activity a = screen.get();
        // no scan without the location permission; it starts when the user comes back with it granted
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // Returning to the screen with the permission granted starts the single LE scan.
        screen.pause().stop().restart().start().resume();
        View root = a.getWindow().getDecorView();
        assertEquals("18", text(root, R.id.tv_date));
        BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        BluetoothDevice scale = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(scale).setName("Pelbenix");
        shadowOf(phone).setName("Phone");
        // The phone's frame is ignored, and only the scale's frame sets the weight.
        scan.onLeScan(phone, -40, BodyCompositionTest.w62(700, 0, 0x80, 0));
        assertNotEquals("70.0kg", text(root, R.id.tv_weight));
        scan.onLeScan(scale, -40, BodyCompositionTest.w62(650, 0, 0x80, 0));
        assertEquals("65.0kg", text(root, R.id.tv_weight));

        // Height 180, age 40 and sex female are set before the locked frame.
        number(a, R.id.layout_height, 180);
        number(a, R.id.layout_date, 40);
        number(a, R.id.layout_sex, 0);
        // The buy button opens a screen with key_launch_page 4.
        a.findViewById(R.id.tv_buy).performClick();
        assertEquals(4, shadowOf(a).getNextStartedActivity().getIntExtra("key_launch_page", 0));

        // A locked frame with impedance sends the metrics to AddBFDataActivity and finishes the
        // screen. The BMI is 65 / 1.8² ≈ 20.06.
        scan.onLeScan(scale, -40, BodyCompositionTest.w62(650, 500, 0x86, 0));
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals("65.0 180 女", add.getStringExtra("weight") + " " + add.getStringExtra("height") + " " + add.getStringExtra("gender"));
        assertEquals(20.06, Double.parseDouble(add.getStringExtra("bmi")), 0.01);
        assertTrue(Double.parseDouble(add.getStringExtra("fatPercentage")) > 10 && a.isFinishing());
        Activity shown = Robolectric.buildActivity(AddBFDataActivity.class, add).setup().get();
        assertTrue(text(shown.getWindow().getDecorView(), R.id.tv_extras).contains("weight：65.0"));
    }

    @Test
    public void analysisTabsShowThePersonsRecordsAndShare() {
        // One record is from now and one is 40 days old. The tab waits for the new weight and must
        // not list the old 75 kg.
        add("bodyFats", "{weight:68.8,bmi:22,fatPercentage:19}", System.currentTimeMillis());
        add("bodyFats", "{weight:75}", System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        BFDataAnalysisActivity a = Robolectric.buildActivity(BFDataAnalysisActivity.class).setup().get();
        AppHarness.waitFor(() -> tab(a, f -> !f.isHidden()).contains("68.8kg"));
        assertTrue(tab(a, f -> !f.isHidden()).contains("70.4kg") && !tab(a, f -> !f.isHidden()).contains("75.0kg"));
        a.findViewById(R.id.tv_line).performClick();
        String week = tab(a, f -> !f.isHidden());
        // The week view drops that figure and lists 69.8kg ahead of 68.8kg.
        assertTrue(!week.contains("70.4kg") && week.indexOf("69.8kg") < week.indexOf("68.8kg"));
        int[] tabs = {R.id.tv_report, R.id.tv_badge};
        // The report and badge tabs show these texts, and the first share item sends the same text
        // as EXTRA_TEXT.
        String[] texts = {"体重 68.8kg\nBMI 22.0\n体脂率 19.0%", "本周测量 4 次\n本月测量 5 次"};
        for (int i = 0; i < 2; i++) {
            a.findViewById(tabs[i]).performClick();
            assertTrue(tab(a, f -> !f.isHidden()).contains(texts[i]));
            a.findViewById(R.id.iv_top_right).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains(texts[i]));
        }
    }
}
