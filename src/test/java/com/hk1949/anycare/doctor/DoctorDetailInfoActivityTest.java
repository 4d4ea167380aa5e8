/*
 * Robolectric tests that start an app server before each test, build DoctorDetailInfoActivity from
 * one doctor in the server's "doctors" data, and check its header, grouped service list, collect
 * checkbox, buy flow and outgoing screens. open() must run after setUp, because it reads the
 * doctor from server.data(). It fills controller, activity and services, which texts() and buy()
 * then use. Logging in and checking each started screen use HomeFragmentTest's static helpers, so
 * every click that starts a screen is followed by consuming that one intent.
 */
package com.hk1949.anycare.doctor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.google.gson.*;
import com.hk1949.anycare.*;
import com.hk1949.anycare.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.anycare.bean.*;
import com.hk1949.anycare.mine.wallet.activity.SendDocCloudActivity;
import com.hk1949.anycare.user.UserManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import appserver.AppServer;

import static com.hk1949.anycare.AppHarness.waitFor;
import static com.hk1949.anycare.fragment.HomeFragmentTest.login;
import static com.hk1949.anycare.fragment.HomeFragmentTest.opened;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The doctor detail, and how its services are grouped. */
@RunWith(AppTestRunner.class)
public class DoctorDetailInfoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private ActivityController<DoctorDetailInfoActivity> controller;
    private DoctorDetailInfoActivity activity;
    /**
     * Adapter of lv_service, captured once in open(); it mixes label rows and service rows, e.g.
     * positions 0 and 2 are labels and 1 and 3 are services for doctor 0.
     */
    private ListAdapter services;

    @Before
    public void setUp() {
        server = AppHarness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(int index) {
        // The doctor is parsed with Gson from the server's JSON and passed as the "bean" extra;
        // index 0 has both service groups, while index 1 lacks the family-doctor group in the
        // guest test.
        DoctorBean doctor = new Gson().fromJson(server.data().getAsJsonArray("doctors").get(index), DoctorBean.class);
        // setup() drives create, start and resume, so the list and its adapter exist before the
        // next lines read them.
        controller = Robolectric.buildActivity(DoctorDetailInfoActivity.class, new Intent().putExtra("bean", doctor)).setup();
        activity = controller.get();
        services = ((ListView) activity.findViewById(R.id.lv_service)).getAdapter();
    }

    /** The texts of views ids in the view (or the service row) at, joined by "|". */
    private String texts(Object at, int... ids) {
        // An Integer is an adapter position whose row is inflated fresh with getView(position,
        // null, null), so row texts come from the adapter, not from laid-out children; anything
        // else must already be a View.
        View view = at instanceof View ? (View) at : services.getView((Integer) at, null, null);
        String texts = "";
        // Each text gets a trailing "|", so two ids with texts a and b give "a|b|", which is why
        // expected strings end in "|".
        for (int id : ids) texts += ((TextView) view.findViewById(id)).getText() + "|";
        return texts;
    }

    private Object buy(int position, Class<?> screen) {
        // Idling the main looper lets any posted work run before opened() takes the next started
        // intent and asserts its class.
        services.getView(position, null, null).findViewById(R.id.tv_buy).performClick();
        ShadowLooper.idleMainLooper();
        return opened(screen).getSerializableExtra("service");
    }

    @Test
    public void showsDoctorAndServicesCollectsAndOpensScreens() throws Exception {
        // Logging in first makes the favorite query run with a token; the favorite for person 1
        // and doctor 101 is added before open() so the collect box starts checked.
        login(app);
        JsonObject favorite = new Gson().fromJson("{'personIdNo':1,'doctorIdNo':101,'favroriteIdNo':1}", JsonObject.class);
        server.data().getAsJsonArray("favorites").add(favorite);
        open(0);
        View screen = activity.getWindow().getDecorView();
        assertEquals("王建国|南京市第一医院|主任医师|", texts(screen, R.id.tv_doctorname, R.id.tv_hospital_name, R.id.tv_technical));
        // The department arrives asynchronously, so it is polled rather than asserted at once.
        waitFor(() -> texts(screen, R.id.tv_dep).equals("心血管内科|"));
        assertEquals(4, services.getCount());
        // One joined string checks all four rows: labels at 0 and 2, and name, period and fee at 1
        // and 3.
        assertEquals("医生咨询|图文咨询|次|30元/次|家庭医生|家庭医生|月|300元/1月|", texts(0, R.id.tv_label_name)
                + texts(1, R.id.tv_service_name, R.id.tv_service_period, R.id.tv_service_fee) + texts(2, R.id.tv_label_name)
                + texts(3, R.id.tv_service_name, R.id.tv_service_period, R.id.tv_service_fee));
        CheckBox collect = activity.findViewById(R.id.cb_collection);
        waitFor(collect::isChecked);
        // Each click toggles the favorite on the server: unchecking removes it (count 0), and
        // checking again adds it back (count 1).
        collect.performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()) && !collect.isChecked());
        assertEquals(0, server.data().getAsJsonArray("favorites").size());
        collect.performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()) && collect.isChecked());
        assertEquals(1, server.data().getAsJsonArray("favorites").size());
        assertEquals("家庭医生", ((DoctorServicePrivates) buy(3, PrivateDoctorOrderDetailActivity.class)).getServiceName());
        // a description of more than two lines shows in full with 收起, which collapses it and then reads 展开
        ListView list = activity.findViewById(R.id.lv_service);
        // Idling, then measuring and laying out the decor view at 720 by 2560, gives the ListView
        // real children and computes TextView line counts; getChildAt returns only laid-out rows.
        Runnable layout = () -> {
            ShadowLooper.idleMainLooper();
            screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 720, 2560);
        };
        layout.run();
        ((TextView) list.getChildAt(1).findViewById(R.id.tv_service_describe)).setText("一\n二\n三\n四");
        // A four-line description exceeds two lines; the pre-draw pass lets the row decide that
        // tv_is_spread is shown.
        list.getViewTreeObserver().dispatchOnPreDraw();
        layout.run();
        TextView spread = list.getChildAt(1).findViewById(R.id.tv_is_spread);
        // Visibility and text are joined so that one assert checks both.
        assertEquals(View.VISIBLE + "收起", spread.getVisibility() + "" + spread.getText());
        spread.performClick();
        layout.run();
        assertEquals("展开", ((TextView) list.getChildAt(1).findViewById(R.id.tv_is_spread)).getText());
        activity.findViewById(R.id.btn_send_cloud).performClick();
        // The send screen is built from the started intent so that its tv_extras shows the passed
        // doctor, which is checked as a JSON fragment.
        Activity send = Robolectric.buildActivity(SendDocCloudActivity.class, opened(SendDocCloudActivity.class)).setup().get();
        assertTrue(texts(send.getWindow().getDecorView(), R.id.tv_extras).contains("\"personName\":\"王建国\""));
        activity.findViewById(R.id.layout_doctor_info).performClick();
        opened(DoctorIntroduceActivity.class);
    }

    @Test
    public void guestBuysAfterLoginAndClosedServicesAreLeftOut() throws Exception {
        open(1);
        // As a guest with doctor 1, the family-doctor block is hidden and only three rows appear,
        // the third with its consult part gone.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_family_doctor).getVisibility());
        assertEquals(3, services.getCount());
        assertEquals(View.GONE, services.getView(2, null, null).findViewById(R.id.layout_consult_doctor).getVisibility());
        activity.findViewById(R.id.btn_send_cloud).performClick();
        // Sending to the cloud as a guest starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        // logged in from the guest prompt, the screen comes back with its collect box working, also after a failed query
        login(app);
        UserManager users = UserManager.getInstance(app);
        String token = users.getToken();
        // With an invalid token, the resume query fails with the "未知错误" toast and hides the
        // collect box; restoring the token and resuming again reloads it and shows the box once
        // the dialog closes.
        users.setToken("expired");
        controller.pause().resume();
        View collect = activity.findViewById(R.id.cb_collection);
        waitFor(() -> "未知错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, collect.getVisibility());
        users.setToken(token);
        controller.pause().resume();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, collect.getVisibility());
        collect.performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // a guest taps buy, backs out of the login screen, taps buy again, then logs in: one order screen
        users.clearInfo();
        buy(1, VerifyCodeLoginActivity.class);
        buy(1, VerifyCodeLoginActivity.class);
        login(app);
        app.sendBroadcast(new Intent("action_login_success"));
        ShadowLooper.idleMainLooper();
        assertEquals("电话咨询", ((DoctorServicePrivates) opened(PrivateDoctorOrderDetailActivity.class).getSerializableExtra("service")).getServiceName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
