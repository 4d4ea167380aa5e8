/*
 * Builds the app's home screen. It shows an advertisement banner, a grid of monitoring entries, a
 * set of service buttons that a server module list switches on, recommended doctors for the
 * current city, the user's health plans and the user's private doctors. The static city fields are
 * shared state: a saved location, an AMap fix matched against the province list, or the city
 * picker fills them, and rqDoctors reads cityCode. initViews must create the views before
 * onActivityCreated runs, and there initRQs builds every request proxy before the first rq* call
 * posts on them. EventBus events, a login broadcast and scan or city-picker results then drive
 * re-requests that refill the lists the adapters hold.
 */
package com.hk1949.anycare.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.hk1949.anycare.R;
import com.hk1949.anycare.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.anycare.adapter.HomeLayoutAdapter;
import com.hk1949.anycare.assessment.ui.activity.RiskAssessmentActivity;
import com.hk1949.anycare.base.AppConfig;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.base.BaseFragment;
import com.hk1949.anycare.basework.RequestCitiesNetWork;
import com.hk1949.anycare.bean.AdvertisementBean;
import com.hk1949.anycare.bean.City;
import com.hk1949.anycare.bean.Department;
import com.hk1949.anycare.bean.DoctorBean;
import com.hk1949.anycare.bean.MyPlanBean;
import com.hk1949.anycare.bean.PrivateDoctorOrderBean;
import com.hk1949.anycare.bean.RemovedDoctors;
import com.hk1949.anycare.db.HealthPlanDBManager;
import com.hk1949.anycare.device.alarm.MyAlarmManager;
import com.hk1949.anycare.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.anycare.device.bloodsugar.ui.activity.BloodSugarActivity;
import com.hk1949.anycare.device.bmi.ui.activity.BodyFatActivity;
import com.hk1949.anycare.device.electrocardio.ElectrocardioActivity;
import com.hk1949.anycare.device.plan.PlanExecuteActivity;
import com.hk1949.anycare.doctor.ChooseDoctorActivity;
import com.hk1949.anycare.doctor.DoctorDetailInfoActivity;
import com.hk1949.anycare.event.RefreshHealthRecord;
import com.hk1949.anycare.event.UpdateDoctorData;
import com.hk1949.anycare.factory.DialogFactory;
import com.hk1949.anycare.factory.ToastFactory;
import com.hk1949.anycare.global.business.request.GlobalConfigRequester;
import com.hk1949.anycare.global.data.model.HKLocation;
import com.hk1949.anycare.global.data.model.Province;
import com.hk1949.anycare.global.ui.activity.ChooseCityActivity;
import com.hk1949.anycare.home.business.process.AdvertisementProcessor;
import com.hk1949.anycare.home.business.request.AdvertisementRequester;
import com.hk1949.anycare.home.business.response.OnGetAdvertisementListener;
import com.hk1949.anycare.im.IM;
import com.hk1949.anycare.im.IMFactoryProxy;
import com.hk1949.anycare.im.IMUtil;
import com.hk1949.anycare.im.business.request.UpdateDoctorsListRequest;
import com.hk1949.anycare.im.data.RefreshDoctorList;
import com.hk1949.anycare.mine.bean.ModuleMineBean;
import com.hk1949.anycare.mine.bean.ModuleRqBean;
import com.hk1949.anycare.physicalexam.ui.activity.PhysicalGroupActivity;
import com.hk1949.anycare.physicalexam.ui.activity.PhysicalHospitalActivity;
import com.hk1949.anycare.physicalexam.ui.activity.PhysicalItemSearchActivity;
import com.hk1949.anycare.physicalexam.ui.activity.PhysicalPackageActivity;
import com.hk1949.anycare.physicalexam.ui.activity.PhysicalReportActivity;
import com.hk1949.anycare.physicalexam.ui.activity.PhysicalReportActivity1;
import com.hk1949.anycare.physicalexam.ui.activity.SelectSchoolInfoForYoungActivity;
import com.hk1949.anycare.recharge.activity.RechargeResultActivity;
import com.hk1949.anycare.recharge.business.request.RechargeCardRequester;
import com.hk1949.anycare.recharge.business.response.OnBindCardListener;
import com.hk1949.anycare.scan.ScanDoctorInfo;
import com.hk1949.anycare.scancode.business.parser.HttpBusinessTypeParser;
import com.hk1949.anycare.scancode.business.parser.NormalBusinessTypeParser;
import com.hk1949.anycare.scancode.business.valuegetter.DoctorInfoValueGetter;
import com.hk1949.anycare.scancode.business.valuegetter.PatientInfoValueGetter;
import com.hk1949.anycare.scancode.business.valuegetter.RechargeCardValueGetter;
import com.hk1949.anycare.url.URL;
import com.hk1949.anycare.utils.CacheUtil;
import com.hk1949.anycare.utils.DensityUtil;
import com.hk1949.anycare.utils.ImageLoader;
import com.hk1949.anycare.utils.JsonUtil;
import com.hk1949.anycare.utils.Logger;
import com.hk1949.anycare.utils.ScreenUtil;
import com.hk1949.anycare.utils.StringUtil;
import com.hk1949.anycare.utils.ViewUtil;
import com.hk1949.anycare.widget.Banner;
import com.hk1949.anycare.widget.CommonTipDialog;
import com.hk1949.anycare.widget.NoScrollGridView;
import com.hk1949.anycare.widget.NormalDialog;
import com.hk1949.map.GetLocationAmap;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;
import com.hk1949.zxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the id-routed entries handled in onClick(View). It
 * keeps one JsonRequestProxy per server call, and each proxy's listener writes into the lists and
 * views held here. Requests that depend on the signed-in user are skipped while
 * AppConfig.isGuideMode() is true.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private static final int REQ_LOGIN_MY_REPORT = 1; // 登录后跳转到查询我的体检报告
    private static final int REQ_LOGIN_HEALTH_ARCHIVE = 2; // 登录后跳转到查询身体数据档案
    private static final int REQ_LOGIN_ECG = 3; // 登录后跳转到心电仪界面
    private static final int REQ_LOGIN_PHYSICAL_GROUP = 4; // 登录后跳转到全数据检查界面查询
    private static final int REQ_LOGIN_RISK_ASSESSMENT = 5; // 登录后跳转到风险评估界面查询
    private static final int REQ_CODE_SCAN_QRCODE = 10; // 扫描二维码
    private static final int REQ_CODE_PICK_CITY = 55;// 选择城市

    /**
     * Public and static, so every instance and any other class that reads them see the same city.
     * These defaults stay in place until rqLocalSavedLocation, the location callback or the city
     * picker overwrites them; onResume compares cityName with the label to detect a change made
     * elsewhere.
     */
    public static String cityCode = "320100";
    public static String cityName = "南京市";
    public static String provinceCode = "320000";

    /**
     * Set only by jumpToLoginIfNotLoginNow when guide mode blocks an action, and consumed and
     * reset to 0 by LoginSuccessReceiver; 0 matches no REQ_LOGIN_* constant, so an unrelated login
     * broadcast opens nothing.
     */
    private int requestLoginType; // 未登录状态下点击按钮的类型
    private ImageView youngPhysicalButton;
    private ImageView queryReportButton;
    private ImageView queryPhysicalByHospitalButton;
    private View ecgButton;
    private ImageView teamPhysicalButton;
    private ImageView diseaseAssessButton;
    private ImageView healthArchiveButton;
    private ImageView queryPhysicalByPackageButton;
    private View moreDoctorButton;
    private NoScrollGridView gvMainLayout;
    private RecyclerView recommendDoctorView;
    private RecommendDoctorAdapter recommendDoctorAdapter;
    /**
     * RecommendDoctorAdapter holds this same list object, so the recommend-doctor response clears
     * and refills it in place and then only notifies the adapter.
     */
    private List<DoctorBean> doctorLists = new ArrayList<>();
    /**
     * MyAdapter reads this outer field directly for its count and items, so the plan response
     * keeps the same list object and calls notifyDataSetChanged instead of making a new adapter.
     */
    private ArrayList<MyPlanBean> myLists = new ArrayList<>();
    private JsonRequestProxy rq_self;
    private LinearLayout layoutTeamPhy, layoutExpertsRecommend, layoutYuyuetijian, layoutMyRecord, layoutHomeDoctor;
    ScrollView sv_home;
    private TextView tvCity, tvDate;
    private View layScan;
    private View lay_choose_doctor;
    private JsonRequestProxy rq_module;
    private JsonRequestProxy rq_scan_person;
    private String scanPersonId;
    RequestCitiesNetWork mRequestCitiesNetWork;
    /**
     * Written by the location callback just before the province list is requested, and read in
     * getProvinces to find the matching city code.
     */
    private String locatedCityName;
    GetLocationAmap mGetLocationAmap;
    private RechargeCardRequester rechargeCardRequester = new RechargeCardRequester();
    private GlobalConfigRequester globalConfigRequester = new GlobalConfigRequester();
    private List<AdvertisementBean> advertisements = new ArrayList<>();
    private AdvertisementRequester advertisementRequester = new AdvertisementRequester();
    private SwipeMenuListView listview_plans;
    private MyAdapter adapter;
    /**
     * Overwritten with the plan id of whichever row MyAdapter.getView bound last; rq_delete's
     * first URL is built from its value at initRQs time, and rqDelete replaces that URL before
     * every post.
     */
    private int planIdNo;
    private JsonRequestProxy rq_delete;
    /**
     * Holds the plan id of the row whose delete was confirmed; the delete response handler reads
     * it to remove the local database row and cancel that plan's reminder.
     */
    private int tempDeletePlanId;
    private View layoutBP;
    private View layoutBS;
    private View layoutBF;
    HealthPlanDBManager mHealthPlanDBManager;
    LinearLayout layoutSearch;
    private View layoutPlan;
    private TextView tvHealthPlan;
    private SwipeMenuListView listview_doctor;
    private JsonRequestProxy rq_all_order;//医生
    MyDoctorListAdapter doctorAdapter;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives login broadcasts for
     * the whole life of the fragment, not only while it is resumed.
     */
    private LoginSuccessReceiver loginSuccessReceiver = new LoginSuccessReceiver();
    private JsonRequestProxy rqQueryRecommendDoctors;
    private IM mIMProxy;
    UpdateDoctorsListRequest updateDoctorsListRequest;
    /**
     * Backs MyDoctorListAdapter and the doctor list's click and swipe handlers, which all index it
     * by list position; the private-order response refills it and updateDoctors prunes it in
     * place.
     */
    ArrayList<PrivateDoctorOrderBean> privateDoctors = new ArrayList<>();
    private Banner banner;

    /**
     * Keeps advertisements and the banner's URL list in the same order, so the banner click
     * position set in setListeners indexes straight into advertisements.
     */
    private void rqAds() {
        advertisementRequester.queryHomeAdvertisement(new OnGetAdvertisementListener() {
            @Override
            public void onGetAdvertisementSuccess(List<AdvertisementBean> list) {
                // Clearing before addAll means a repeated request replaces the previous ads
                // instead of appending to them.
                advertisements.clear();
                advertisements.addAll(list);
                List<String> imageUrls = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    imageUrls.add(list.get(i).getAdPathPic());
                }
                banner.setImageUrls(imageUrls);
            }

            @Override
            public void onGetAdvertisementFail(Exception e) {
                // On failure only the exception message is shown; advertisements and the banner
                // keep whatever they held before.
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hiding a private doctor here makes no server call. The confirmed row's doctor id is added to
     * a RemovedDoctors object cached under "removed_doctor_ids", and updateDoctors then filters
     * that id out now and after every later refresh.
     */
    private void initDoctorListView() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                        0xCE)));
                // The swipe button is 100 dp wide, converted to pixels for the current screen
                // density.
                deleteItem.setWidth(
                        (int) DensityUtil.fromDpToPx(100));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(14);
                deleteItem.setBackground(getActivity().getResources().getDrawable(R.drawable.red_corner_retangle));
                deleteItem.setTitleColor(Color.RED);
                menu.addMenuItem(deleteItem);
            }
        };
        listview_doctor.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu,
                                           int index) {
                // Index 0 is the only item the creator above adds, the delete button.
                if (index == 0) {
                    final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "是否删除?");
                    dialog.setChoiceTwoListener("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The position is read when the dialog is confirmed, so it indexes
                            // privateDoctors as the list stands at that moment.
                            int doctorIdNo = privateDoctors.get(position).getDoctorInfo().getDoctorIdNo();
                            // The cache returns null before any doctor has been hidden, so a fresh
                            // RemovedDoctors is created and saved with this first id.
                            RemovedDoctors removedDoctors = (RemovedDoctors) CacheUtil.getInstance(getActivity()).readObject("removed_doctor_ids");
                            if (removedDoctors == null)
                                removedDoctors = new RemovedDoctors();
                            removedDoctors.doctorIds.add(doctorIdNo);
                            CacheUtil.getInstance(getActivity()).saveObject(removedDoctors, "removed_doctor_ids");
                            updateDoctors();
                        }
                    });
                }
                return false;
            }
        });
        // set creator
        listview_doctor.setMenuCreator(creator);
    }

    /**
     * Filters privateDoctors against the cached hidden ids and rebinds the list. Example: doctors
     * with ids 7 and 9 and a cache holding {9} leave only doctor 7 shown. Matches are gathered
     * into temp and removed afterwards because removing from the list inside its own for-each loop
     * throws ConcurrentModificationException.
     */
    public void updateDoctors() {
        RemovedDoctors removedDoctors = (RemovedDoctors) CacheUtil.getInstance(getActivity()).readObject("removed_doctor_ids");
        // With no cache, a null id set or an empty set, nothing is removed and the list is rebound
        // unchanged.
        if (removedDoctors != null && removedDoctors.doctorIds != null && !removedDoctors.doctorIds.isEmpty()) {
            ArrayList<PrivateDoctorOrderBean> temp = new ArrayList<>();
            for (PrivateDoctorOrderBean bean : privateDoctors) {
                if (removedDoctors.doctorIds.contains(bean.getDoctorInfo().getDoctorIdNo())) {
                    temp.add(bean);
                    Logger.e("本地缓存的不显示的医生id " + bean.getDoctorInfo().getDoctorIdNo());
                }
            }
            privateDoctors.removeAll(temp);
        }
        // A new adapter is built on every call, but it wraps the same privateDoctors list the
        // click handlers read, so positions stay consistent.
        doctorAdapter = new MyDoctorListAdapter(privateDoctors);
        listview_doctor.setAdapter(doctorAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscriptions made here stay live until onDestroy, so UpdateDoctorData,
        // RefreshDoctorList and RefreshHealthRecord events are handled even while the fragment is
        // paused.
        EventBus.getDefault().register(this);
        // The IM proxy is needed later by the private-doctor click handler to open single or group
        // chats.
        mIMProxy = IMFactoryProxy.getInstance().getIMProxy(getActivity());
        getActivity().registerReceiver(loginSuccessReceiver, new IntentFilter("action_login_success"));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(loginSuccessReceiver);
        EventBus.getDefault().unregister(this);
        // Cancels any advertisement request still pending when the fragment is destroyed.
        if (advertisementRequester != null)
            advertisementRequester.cancelAllRequest();
    }

    /**
     * The order matters: the saved location sets cityCode before rqDoctors reads it, and initRQs
     * must create rq_module, rqQueryRecommendDoctors and the other proxies before any rq* method
     * posts on them. Location permission is then requested, and guide mode stops before the two
     * user-specific requests.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mHealthPlanDBManager = HealthPlanDBManager.getInstance(getActivity());
        rqLocalSavedLocation();
        initRQs();
        rqModule();
        rqAds();
        rqDoctors();
        checkPermissionForAndroidM(GetLocationAmap.permissions, new BaseActivity.PermissionCallBack() {

            @Override
            public void onSuccess() {
                // After setHKLocation has marked the city as chosen by hand, GPS locating is
                // skipped, so a picked city is not replaced by the device's position.
                if (!globalConfigRequester.isLocationManualChanged(getActivity()))
                mGetLocationAmap.startLocating();
            }

            @Override
            public void onFailed() {
                // When location permission is refused, only the progress dialog is dismissed; the
                // saved or default city stays in effect.
                hideProgressDialog();
            }
        });
        // Guide mode is the state jumpToLoginIfNotLoginNow treats as not logged in, so
        // private-doctor orders and health plans are not requested.
        if (AppConfig.isGuideMode()) return;


        // Both calls share one try block, so a JSONException while building the order request body
        // also skips rqMyself.
        try {
            rqPrivateOder();
            rqMyself();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a persisted location into the static city fields when one exists; otherwise the
     * defaults stay. The label is refreshed in both cases, which needs tvCity already created by
     * initViews.
     */
    private void rqLocalSavedLocation() {
        HKLocation location = globalConfigRequester.getCurrentLocation();
        if (location != null) {
            cityName = location.getCityName();
            cityCode = location.getCityCode();
            provinceCode = location.getProvinceCode();
            Log.e("O_O", "读取本地位置: " + location);
        }
        updateCity();
    }

    /**
     * initView must run first because it finds listview_plans and listview_doctor, which
     * initSwipeListView and initDoctorListView then give swipe menus and menu listeners.
     */
    @Override
    public void initViews() {
        setRootView(R.layout.fragment_home);
        initView(rootView);
        initSwipeListView();
        initDoctorListView();
    }

    private void initView(View rootView) {
        banner = (Banner) rootView.findViewById(R.id.banner);
        ViewUtil.setViewSize(banner, ScreenUtil.getScreenWidth(getActivity()), 1 / 1f,
                1 / 3f);
        banner.autoPlay(5000L);

        queryPhysicalByHospitalButton = (ImageView) findViewById(R.id.physical_by_hospital);
        queryPhysicalByPackageButton = (ImageView) findViewById(R.id.physical_by_package);
        diseaseAssessButton = (ImageView) findViewById(R.id.disease_assess);

        healthArchiveButton = (ImageView) findViewById(R.id.health_archive);
        queryReportButton = (ImageView) findViewById(R.id.query_report);
        teamPhysicalButton = (ImageView) findViewById(R.id.team_physical);
        youngPhysicalButton = (ImageView) findViewById(R.id.young_physical);
        moreDoctorButton = findViewById(R.id.more_doctor);
        gvMainLayout = (NoScrollGridView) rootView.findViewById(R.id.gv_main_layout);
        layoutYuyuetijian = (LinearLayout) rootView.findViewById(R.id.layout_yuyuetijian);
        layoutTeamPhy = (LinearLayout) rootView.findViewById(R.id.layout_team_phy);
        layoutMyRecord = (LinearLayout) rootView.findViewById(R.id.layout_my_record);
        layoutExpertsRecommend = (LinearLayout) rootView.findViewById(R.id.layout_experts_recommend);
        layoutHomeDoctor = (LinearLayout) rootView.findViewById(R.id.layout_home_doctor);

        ecgButton = findViewById(R.id.layout_xindian);

        recommendDoctorView = (RecyclerView) findViewById(R.id.recommend_doctors);
        // The adapter gets the doctorLists reference itself, which lets the recommend-doctor
        // response refresh it with notifyDataSetChanged alone.
        recommendDoctorAdapter = new RecommendDoctorAdapter(getActivity(), doctorLists);
        recommendDoctorView.setAdapter(recommendDoctorAdapter);
        recommendDoctorView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        tvCity = (TextView) rootView.findViewById(R.id.tvCity);
        layoutSearch = (LinearLayout) rootView.findViewById(R.id.layoutSearch);
        layScan = findViewById(R.id.layScan);
        tvDate = (TextView) rootView.findViewById(R.id.tv_date);
        layoutBP = rootView.findViewById(R.id.layout_bp_image);
        layoutBS = rootView.findViewById(R.id.layout_bs_image);
        layoutBF = rootView.findViewById(R.id.layout_bf_image);
        tvHealthPlan = (TextView) rootView.findViewById(R.id.tv_health_plan);
        lay_choose_doctor = rootView.findViewById(R.id.lay_choose_doctor);
        layoutPlan = rootView.findViewById(R.id.layout_plan);
        listview_plans = (SwipeMenuListView) rootView.findViewById(R.id.listview);
        adapter = new MyAdapter(getActivity(), myLists);
        listview_plans.setAdapter(adapter);
        listview_plans.setFocusable(false);
        listview_plans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The list position maps one-to-one onto myLists, which MyAdapter displays in the
                // same order.
                MyPlanBean mb = myLists.get(position);
                Intent intent = new Intent(getActivity(), PlanExecuteActivity.class);
                // Passes the plan's ids, completion state, counters and last modification time to
                // PlanExecuteActivity, together with the fixed extras flag = 1 and isAdd = true.
                intent.putExtra("planIdNo", mb.planIdNo);
                Logger.e("coming Myadpter", " complete value " + mb.complete);
                intent.putExtra("complete", mb.complete);
                intent.putExtra("registerIdNo", mb.registerIdNo);
                intent.putExtra("completeCount", mb.plan.completeCount);
                intent.putExtra("commentCount", mb.plan.commentCount);
                intent.putExtra("modifyLastTime", mb.modifyLastTime);
                intent.putExtra("flag", 1);
                intent.putExtra("isAdd", true);
                startActivity(intent);
            }
        });
        listview_doctor = (SwipeMenuListView) rootView.findViewById(R.id.listview_doctor);
        doctorAdapter = new MyDoctorListAdapter(privateDoctors);
        listview_doctor.setAdapter(doctorAdapter);
        listview_doctor.setFocusable(false);
        listview_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // An order with no Huanxin group id opens a one-to-one chat with the doctor, whose
                // HK id is converted to an IM id. Otherwise a group chat opens with the team
                // doctors as members. If the order's doctor info is null, the click does nothing
                // in either branch.
                if (StringUtil.isNull(privateDoctors.get(position).getHuanxinGroupid())
                        ) {
                    if (privateDoctors.get(position).getDoctorInfo() != null)
                        mIMProxy.startTextSingleChat(IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor
                                        (privateDoctors.get(position).getDoctorInfo().getDoctorIdNo() + "")
                                , IMUtil.getChatPersonInfo(privateDoctors.get(position).getDoctorInfo()), true);
                } else {
                    String huanxinGroupid = privateDoctors.get(position).getHuanxinGroupid();
                    if (privateDoctors.get(position).getDoctorInfo() != null) {
                        // The group id is written onto the doctor info object before that object
                        // is turned into chat person info for the group chat.
                        privateDoctors.get(position).getDoctorInfo().setGroupIdNo(huanxinGroupid);
                        mIMProxy.startTextGroupChat(IMUtil.getChatPersonInfo(privateDoctors.get(position).getDoctorInfo()), IMFactoryProxy
                                        .getInstance().getIDConvertor().hkToIMofGroup(huanxinGroupid),
                                true, IMUtil.getChatGroupInfo(privateDoctors.get(position).getTeamDoctors()),
                                privateDoctors.get(position).getDoctorName());
                    }
                }
            }

        });
        sv_home = (ScrollView) rootView.findViewById(R.id.sv_home);
        // Scrolls the home ScrollView to a vertical offset of 20 pixels once the views are set up.
        sv_home.smoothScrollTo(0, 20);
        setListeners();
    }

    /**
     * Deleting a plan is done on the server: the confirmed row's registerIdNo goes to rqDelete,
     * and its planIdNo is kept in tempDeletePlanId for the local cleanup the delete response
     * performs.
     */
    public void initSwipeListView() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                        0xCE)));
                deleteItem.setWidth(
                        (int) DensityUtil.fromDpToPx(100));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(14);
                deleteItem.setBackground(getActivity().getResources().getDrawable(R.drawable.red_corner_retangle));
                deleteItem.setTitleColor(Color.RED);
                menu.addMenuItem(deleteItem);
            }
        };
        listview_plans.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu,
                                           int index) {
                if (index == 0) {

                    final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "是否删除?");
                    dialog.setChoiceTwoListener("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                            // The server delete is keyed by the registration id, while the local
                            // database row and the reminder alarm are keyed by the plan id, so
                            // both values are taken from the same row.
                            rqDelete(myLists.get(position).getRegisterIdNo());
                            tempDeletePlanId = myLists.get(position).getPlanIdNo();
                        }
                    });


                }
                return false;
            }
        });
        // set creator
        listview_plans.setMenuCreator(creator);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateDoctorData(UpdateDoctorData event) {
        Logger.test("RefreshDoctorList home");
        try {
            rqPrivateOder();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (updateDoctorsListRequest == null)
            updateDoctorsListRequest = new UpdateDoctorsListRequest(getActivity());
        try {
            updateDoctorsListRequest.rqContacts();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDoctorList(RefreshDoctorList event) {
        updateDoctors();
        Logger.test("RefreshDoctorList home");
    }

    /**
     * Wires every entry point. Buttons that need a signed-in user go through
     * jumpToLoginIfNotLoginNow and open their screen only when it returns true; the health-data
     * tiles, city label, scan, search and choose-doctor views are routed by id through
     * onClick(View).
     */
    private void setListeners() {
        banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
            @Override
            public void onBannerClick(int position) {
                // The click position indexes advertisements, which rqAds keeps in the same order
                // as the banner images.
                AdvertisementProcessor.jumpFromAdvertisement(getActivity(), advertisements.get(position));
            }
        });
        ecgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToEcg();
            }
        });

        // 查询体检医院
        queryPhysicalByHospitalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PhysicalHospitalActivity.class);
                startActivity(intent);
            }
        });

        // 查询体检套餐
        queryPhysicalByPackageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PhysicalPackageActivity.class);
                startActivity(intent);
            }

        });
        // 疾病风险评估
        diseaseAssessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jumpToLoginIfNotLoginNow(REQ_LOGIN_RISK_ASSESSMENT)) {
                    jumpToRiskAssessment();
                }

            }
        });

        // 查询身体数据档案
        healthArchiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jumpToLoginIfNotLoginNow(REQ_LOGIN_HEALTH_ARCHIVE)) {
                    jumpToHealthArchive();
                }

            }
        });

        queryReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jumpToLoginIfNotLoginNow(REQ_LOGIN_MY_REPORT)) {
                    jumpToMyReport();
                }
            }
        });

        // 团队体检
        teamPhysicalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jumpToLoginIfNotLoginNow(REQ_LOGIN_PHYSICAL_GROUP)) {
                    jumpToPhysicalGroup();
                }
            }
        });
        //青少年体检
        youngPhysicalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectSchoolInfoForYoungActivity.class);
                startActivity(intent);
            }
        });
        moreDoctorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChooseDoctorActivity.class);
                startActivity(intent);
            }
        });
        recommendDoctorAdapter.setOnDoctorListener(new RecommendDoctorAdapter.OnDoctorListener() {
            @Override
            public void onDoctorClick(DoctorBean bean) {
                Intent intent = new Intent(getActivity(), DoctorDetailInfoActivity.class);
                intent.putExtra("bean", bean);
                startActivity(intent);
            }
        });
        // These views share one handler, onClick(View), which picks the target screen from the
        // view id.
        layoutBP.setOnClickListener(this);
        layoutBS.setOnClickListener(this);
        layoutBF.setOnClickListener(this);
        lay_choose_doctor.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        layScan.setOnClickListener(this);
        layoutSearch.setOnClickListener(this);
    }

    /**
     * Returns true when the action may go ahead. In guide mode it stores the pending action, opens
     * the login screen and returns false. Example: tapping the health archive button in guide mode
     * stores 2 (REQ_LOGIN_HEALTH_ARCHIVE) and opens VerifyCodeLoginActivity; the login broadcast
     * later makes LoginSuccessReceiver open PhysicalReportActivity1.
     */
    private boolean jumpToLoginIfNotLoginNow(int requestLoginType) {
        if (AppConfig.isGuideMode()) {
            this.requestLoginType = requestLoginType;
            Intent intent = new Intent();
            intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
            startActivity(intent);
            return false;
        } else {
            return true;
        }
    }

    // 跳转到查询我的体检报告列表界面
    private void jumpToMyReport() {
        Intent startIntent = new Intent(getActivity(), PhysicalReportActivity.class);
        startActivity(startIntent);
    }

    // 跳转到查询身体档案界面
    private void jumpToHealthArchive() {
        Intent startIntent = new Intent(getActivity(), PhysicalReportActivity1.class);
        startActivity(startIntent);
    }

    // 跳转到全数据查询界面
    private void jumpToPhysicalGroup() {
        Intent startIntent = new Intent(getActivity(), PhysicalGroupActivity.class);
        startActivity(startIntent);
    }

    // 跳转到心电仪
    private void jumpToEcg() {
        Intent startIntent = new Intent(getActivity(), ElectrocardioActivity.class);
        startActivity(startIntent);
    }

    // 跳转到风险评估界面
    private void jumpToRiskAssessment() {
        Intent startIntent = new Intent(getActivity(), RiskAssessmentActivity.class);
        startActivity(startIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.e("Home Fragment requestCode " + requestCode + " resCode " + resultCode);
        switch (requestCode) {
            case REQ_CODE_SCAN_QRCODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The scanned text is read from the "Code" extra; the checks below run in
                    // order (patient, doctor, recharge card) and the first match decides what
                    // happens.
                    String code = data.getStringExtra("Code");
                    // 是否患者信息
                    if (NormalBusinessTypeParser.isPatientInfoBusiness(code)) {
                        Log.i("O_O", "patient");
                        // The patient id is stored in a field because rqScanPerson builds its
                        // request body from scanPersonId.
                        scanPersonId = PatientInfoValueGetter.getPatientId(code);
                        rqScanPerson();
                        // 是否医生信息
                    } else if (NormalBusinessTypeParser.isDoctorInfoBusiness(code)) {
                        Log.i("O_O", "doctor");
                        String doctorId = DoctorInfoValueGetter.getDoctorId(code);
                        // ScanDoctorInfo sends its own request for the scanned doctor id; this
                        // fragment does not handle that response.
                        ScanDoctorInfo scanDoctorInfo = new ScanDoctorInfo(getBaseActivity(), doctorId);
                        scanDoctorInfo.sendDefaultRQ();
                    } else if (HttpBusinessTypeParser.isRechargeCardBusiness(code)) {
                        Log.i("O_O", "recharge card");
                        showBindRechargeCardDialog(RechargeCardValueGetter.getShortUrl(code));
                    } else {
                        Log.i("O_O", "invalide code");
                        ToastFactory.showToast(getBaseActivity(), "无效的二维码");
                    }
                }
                break;
            case REQ_CODE_PICK_CITY:
                if (resultCode == Activity.RESULT_OK) {
                    City city = (City) data.getSerializableExtra("city");
                    // Only a non-null code that differs from the current one triggers a refresh.
                    // Picking the city already shown changes nothing, sends no doctor request and
                    // does not set the manual-location flag.
                    if (city.getCityCode() != null && !(city.getCityCode()).equals
                            (cityCode)) {

                        cityCode = city.getCityCode();
                        cityName = city.getCityName();
                        // The picked city's getProvince value becomes provinceCode, which
                        // setHKLocation then saves with the city code and name.
                        provinceCode = city.getProvince();
                        updateCity();
                        rqDoctors();
                        setHKLocation();
                    }
                }
                break;
        }
    }

    /**
     * Saves the current static city fields as the app's location and marks it as chosen by hand,
     * which makes onActivityCreated skip GPS locating on later starts.
     */
    private void setHKLocation() {
        HKLocation location = new HKLocation();
        location.setCityCode(cityCode);
        location.setCityName(cityName);
        location.setProvinceCode(provinceCode);
        globalConfigRequester.setCurrentLocation(location);
        globalConfigRequester.setLocationManualChanged(getActivity(), true);
    }

    /**
     * Binding starts only when the user confirms; cancelling closes the dialog and sends nothing.
     */
    private void showBindRechargeCardDialog(final String shortUrl) {
        CommonTipDialog dialog = new CommonTipDialog(getActivity(), R.style.dialog_warn);
        dialog.setTitle("确定绑定充值卡到该账户？");
        dialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
            @Override
            public void onSure() {
                bindCard(shortUrl);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();

    }

    /**
     * The progress dialog is hidden on both outcomes. RechargeResultActivity receives the success
     * flag and, on failure, the exception message (null on success).
     */
    private void bindCard(String shortUrl) {
        showProgressDialog("加载中...");
        rechargeCardRequester.bindCard(mUserManager.getToken(), shortUrl, new OnBindCardListener() {
            @Override
            public void onBindSuccess() {
                hideProgressDialog();
                startResultActivity(true, null);
            }

            @Override
            public void onBindFail(Exception e) {
                hideProgressDialog();
                startResultActivity(false, e.getMessage());
            }
        });
    }

    private void startResultActivity(boolean result, String message) {
        Intent intent = new Intent(getActivity(), RechargeResultActivity.class);
        intent.putExtra("key_bind_result", result);
        intent.putExtra("key_result_detail", message);
        startActivity(intent);
    }

    private void updateCity() {
        tvCity.setText(cityName);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_bp_image:
                intent.setClass(getActivity(), BloodPressureActivity.class);
                break;
            case R.id.layout_bs_image:
                intent.setClass(getActivity(), BloodSugarActivity.class);
                break;
            case R.id.layout_bf_image:
                intent.setClass(getActivity(), BodyFatActivity.class);
                break;

            case R.id.tvCity:
                intent = new Intent(getActivity(), ChooseCityActivity.class);
                // The city picker is opened with the extra physicalServiceSign = true, and its
                // chosen City comes back through onActivityResult with REQ_CODE_PICK_CITY.
                intent.putExtra("physicalServiceSign", true);
                startActivityForResult(intent, REQ_CODE_PICK_CITY);
                return;
            case R.id.layScan:
                // When haveCameraPermission returns false it has already asked for the camera
                // permission, so this toast appears together with the system prompt, and if access
                // is granted onRequestPermissionsResult opens the scanner.
                if(haveCameraPermission()){
                    Intent it = new Intent(getActivity(), CaptureActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP makes an existing CaptureActivity in the task come
                    // forward with the activities above it cleared, instead of a second copy being
                    // stacked.
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(it, REQ_CODE_SCAN_QRCODE);
                }else{
                    ToastFactory.showToast(getActivity(), "调用摄像头权限已被禁止，请在权限管理重新授权！");
                }
                return;

            case R.id.layoutSearch:
                intent.setClass(getActivity(), PhysicalItemSearchActivity.class);
                break;
            case R.id.lay_choose_doctor:
                intent.setClass(getActivity(), ChooseDoctorActivity.class);
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    /**
     * The URL is rebuilt with the current token on every call. The body asks for page 1 with a
     * page size of 100000, so the orders arrive in one page, and any pending call on the proxy is
     * cancelled before the new post.
     */
    private void rqPrivateOder() throws JSONException {
        rq_all_order.setURL(URL.queryPrivateOder(mUserManager.getToken()));
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("personIdNo", mUserManager.getPersonId());
        jsonObject.put("pageNo", 1);
        jsonObject.put("pageCount", 100000);
        rq_all_order.cancel();
        rq_all_order.post(jsonObject);

    }

    /**
     * Posts a Gson-serialised ModuleRqBean with group type "1" and description "首页"; the rq_module
     * listener in initRQs turns the reply into visible buttons, sections and grid entries.
     */
    private void rqModule() {
        setLayoutGone();
        ModuleRqBean rq_bean = new ModuleRqBean();
        rq_bean.setGroupTypeDesc("首页");
        rq_bean.setGroupType("1");
        Gson gson = new Gson();
        gson.toJson(rq_bean);
        String json = gson.toJson(rq_bean);
        rq_module.post(json);
    }

    private void setLayoutGone() {
    }

    /**
     * The grid adapter and the click handler share the same details list, so a click position maps
     * directly to the detail that grid cell shows.
     */
    private void initMainLayout(final List<ModuleMineBean.ObjectListBean.DetailsBean> details) {
        HomeLayoutAdapter adapter = new HomeLayoutAdapter(getActivity(), details);
        gvMainLayout.setAdapter(adapter);
        gvMainLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ModuleMineBean.ObjectListBean.DetailsBean detailsBean = details.get(position);
                clickLayout(detailsBean);
            }
        });
    }

    /**
     * Maps a grid entry's detailTypeDesc to the matching monitoring screen; the ECG entry reuses
     * jumpToEcg, and unknown values do nothing.
     */
    private void clickLayout(ModuleMineBean.ObjectListBean.DetailsBean detailsBean) {
        String detailTypeDesc = detailsBean.getDetailTypeDesc();

        Intent intent = new Intent();
        switch (detailTypeDesc) {
            case "monitor_ecg":
                jumpToEcg();
                break;
            case "monitor_blood_sugar":
                intent.setClass(getActivity(), BloodSugarActivity.class);
                startActivity(intent);
                break;

            case "monitor_blood_pressure":
                intent.setClass(getActivity(), BloodPressureActivity.class);
                startActivity(intent);
                break;
            case "monitor_bmi":
                intent.setClass(getActivity(), BodyFatActivity.class);
                startActivity(intent);
                break;
            default:
                break;

        }
    }


    /**
     * Used for module groups that come back with no details; only "yljk_recommender" changes the
     * UI by showing the experts section, and "yljk_health_plan" is matched but left with no
     * action.
     */
    private void initLayout(ModuleMineBean.ObjectListBean objectListBean) {
        String groupTypeDesc = objectListBean.getGroupTypeDesc();
        switch (groupTypeDesc) {
            case "yljk_recommender":
                layoutExpertsRecommend.setVisibility(View.VISIBLE);
                break;
            case "yljk_health_plan":
                break;
        }
    }

    /**
     * Each known detail type makes its button visible, loads the server's picture into it with a
     * bundled drawable passed through ImageLoader.getCommon, and shows the section that holds it.
     * Sections are shared: hospital, package and risk entries reveal layoutYuyuetijian; group and
     * teenager entries reveal layoutTeamPhy; both record entries reveal layoutMyRecord. Views are
     * only ever made visible here, never hidden, so a repeated response can show more but never
     * less.
     */
    private void initLayout(ModuleMineBean.ObjectListBean.DetailsBean detailsBean) {
        String detailTypeDesc = detailsBean.getDetailTypeDesc();
        switch (detailTypeDesc) {
            case "by_hospital":
                queryPhysicalByHospitalButton.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(), queryPhysicalByHospitalButton,
                        ImageLoader.getCommon(R.drawable.physical_by_hospital));
                layoutYuyuetijian.setVisibility(View.VISIBLE);
                break;
            case "by_package":
                queryPhysicalByPackageButton.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(), queryPhysicalByPackageButton,
                        ImageLoader.getCommon(R.drawable.physical_by_package));
                layoutYuyuetijian.setVisibility(View.VISIBLE);
                break;
            case "group_physical":
                teamPhysicalButton.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(), teamPhysicalButton,
                        ImageLoader.getCommon(R.drawable.team_physical));
                layoutTeamPhy.setVisibility(View.VISIBLE);
                break;
            case "teenagers_physical":
                youngPhysicalButton.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(), youngPhysicalButton,
                        ImageLoader.getCommon(R.drawable.young_physical));
                layoutTeamPhy.setVisibility(View.VISIBLE);
                break;
            case "risk_assessment":
                diseaseAssessButton.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(), diseaseAssessButton,
                        ImageLoader.getCommon(R.drawable.disease_assess));
                layoutYuyuetijian.setVisibility(View.VISIBLE);
                break;
            case "health_records":
                healthArchiveButton.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(), healthArchiveButton,
                        ImageLoader.getCommon(R.drawable.health_archive));
                layoutMyRecord.setVisibility(View.VISIBLE);
                break;
            case "get_health_records":
                queryReportButton.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(), queryReportButton,
                        ImageLoader.getCommon(R.drawable.query_report));
                layoutMyRecord.setVisibility(View.VISIBLE);
                break;
            case "my_doctors":
                layoutHomeDoctor.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void initRQs() {
        rq_module = new JsonRequestProxy(getActivity(),
                URL.getModuleDisplay(mUserManager.getToken(getActivity())));

        rq_module.setJsonResponseListener(
                new JsonRequestProxy.JsonResponseListener() {

                    @Override
                    public void onResponseSuccess(String response) {

                    }

                    @Override
                    public void onResult(String response) {
                        String result = mDataParser.getValue(response,
                                "result", String.class);
                        // Only a "success" result is processed. Each returned group is then
                        // routed: "hxdf_monitor" feeds the grid, a group with details is handled
                        // detail by detail, and a group without details is handled at group level.
                        if ("success".equals(result)) {
                            String data = mDataParser.getValue(response, "data",
                                    String.class);
                            List<ModuleMineBean.ObjectListBean> mineBeans = mDataParser.parseObject(data, ModuleMineBean.class).getObjectList();
                            if (mineBeans != null) {
                                for (ModuleMineBean.ObjectListBean objectListBean : mineBeans) {
                                    List<ModuleMineBean.ObjectListBean.DetailsBean> details = objectListBean.getDetails();
                                    if ("hxdf_monitor".equals(objectListBean.getGroupTypeDesc())) {
                                        initMainLayout(details);
                                    } else {
                                        // A null or empty details list falls back to the
                                        // group-level initLayout overload.
                                        if (details != null&&details.size()>0) {
                                            for (ModuleMineBean.ObjectListBean.DetailsBean detail : details) {
                                                initLayout(detail);
                                            }
                                        } else {
                                                initLayout(objectListBean);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onResponseLocal(String response) {
                    }

                    @Override
                    public void onResponseError(String response) {
                    }
                });
        mRequestCitiesNetWork = new RequestCitiesNetWork((BaseActivity) getActivity());
        // Finds the located city in the province list by substring in either direction. Example: a
        // list entry "南京" is contained in a located name "南京市", so its province and city codes are
        // taken and doctors are reloaded. The first match wins; with no match the codes stay
        // unchanged and no doctor request is sent. cityName keeps the located text, not the list
        // entry's name.
        mRequestCitiesNetWork.setCallBack(new RequestCitiesNetWork.IGetProvince() {
            @Override
            public void getProvinces(ArrayList<Province> provinces) {
                hideProgressDialog();
                for (Province p : provinces) {
                    for (City city : p.getCitys()) {
                        if (city.getCityName().contains(locatedCityName) || locatedCityName.contains(city
                                .getCityName())) {
                            provinceCode = p.getProvinceCode();
                            cityCode = city.getCityCode();
                            Logger.e("匹配到城市 " + city.getCityName() + " " + city.getCityCode());
                            rqDoctors();
                            return;
                        }
                    }
                }
            }

            @Override
            public void onError() {
                hideProgressDialog();
            }
        });
        mGetLocationAmap = new GetLocationAmap(getActivity());
        mGetLocationAmap.setOnGetLocation(new GetLocationAmap.OnGetLocation() {
            @Override
            public void onSuccess(AMapLocation aMapLocation) {
                // The located name is shown at once, then the province list is fetched to turn it
                // into codes. Locating stops and the listener is cleared, so only this first fix
                // is used.
                locatedCityName = aMapLocation.getCity();
                cityName = locatedCityName;
                updateCity();
                Logger.e("locate", "HomeFragment 定位到城市 " + locatedCityName);
                mRequestCitiesNetWork.sendDefaultRQ();
                mGetLocationAmap.stopAndClearListener();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailed() {
                hideProgressDialog();
            }
        });

        rq_all_order = new JsonRequestProxy(URL.queryPrivateOder(mUserManager.getToken()));//所有订单
        // Keeps only orders with current status 4 that belong to the signed-in person and carry
        // doctor info. The list is cleared first, so each reply fully replaces the shown doctors,
        // and updateDoctors then removes the locally hidden ones.
        rq_all_order.setJsonResponseListener(new CommonJsonResponseListener2((BaseActivity) getActivity()) {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        JSONArray array = response.getJSONObject("data").getJSONArray("objectList");
                        Gson gson = new Gson();
                        privateDoctors.clear();
                        for (int i = 0; i < array.length(); i++) {
                            PrivateDoctorOrderBean bean = gson.fromJson(array.getJSONObject(i)
                                    .toString(), PrivateDoctorOrderBean.class);
                            if (bean.getCurrentStatus() == 4
                                    && bean.getServiceToPersonId() == mUserManager.getPersonId() && bean.getDoctorInfo() != null) {
                                privateDoctors.add(bean);
                            }

                        }
                        updateDoctors();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The URL built here from 0 and an empty string is replaced by rqMyself with the user's id
        // and token before every post.
        rq_self = new JsonRequestProxy(URL.getMyPlan(0, ""));
        rq_self.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String response) {
                selfResponse(response);
            }

            private void selfResponse(String response) {
                // JsonUtil.getSuccess returns null for a response it does not accept, and then
                // nothing below runs and the list keeps its previous rows.
                JSONObject jobjOrThrowMessage = JsonUtil.getSuccess(getActivity(),
                        response);

                if (jobjOrThrowMessage != null) {
                    try {
                        myLists.clear();
                        JSONArray jsonArray = jobjOrThrowMessage
                                .optJSONArray("data");
                        // Collects only the plans whose completeStatus is true; its size is the
                        // completed count shown in the header.
                        ArrayList<MyPlanBean> serianumList = new ArrayList<MyPlanBean>();
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray
                                        .getJSONObject(i);
                                int complete = jsonObject.optInt("complete");
                                int registerIdNo = jsonObject.optInt("registerIdNo");
                                int planIdNo = jsonObject.optInt("planIdNo");
                                long modifyLastTime = jsonObject.optLong("modifyLastTime");
                                boolean completeStatus = jsonObject.optBoolean("completeStatus");
                                JSONObject planObj = jsonObject
                                        .getJSONObject("plan");

                                String title = planObj.optString("title");
                                String overview = planObj.optString("overview");
                                int days = planObj.optInt("days");
                                String planClass = planObj.optString("planClass");
                                int commentCount = planObj.optInt("commentCount");
                                int completeCount = planObj.optInt("completeCount");
                                MyPlanBean.Plan planDatas = new MyPlanBean.Plan();
                                planDatas.title = (title);
                                planDatas.overview = (overview);
                                planDatas.days = (days);
                                planDatas.planClass = (planClass);
                                planDatas.commentCount = (commentCount);
                                planDatas.completeCount = (completeCount);

                                MyPlanBean planBeansDatas = new MyPlanBean();
                                planBeansDatas.complete = (complete);
                                planBeansDatas.registerIdNo = (registerIdNo);
                                planBeansDatas.planIdNo = (planIdNo);
                                planBeansDatas.modifyLastTime = (modifyLastTime);
                                planBeansDatas.completeStatus = (completeStatus);
                                planBeansDatas.setPlan(planDatas);
                                myLists.add(planBeansDatas);
                                if (completeStatus)
                                    serianumList.add(planBeansDatas);
                            }
                        }
                        if (!myLists.isEmpty()) {
                            layoutPlan.setVisibility(View.VISIBLE);
                            // Example: three plans of which one has completeStatus true give the
                            // header "健康计划(已完成1/3)".
                            tvHealthPlan.setText("健康计划" + "(已完成" + serianumList.size() + "/" + myLists
                                    .size() + ")");
                            Calendar calendar = Calendar.getInstance();
                            // Calendar.MONTH counts from 0, so 1 is added to get the calendar
                            // month shown in the "M月D日" label.
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DATE);
                            tvDate.setText(month + "月" + day + "日");
                        } else {
                            layoutPlan.setVisibility(View.GONE);// 没设置计划的时候不显示
                        }

                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String response) {
                ToastFactory.showToast(getActivity(), response);
            }
        });


        /**
         * 删除
         */
        rq_delete = new JsonRequestProxy(URL.deleteHealthPlan(
                planIdNo, mUserManager.getToken()));
        // On a successful delete the fragment posts RefreshHealthRecord, which its own subscriber
        // answers with rqMyself to reload the plan list. The plan's local database row and its
        // reminder alarm are removed using tempDeletePlanId.
        rq_delete.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String response) {
                deleteResponse(response);
            }

            private void deleteResponse(String response) {

                JSONObject jobjOrThrowMessage = JsonUtil.getSuccess(getActivity(),
                        response);
                if (jobjOrThrowMessage != null) {
                    ToastFactory.showToast(getActivity(), "删除成功");
                    EventBus.getDefault().post(new RefreshHealthRecord());
                    mHealthPlanDBManager.delete(tempDeletePlanId);
                    MyAlarmManager.cancelRemind(getActivity(), tempDeletePlanId);
                }

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String response) {
                ToastFactory.showToast(getActivity(), response);
            }
        });
        rq_scan_person = new JsonRequestProxy(URL.scanningDimensionalCode());
        // A reply with a message shows the invite-success toast and sets RESULT_OK on the host
        // activity; a null reply shows a parse-error toast.
        rq_scan_person.setJsonResponseListener(new CommonJsonResponseListener2(getBaseActivity()) {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        String message = response.getString("message");
                        Intent intent = new Intent();
                        ToastFactory.showToast(getActivity(), "邀请成功");
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastFactory.showToast(getActivity(), "解析错误");
                }
            }
        });

        // 推荐名医

        rqQueryRecommendDoctors = new JsonRequestProxy(URL.queryAllDoctor());
        // Each successful reply replaces the contents of doctorLists and notifies the horizontal
        // recommend list; the progress dialog is hidden only on this success path.
        rqQueryRecommendDoctors.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String response) {
                queryResponse(response);
            }

            private void queryResponse(String response) {
                JSONObject jobjOrThrowMessage = JsonUtil.getSuccess(getActivity(),
                        response);

                if (jobjOrThrowMessage != null) {
                    try {
                        hideProgressDialog();
                        JSONObject datas = jobjOrThrowMessage.getJSONObject("data");
                        Gson gson = new Gson();
                        doctorLists.clear();
                        JSONArray objectListArray = datas.getJSONArray("objectList");
                        // Every entry of data.objectList is mapped to a DoctorBean by Gson,
                        // keeping the server's order.
                        for (int j = 0; j < objectListArray.length(); j++) {
                            DoctorBean doctorBean = gson.fromJson(objectListArray.getJSONObject(j).toString(), DoctorBean.class);
                            doctorLists.add(doctorBean);
                        }
                        recommendDoctorAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String response) {

            }
        });

    }

    private void rqDoctors() {

        rqQueryRecommendDoctors.cancel();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageNo", "1");
            jsonObject.put("pageCount", "5");
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(1);
            jsonArray.put(2);
            jsonArray.put(3);
            jsonArray.put(4);
            jsonObject.put("serviceTypes", jsonArray);
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("cityCode", cityCode);
            jsonObject.put("location", jsonObject1);
            jsonObject.put("orderByType", "0");
            rqQueryRecommendDoctors.post(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds all proxies if rq_scan_person does not exist yet; otherwise cancels its pending
     * post. The body pairs the scanned inviter id with the current user's mobile number.
     */
    private void rqScanPerson() {
        if (rq_scan_person == null) {
            initRQs();
        } else {
            rq_scan_person.cancel();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("inviteIdNo", scanPersonId);
            jsonObject.put("invitedphone", mUserManager.getMobilePhone());
            rq_scan_person.post(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void rqMyself() {
        // The URL is refreshed before the guide-mode check, but in guide mode nothing is posted;
        // outside it any pending request is cancelled and the call is posted with empty
        // parameters.
        rq_self.setURL(URL.getMyPlan(mUserManager.getPersonId(), mUserManager.getToken()));
        if (AppConfig.isGuideMode()) return;
        rq_self.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        rq_self.post(params);
    }


    private void rqDelete(int id) {
        // In guide mode no delete is sent. Otherwise the id passed in, a registration id from the
        // swiped row, goes into the URL, and the call is posted with empty parameters.
        if (AppConfig.isGuideMode()) return;
        rq_delete.setURL(URL.deleteHealthPlan(
                id, mUserManager.getToken()));
        rq_delete.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        rq_delete.post(params);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHealthRecord(RefreshHealthRecord event) {
        rqMyself();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Plans are reloaded on resume only when some are already shown; an empty list waits for
        // onActivityCreated or a RefreshHealthRecord event.
        if (!AppConfig.isGuideMode() && myLists.size() != 0) {
            rqMyself();
        }

        // Because the city fields are public and static, another screen may have changed cityName;
        // a label that no longer matches causes a refresh, a new doctor query and saving the city
        // as chosen by hand.
        if (!tvCity.getText().toString().equals(cityName)) {
            updateCity();
            rqDoctors();
            setHKLocation();
        }

    }

    /**
     * Static, so it holds no reference to the fragment. It displays the shared doctor list it was
     * given and reports taps through OnDoctorListener.
     */
    private static class RecommendDoctorAdapter extends RecyclerView.Adapter<RecommendDoctorAdapter.ViewHolder> {
        private Context context;
        private List<DoctorBean> doctors;
        private OnDoctorListener onDoctorListener;

        public void setOnDoctorListener(OnDoctorListener onDoctorListener) {
            this.onDoctorListener = onDoctorListener;
        }

        public interface OnDoctorListener {
            void onDoctorClick(DoctorBean bean);
        }

        public RecommendDoctorAdapter(Context context, List<DoctorBean> doctors) {
            this.context = context;
            this.doctors = doctors;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.rv_recommend_doctor, parent, false);
            ViewHolder viewHolder = new ViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final DoctorBean doctor = doctors.get(position);
            ImageLoader.displayImage(doctor.getPicPath(), holder.image
                    , ImageLoader.getCircle(R.drawable.default_faxian_pingjia));
            holder.name.setText(doctor.getPersonName());
            Department deptInfo = doctor.getDeptInfo();
            // A missing department makes the label INVISIBLE rather than GONE, so it still takes
            // its space in the row layout.
            if (deptInfo == null) {
                holder.department.setVisibility(View.INVISIBLE);
            } else {
                holder.department.setVisibility(View.VISIBLE);
                holder.department.setText(deptInfo.getDeptName());
            }

            // A new listener is attached on every bind and captures that position's doctor, so a
            // recycled view always reports the doctor it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDoctorListener != null)
                        onDoctorListener.onDoctorClick(doctor);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list is reported as zero items instead of failing.
            return doctors == null ? 0 : doctors.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView name;
            TextView department;

            public ViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
                name = (TextView) itemView.findViewById(R.id.name);
                department = (TextView) itemView.findViewById(R.id.department);
            }
        }
    }

    /**
     * Below Android M it returns true without any check. On M and above a granted camera
     * permission also returns true; otherwise it requests the permission with request code 5 and
     * returns false.
     */
    private boolean haveCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = getBaseActivity().checkSelfPermission(Manifest.permission.CAMERA);

            //弹出请求框
            List<String> permissions = new ArrayList<String>();
            // The list holds CAMERA only when access is already granted, so an empty list means
            // the permission still has to be requested.
            if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            // 未授权时列表为空，申请摄像头权限
            if (permissions.isEmpty()) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 5);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5: {
                boolean isAllOk = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> " + "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        System.out.println("Permissions --> " + "Permission Denied: " + permissions[i]);
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getActivity(), "您没有写入本地数据的权限,请先同意授权", Toast.LENGTH_SHORT).show();
                        }else if (permissions[i].equals(Manifest.permission.CAMERA)) {
                                Toast.makeText(getActivity(), "您没有拍照功能的权限", Toast.LENGTH_SHORT).show();
                        }
                        isAllOk = false;

                    }
                }
                if (isAllOk) {
                    Intent it = new Intent(getActivity(), CaptureActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(it, REQ_CODE_SCAN_QRCODE);
                }
            }
            break;
            default: {
                // Request codes other than 5 are handed to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * A minimal fragment that only inflates physical_exam_item_home and keeps a reference to its
     * image view; nothing here loads an image into it.
     */
    public static class ExamFragment extends Fragment {

        View rootView;
        ImageView imageView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.physical_exam_item_home, null);
            imageView = (ImageView) rootView.findViewById(R.id.imageView);
            return rootView;
        }
    }

    /**
     * A fresh row view is inflated for every getView call, without reusing convertView. Each
     * doctor field is set inside its own try block, so one failing getter, such as a missing
     * hospital, leaves only that text empty.
     */
    private class MyDoctorListAdapter extends BaseAdapter {
        ArrayList<PrivateDoctorOrderBean> doctors;
        /**
         * One formatter per adapter instance, used only from getView; it formats dates as
         * year/month/day with slashes.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

        public MyDoctorListAdapter(ArrayList<PrivateDoctorOrderBean> doctors) {
            this.doctors = doctors;
        }

        @Override
        public int getCount() {
            return doctors.size();
        }

        @Override
        public PrivateDoctorOrderBean getItem(int position) {
            return doctors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PrivateDoctorOrderBean privateDoctorOrderBean = getItem(position);
            View view = getActivity().getLayoutInflater().inflate(R.layout.home_doctor_item, null);
            TextView name = (TextView) view.findViewById(R.id.tv_doctorname);
            TextView tech = (TextView) view.findViewById(R.id.tv_tech);
            TextView hosp = (TextView) view.findViewById(R.id.tv_hospitalname);
            TextView des = (TextView) view.findViewById(R.id.tv_des);
            ImageView imgDoctor = (ImageView) view.findViewById(R.id.img_doctor);

            if (privateDoctorOrderBean.getDoctorInfo() != null) {
                try {
                    name.setText(privateDoctorOrderBean.getDoctorInfo().getPersonName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    tech.setText(privateDoctorOrderBean.getDoctorInfo().getTechnicalTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    hosp.setText(privateDoctorOrderBean.getDoctorInfo().getHospital().getHospitalName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ImageLoader.displayImage(privateDoctorOrderBean.getDoctorInfo()
                                    .getPicPath(), imgDoctor
                            , ImageLoader.getCircle(R.drawable
                                    .default_touxiang));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The service period is written as "服务时间:" followed by the start and end dates joined
            // by "~". Both values are passed to new Date(long), so they are epoch milliseconds,
            // and this line runs even when the doctor info is null.
            des.setText("服务时间:" + sdf.format(new Date(privateDoctorOrderBean.getServiceStartDate())) + "~" + sdf
                    .format(new Date(privateDoctorOrderBean.getServiceEndDate())));
            return view;
        }
    }


    /**
     * Ignores its list argument and reads the outer myLists field, so it always shows whatever the
     * plan response last put there.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public MyAdapter(Context context, ArrayList<MyPlanBean> myLists) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return myLists.size();
        }

        @Override
        public MyPlanBean getItem(int position) {
            return myLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when no recycled view is offered; otherwise the holder
            // stored in the view's tag is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_plan_textview,
                        null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MyPlanBean mb = getItem(position);
            // Every bind overwrites the fragment's planIdNo, so after a scroll it holds the plan
            // id of the row bound last.
            planIdNo = mb.planIdNo;
            holder.textView.setText(mb.plan.title);

            return convertView;
        }

        class ViewHolder {
            TextView textView;

            public void initView(View view) {
                textView = (TextView) view.findViewById(R.id.tv_name);
                // The holder is stored on the view here as well as by getView, and both store the
                // same object.
                view.setTag(this);
            }

        }
    }

    /**
     * Resumes the action remembered by jumpToLoginIfNotLoginNow once "action_login_success"
     * arrives, then forgets it, so a later login broadcast opens nothing unasked.
     */
    private class LoginSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions delivered to this receiver are ignored, so requestLoginType is kept
            // until a real login broadcast arrives.
            if ("action_login_success".equals(intent.getAction())) {
                if (requestLoginType == REQ_LOGIN_MY_REPORT) {
                    jumpToMyReport();
                } else if (requestLoginType == REQ_LOGIN_HEALTH_ARCHIVE) {
                    jumpToHealthArchive();
                } else if (requestLoginType == REQ_LOGIN_PHYSICAL_GROUP) {
                    jumpToPhysicalGroup();
                } else if (requestLoginType == REQ_LOGIN_ECG) {
                    jumpToEcg();
                } else if (requestLoginType == REQ_LOGIN_RISK_ASSESSMENT) {
                    jumpToRiskAssessment();
                }
                requestLoginType = 0;
            }
        }

    }
}
