package com.hk1949.anycare.doctor;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hk1949.anycare.AppHarness;
import com.hk1949.anycare.AppTestRunner;
import com.hk1949.anycare.R;
import com.hk1949.anycare.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.anycare.bean.DoctorBean;
import com.hk1949.anycare.bean.DoctorServicePrivates;
import com.hk1949.anycare.fragment.HomeFragmentTest;
import com.hk1949.anycare.mine.wallet.activity.SendDocCloudActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J26: the doctor detail, and how its services are grouped. */
@RunWith(AppTestRunner.class)
public class DoctorDetailInfoActivityTest {
    private AppServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private DoctorDetailInfoActivity activity;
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
        DoctorBean doctor = new Gson().fromJson(server.data().getAsJsonArray("doctors").get(index), DoctorBean.class);
        activity = Robolectric.buildActivity(DoctorDetailInfoActivity.class, new Intent().putExtra("bean", doctor)).setup().get();
        services = ((ListView) activity.findViewById(R.id.lv_service)).getAdapter();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The texts of the service list's row, separated by "|". */
    private String row(int position) {
        View row = services.getView(position, null, null);
        if (services.getItemViewType(position) == 0) return text(row, R.id.tv_label_name);
        return text(row, R.id.tv_service_name) + "|" + text(row, R.id.tv_service_period) + "|" + text(row, R.id.tv_service_fee);
    }

    private void buy(int position) {
        services.getView(position, null, null).findViewById(R.id.tv_buy).performClick();
    }

    private Intent opened(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void j26ShowsDoctorAndServicesCollectsAndOpensScreens() throws Exception {
        HomeFragmentTest.login(app);
        JsonObject favorite = new JsonObject();
        favorite.addProperty("personIdNo", 1);
        favorite.addProperty("doctorIdNo", 101);
        favorite.addProperty("favroriteIdNo", 1);
        server.data().getAsJsonArray("favorites").add(favorite);
        open(0);
        assertEquals("王建国|南京市第一医院|主任医师", text(R.id.tv_doctorname) + "|"
                + text(R.id.tv_hospital_name) + "|" + text(R.id.tv_technical));
        AppHarness.waitFor(() -> text(R.id.tv_dep).equals("心血管内科"));
        assertEquals(4, services.getCount());
        assertEquals("医生咨询 图文咨询|次|30元/次 家庭医生 家庭医生|月|300元/1月", row(0) + " " + row(1) + " " + row(2) + " " + row(3));
        CheckBox collect = activity.findViewById(R.id.cb_collection);
        AppHarness.waitFor(collect::isChecked);
        collect.performClick();
        AppHarness.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.data().getAsJsonArray("favorites").size());
        collect.performClick();
        AppHarness.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()) && collect.isChecked());
        assertEquals(1, server.data().getAsJsonArray("favorites").size());
        buy(3);
        assertEquals("家庭医生", ((DoctorServicePrivates) opened(PrivateDoctorOrderDetailActivity.class).getSerializableExtra("service")).getServiceName());
        activity.findViewById(R.id.btn_send_cloud).performClick();
        opened(SendDocCloudActivity.class);
        activity.findViewById(R.id.layout_doctor_info).performClick();
        opened(DoctorIntroduceActivity.class);
    }

    @Test
    public void guestBuysAfterLoginAndClosedServicesAreLeftOut() throws Exception {
        open(1);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_family_doctor).getVisibility());
        assertEquals(3, services.getCount());
        assertEquals(View.GONE, services.getView(2, null, null).findViewById(R.id.layout_consult_doctor).getVisibility());
        activity.findViewById(R.id.btn_send_cloud).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        buy(1);
        opened(VerifyCodeLoginActivity.class);
        HomeFragmentTest.login(app);
        app.sendBroadcast(new Intent("action_login_success"));
        ShadowLooper.idleMainLooper();
        assertEquals("电话咨询", ((DoctorServicePrivates) opened(PrivateDoctorOrderDetailActivity.class).getSerializableExtra("service")).getServiceName());
    }
}
