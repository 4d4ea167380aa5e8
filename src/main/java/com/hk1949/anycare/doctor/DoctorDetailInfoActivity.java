/*
 * Shows the details of a doctor passed in the launching intent. The screen holds the doctor's
 * profile, department name, rating and a sectioned list of their enabled consultation and
 * family-doctor services. The department name comes from a department list fetched through a
 * cached request into the shared DepartmentMap. A favourite checkbox follows a three-state machine
 * (unknown, collected, not collected) driven by three JSON requests whose listeners write
 * collectedStat and dataId and then call updateCollected. Buying a service either opens the order
 * screen directly or, in guide mode, opens login first and resumes the pending purchase when a
 * login broadcast arrives.
 */
package com.hk1949.anycare.doctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.anycare.R;
import com.hk1949.anycare.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.anycare.base.AppConfig;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.bean.Department;
import com.hk1949.anycare.bean.DepartmentMap;
import com.hk1949.anycare.bean.DoctorBean;
import com.hk1949.anycare.bean.DoctorServicePrivates;
import com.hk1949.anycare.bean.ServiceBean;
import com.hk1949.anycare.factory.ToastFactory;
import com.hk1949.anycare.mine.collection.activity.CollectionHelper;
import com.hk1949.anycare.mine.wallet.activity.SendDocCloudActivity;
import com.hk1949.anycare.url.URL;
import com.hk1949.anycare.utils.ImageLoader;
import com.hk1949.anycare.utils.JsonUtil;
import com.hk1949.anycare.utils.Logger;
import com.hk1949.anycare.utils.NumberUtil;
import com.hk1949.anycare.utils.StringUtil;
import com.hk1949.anycare.widget.NoScrollListView;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生信息
 */
public class DoctorDetailInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created only together with loginSuccessReceiver, the first time a buy button is tapped in
     * guide mode.
     */
    private IntentFilter loginReceiverFilter;
    /**
     * Stays null until that first guide-mode buy tap; onDestroy unregisters it only when it is
     * non-null.
     */
    private BroadcastReceiver loginSuccessReceiver;
    private View layoutDoctorInfo;
    private TextView tvDocName, tvHosName, tvTechnical, tvIntroduce;
    private Intent intent;
    /**
     * Read from the "bean" extra in onCreate; the collection URLs, the header views and both
     * purchase flows all read from it.
     */
    DoctorBean doctorBean;
    private ImageView ivIcon;
    private MyAdapter adapter;
    private NoScrollListView listConsultDoctor;
    private NoScrollListView listFamilyDoctor;
    private Button btnSendCloud;//送云医生
    ArrayList<ServiceBean> services = new ArrayList<>();// 购买服务
    /**
     * Filled by getDatas with the enabled services of type "4"; the service adapter copies this
     * list when it is built.
     */
    ArrayList<DoctorServicePrivates> consultServices = new ArrayList<>();//专家医生
    /**
     * Filled by getDatas with the enabled services of type "5", in the same way as
     * consultServices.
     */
    ArrayList<DoctorServicePrivates> familyServices = new ArrayList<>();//家庭医生
    /**
     * The doctor's full service list from the bean; getDatas splits it into consultServices and
     * familyServices.
     */
    ArrayList<DoctorServicePrivates> privateServices;
    private TextView tv_rec;
    private TextView tv_service;
    private TextView tv_dep;
    CheckBox cb_collection;
    int collectedStat = 0;// 0 默认，未知状态 ;  1 已收藏 ;  2 未收藏
    /**
     * Favourite record id from the server; it is -1 whenever no record is known, and the cancel
     * listener resets it to -1.
     */
    int dataId = -1;
    JsonRequestProxy rq_collect, rq_cancel_collect, rq_is_collected;// 收藏请求，取消收藏，查询是否已经收藏
    /**
     * After a collect call, the checkbox state comes only from the server answer. Any failure
     * starts a fresh is-collected query instead of assuming a state.
     */
    JsonRequestProxy.JsonResponseListener commonCollectResponse = new JsonRequestProxy.JsonResponseListener() {
        @Override
        public void onResponseSuccess(String json) {
        }

        @Override
        public void onResponseError(String errMsg) {
            hideProgressDialog();
            rqIsCollected();
            ToastFactory.showToast(getActivity(), errMsg, "网络异常");
        }

        @Override
        public void onResult(String json) {
            hideProgressDialog();
            // JsonUtil.getSuccess returns null when the answer is not a success, and that case
            // falls through to the re-query below.
            JSONObject dataObj = JsonUtil.getSuccess(getActivity(), json);// 解析result:ok msg:null data:null
            if (dataObj != null) {
                try {
                    JSONObject obj = dataObj.getJSONObject("data");
                    // The new favourite id is read from data.favroriteIdNo; if the key is absent,
                    // getInt throws and the catch block re-queries.
                    dataId = obj.getInt("favroriteIdNo");
                    collectedStat = 1;
                    ToastFactory.showToast(getActivity(), "收藏成功");
                    // Re-arms the checkbox so that the next toggle sends a cancel request.
                    updateCollected(collectedStat);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 返回值解析失败，重新查询一次是否收藏
                    rqIsCollected();
                }
            } else {
                rqIsCollected();
            }

        }

        @Override
        public void onResponseLocal(String errMsg) {
        }
    };
    private ListView mLvService;
    private MyPrivateDoctorAdapter mMyPrivateDoctorAdapter;
    private DoctorServicePrivates currentOperateService;
    private JsonRequestProxy rq_myservice;
    private JsonRequestProxy rq_deps;
    private DoctorServicePrivates waitForBuyService;
    private TextView tvConsultDoctor;
    private TextView tvFamilyDoctor;
    private LinearLayout layoutFamilyDoctor;
    private LinearLayout layoutConsultDoctor;
    /**
     * A confirmed cancel moves the state to 2 and clears dataId. An unconfirmed one re-queries so
     * the box matches the server.
     */
    private JsonRequestProxy.JsonResponseListener commonCancelCollectResponse = new JsonRequestProxy.JsonResponseListener() {
        @Override
        public void onResponseSuccess(String json) {
        }

        @Override
        public void onResponseError(String errMsg) {
            hideProgressDialog();
            rqIsCollected();
            ToastFactory.showToast(getActivity(), errMsg, "网络异常");
        }

        @Override
        public void onResult(String json) {
            hideProgressDialog();
            JSONObject dataObj = JsonUtil.getSuccess(getActivity(), json);// 解析result:ok msg:null data:null
            if (dataObj != null) {
                dataId = -1;
                collectedStat = 2;
                updateCollected(collectedStat);
                ToastFactory.showToast(getActivity(), "已取消收藏");
            } else {
                rqIsCollected();
            }
        }

        @Override
        public void onResponseLocal(String errMsg) {
        }
    };
    /**
     * The query answer alone decides the state. An integer in data means collected with that id, a
     * success without one means not collected, and anything else gives state 0.
     */
    private JsonRequestProxy.JsonResponseListener commonIsCollectedResponse = new JsonRequestProxy.JsonResponseListener() {
        @Override
        public void onResponseSuccess(String json) {
        }

        @Override
        public void onResponseError(String errMsg) {
            hideProgressDialog();
            // On a network error, state 0 hides the checkbox through updateCollected.
            collectedStat = 0;
            updateCollected(collectedStat);
            ToastFactory.showToast(getActivity(), errMsg, "网络异常");
        }

        @Override
        public void onResult(String json) {
            hideProgressDialog();
            JSONObject dataObj = JsonUtil.getSuccess(getActivity(), json);// 解析result:ok msg:null data:null
            if (dataObj != null) {
                try {
                    // getInt throws JSONException when data is null or not a number, and that path
                    // is read as "not collected".
                    dataId = dataObj.getInt("data");
                    collectedStat = 1;
                    updateCollected(collectedStat);
                } catch (JSONException e) {
                    // result==ok，但是data==null，表示没有收藏
                    collectedStat = 2;
                    updateCollected(collectedStat);
                }
            } else {
                collectedStat = 0;
                updateCollected(collectedStat);
            }
        }

        @Override
        public void onResponseLocal(String errMsg) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of these calls matters. Views must exist before getDatas writes the section
        // titles, and rq_deps must be built by initRQs before rqDeps posts it. The service lists
        // must be filled before initListView, because the adapter copies them when it is
        // constructed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail_info);
        intent = getIntent();
        intent.getStringExtra("docName");
        doctorBean = (DoctorBean) intent.getSerializableExtra("bean");
        // doctorBean must be present in the intent, because the bean is dereferenced here with no
        // null check.
        privateServices = doctorBean.getDoctorServicePrivateList();
        initViews();
        initCollectRQs();
        initRQs();
        rqDeps();
        initDatas();
        getDatas();
        initListView();
    }

    private void initCollectRQs() {
        // The token is built into this URL. onResume and LoginReceiver call this method again
        // so the requests carry the token of the user logged in now.
        rq_collect = new JsonRequestProxy(URL.collect(CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Doctor), mUserManager.getToken()));// token
        // All three collection requests share the listeners declared above. Rebuilding them
        // replaces the proxies but keeps the same callbacks.
        rq_collect.setJsonResponseListener(commonCollectResponse);
        // The cancel URL depends on the current person, doctor and token, so rqCancelCollect sets
        // it on each call.
        rq_cancel_collect = new JsonRequestProxy("");
        rq_cancel_collect.setJsonResponseListener(commonCancelCollectResponse);
        rq_is_collected = new JsonRequestProxy(URL.isDoctorCollected(mUserManager.getPersonId() + "", doctorBean.getDoctorIdNo() + "", mUserManager.getToken()));// personId doctorNo token
        rq_is_collected.setJsonResponseListener(commonIsCollectedResponse);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppConfig.isGuideMode()) {
            initCollectRQs();
            rqIsCollected();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginSuccessReceiver != null) {
            unregisterReceiver(loginSuccessReceiver);
        }
    }

    /**
     * Posts an empty JSON body; the listener set in initRQs handles the department list answer.
     */
    private void rqDeps() {
        final JSONObject data = new JSONObject();
        rq_deps.post(data);
    }

    /**
     * Builds the department request with caching on. 7*24*60*60*1000 gives 604800000 ms, so a
     * cached answer named cache_departments is kept for seven days.
     */
    private void initRQs() {
        rq_deps = new JsonRequestProxy(getActivity(), URL.queryDeps());
        rq_deps.setCache(true);
        rq_deps.setCacheTime(7 * 24 * 60 * 60 * 1000);
        rq_deps.setCacheName("cache_departments");
        rq_deps.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String json) {
                // Both the success and the local callbacks go through onResponse, so the parsing
                // below handles either source.
                onResponse(json);
            }

            // Rebuilds the shared DepartmentMap from the answer and then fills the department
            // label. A parse error leaves the map cleared or partly filled, and a toast is shown.
            private void onResponse(final String json) {
                hideProgressDialog();
                JSONObject dataObj = JsonUtil.getSuccess(getActivity(), json);
                if (dataObj != null) {
                    try {
                        JSONArray ja = dataObj.getJSONArray("data");
                        // The map is static and shared, so it is cleared first to drop codes that
                        // are no longer in the answer.
                        DepartmentMap.departmentMap.clear();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject object = ja.getJSONObject(i);
                            String deptCode = object.getString("deptCode");
                            String deptName = object.getString("deptName");
                            String parentCode = object.getString("parentCode");
                            int codeLevel = object.getInt("codeLevel");
                            Department department = new Department();
                            department.deptCode = deptCode;
                            department.deptName = deptName;
                            department.parentCode = parentCode;
                            department.codeLevel = codeLevel;
                            // Only the code-to-name pair is stored; the Department object's parent
                            // and level are not kept anywhere.
                            DepartmentMap.departmentMap.put(department.deptCode, department.deptName);
                        }

                        setDep();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "解析失败");
                    }
                }
            }

            @Override
            public void onResponseLocal(String json) {
                onResponse(json);
            }

            @Override
            public void onResponseError(String errMsg) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), errMsg);
            }

            @Override
            public void onResult(String json) {

            }
        });
    }

    private void getDatas() {
        // Only services with serviceStatus true are shown. Type "4" goes to the consult section
        // and type "5" to the family section, and every other type is dropped. For example, types
        // [4 on, 4 off, 5 on, 1 on] give one consult entry and one family entry.
        for (DoctorServicePrivates privates : privateServices) {
            // 医生咨询
            if ("4".equals(privates.getServiceType()) && privates.serviceStatus) {
                tvConsultDoctor.setText("医生咨询");
                consultServices.add(privates);
                // 家庭医生
            } else if ("5".equals(privates.getServiceType()) && privates.serviceStatus) {
                familyServices.add(privates);
                tvFamilyDoctor.setText("家庭医生");
            }
        }
        Logger.e("gjj consultServices", " consultServices size value " + consultServices.size());
        // A section whose list ends up empty has its container hidden.
        if (consultServices.isEmpty()) {
            layoutConsultDoctor.setVisibility(View.GONE);
        }
        if (familyServices.isEmpty()) {
            layoutFamilyDoctor.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        findViewById(R.id.iv_top_left_layout).setOnClickListener(finishActivity);
        layoutDoctorInfo = findViewById(R.id.layout_doctor_info);
        setTitle("医生详情");
        // The right-hand image gets a click listener that does nothing; favouriting is handled by
        // cb_collection instead.
        setRightImg(R.drawable.icon_shoucang2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tvDocName = (TextView) findViewById(R.id.tv_doctorname);
        tvHosName = (TextView) findViewById(R.id.tv_hospital_name);
        tvTechnical = (TextView) findViewById(R.id.tv_technical);
        tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
        ivIcon = (ImageView) findViewById(R.id.img_doctor);
        tv_rec = (TextView) findViewById(R.id.tv_rec);
        tv_service = (TextView) findViewById(R.id.tv_service);


        tv_dep = (TextView) findViewById(R.id.tv_dep);
        btnSendCloud = (Button) findViewById(R.id.btn_send_cloud);
        cb_collection = (CheckBox) findViewById(R.id.cb_collection);
        tvConsultDoctor = (TextView) findViewById(R.id.tv_consult_doctor);
        tvFamilyDoctor = (TextView) findViewById(R.id.tv_family_doctor);
        layoutFamilyDoctor = (LinearLayout) findViewById(R.id.layout_family_doctor);
        layoutConsultDoctor = (LinearLayout) findViewById(R.id.layout_consult_doctor);

        btnSendCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refuseGuide decides whether this tap is blocked in guide mode; if it returns
                // true, the send screen is not opened.
                if (refuseGuide()) return;
                Intent intent = new Intent(getActivity(), SendDocCloudActivity.class);
                intent.putExtra("bean", doctorBean);
                startActivity(intent);

            }
        });

        mLvService = (ListView) findViewById(R.id.lv_service);

        layoutDoctorInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DoctorIntroduceActivity.class);
                intent.putExtra("key_doctor_info", doctorBean);
                startActivity(intent);
            }
        });
    }

    private void initDatas() {
        tvDocName.setText(doctorBean.getPersonName());
        // getHospital() is dereferenced directly, so the bean must carry a hospital.
        tvHosName.setText(doctorBean.getHospital().hospitalName);

        tvTechnical.setText(doctorBean.technicalTitle);
        if (StringUtil.isNull(doctorBean.selfIntroduction)) {
            tvIntroduce.setText("");
        } else {
            tvIntroduce.setText(doctorBean.selfIntroduction);
        }
        ImageLoader.displayImage(doctorBean.picPath, ivIcon, ImageLoader.getCommon(R.drawable.default_touxiang, R.drawable.default_touxiang, R.drawable.default_touxiang));
        //推荐指数
        if (doctorBean.getRecommendIndex() != 0) {
            tv_rec.setText(doctorBean.getRecommendIndex() + "");
        } else {
            tv_rec.setText("--");
        }
        //服务质量
        if (!StringUtil.isNull(doctorBean.serviceQuality)) {
            tv_service.setText(doctorBean.serviceQuality);
        } else {
            tv_service.setText("--");
        }

    }

    /**
     * Does nothing when the doctor's deptCode has no name in the map, so the label keeps its
     * previous text. It runs only after the department map is filled.
     */
    private void setDep() {
        if (!TextUtils.isEmpty(DepartmentMap.departmentMap.get(doctorBean.deptCode))) {
            tv_dep.setText(DepartmentMap.departmentMap.get(doctorBean.deptCode));
        }
    }

    private void initListView() {
        listConsultDoctor = (NoScrollListView) findListView(R.id.list_consult_doctor);
        listFamilyDoctor = (NoScrollListView) findListView(R.id.list_family_doctor);
        // The adapter takes its snapshot of the service lists here, so getDatas must already have
        // run.
        mMyPrivateDoctorAdapter = new MyPrivateDoctorAdapter(this, consultServices,familyServices);
        mLvService.setAdapter(mMyPrivateDoctorAdapter);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Row view types for MyPrivateDoctorAdapter. LABEL has ordinal 0 and DATA has ordinal 1, which
     * getItemViewType returns.
     */
    enum Type {LABEL, DATA}

    /**
     * Handles the login-success broadcast by rebuilding the collection requests with the new token
     * and recreating rq_deps. It then resumes the purchase stored in waitForBuyService, which a
     * buy tap set before opening the login screen.
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_login_success".equals(intent.getAction())) {
                initCollectRQs();
                initRQs();
                jumpToBuyService();
            }
        }
    }

    /**
     * Shows both service groups in one ListView. Each group is preceded by a placeholder entry
     * that is drawn as a header row. Per-row lists, indexed by list position, keep the expand
     * state and the measured line count of each description.
     */
    public class MyPrivateDoctorAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;
        private List<DoctorServicePrivates> doctorConsults;
        private List<DoctorServicePrivates> familyDoctors;
        private List<DoctorServicePrivates> allService;
        private List<Integer> labelPosition;

        /**
         * Every row starts expanded (true); the spread button flips the value for its own row.
         */
        private List<Boolean> mExpandFlag;//记录服务描述的展开状态
        /**
         * Becomes true once a pre-draw pass has read the description's line count for that
         * position.
         */
        private List<Boolean> mLineCountsComputedFlag;//标识多行TextView行数是否已经计算
        /**
         * Holds -1 until measured; after that the value decides whether the expand/collapse button
         * is shown.
         */
        private List<Integer> mLineCounts;//记录多行TextView行数
        /**
         * Keeps each position's pending pre-draw listener so that it can be removed once the count
         * is known.
         */
        private List<ViewTreeObserver.OnPreDrawListener> mOnPreDrawListeners;//多行TextView行数计算监听器
        private Handler mHandler = new Handler();

        public MyPrivateDoctorAdapter(Context context, List<DoctorServicePrivates> doctorConsults, List<DoctorServicePrivates> familyDoctors) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
            this.doctorConsults = doctorConsults;
            this.familyDoctors = familyDoctors;
            this.allService = new ArrayList<>();
            this.labelPosition = new ArrayList<>();

            mExpandFlag = new ArrayList<>();
            mLineCountsComputedFlag = new ArrayList<>();
            mLineCounts = new ArrayList<>();
            mOnPreDrawListeners = new ArrayList<>();

            createAllService();
            createAllFlags();
        }

        /**
         * All four lists are sized to allService, so createAllService must run first. Header
         * positions get entries as well; getDataView simply never reads them.
         */
        private void createAllFlags() {

            //展开状态控制标识位
            mExpandFlag.clear();
            for (int i = 0; i < allService.size(); i++) {
                mExpandFlag.add(true);
            }

            //行数是否计算标识位
            mLineCountsComputedFlag.clear();
            for (int i = 0; i < allService.size(); i++) {
                mLineCountsComputedFlag.add(false);
            }

            //行数标识位
            //记录多行TextView行数
            mLineCounts.clear();
            for (int i = 0; i < allService.size(); i++) {
                mLineCounts.add(-1);
            }

            //行数计算标识位
            mOnPreDrawListeners.clear();
            for (int i = 0; i < allService.size(); i++) {
                mOnPreDrawListeners.add(null);
            }
        }

        /**
         * Lays out the rows as header, consult services, header, family services. For example, 2
         * consult and 1 family service give 5 rows, with headers at positions 0 and 3.
         */
        private void createAllService() {
            allService.clear();
            allService.add(new DoctorServicePrivates());
            allService.addAll(doctorConsults);

            allService.add(new DoctorServicePrivates());
            allService.addAll(familyDoctors);

            // labelPosition is only appended to and never cleared, which is fine as long as this
            // runs once from the constructor.
            labelPosition.add(0);
            labelPosition.add(doctorConsults.size() + 1);
        }

        @Override
        public int getCount() {
            return allService.size();
        }

        @Override
        public DoctorServicePrivates getItem(int position) {
            return allService.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Returns 2 so the ListView recycles header and data rows separately; the view passed
            // into each builder then came from the matching layout.
            return Type.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            return (labelPosition.contains(position) ? Type.LABEL : Type.DATA).ordinal();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            View v = null;
            if (getItemViewType(position) == Type.DATA.ordinal()) {
                v = getDataView(position, view, parent);
            } else if (getItemViewType(position) == Type.LABEL.ordinal()) {
                v = getLabelView(position, view, parent);
            }
            return v;
        }

        /**
         * Position 0 is the consult header, and every other header position is treated as the
         * family header. The inner layout is hidden when its group is empty.
         */
        private View getLabelView(int position, View view, ViewGroup parent) {
            LabelViewHolder holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.inflate_doctor_service_item_label, parent, false);

                holder = new LabelViewHolder();
                holder.initViews(view);
                view.setTag(holder);
            } else {
                holder = (LabelViewHolder) view.getTag();
            }

            if (position == 0) {
                holder.labelName.setText("医生咨询");
                if (doctorConsults.isEmpty()) {
                    holder.layoutConsultDoctor.setVisibility(View.GONE);
                } else {
                    holder.layoutConsultDoctor.setVisibility(View.VISIBLE);
                }
            } else {
                holder.labelName.setText("家庭医生");
                if (familyDoctors.isEmpty()) {
                    holder.layoutConsultDoctor.setVisibility(View.GONE);
                } else {
                    holder.layoutConsultDoctor.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }

        /**
         * Binds one service row and manages description folding in two passes. The first draw
         * measures the line count; later binds apply the expand state and show the toggle only for
         * descriptions longer than two lines.
         */
        private View getDataView(final int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.inflate_doctor_service_item, parent, false);

                holder = new ViewHolder();
                holder.initViews(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final ViewHolder mViewHolder = holder;

            //先恢复为不限行数显示
            mViewHolder.tvServiceDescribe.setEllipsize(null);
            mViewHolder.tvServiceDescribe.setMaxLines(Integer.MAX_VALUE);

            final DoctorServicePrivates privates = allService.get(position);
            currentOperateService = allService.get(position);
            holder.tvServicePeriod.setText(privates.getServiceUnits());
            holder.tvServiceName.setText(privates.getServiceName());
            if (StringUtil.isNull(privates.getServiceDescribe())) {
                holder.tvServiceDescribe.setText("服务描述:" + "无");
            } else {
                holder.tvServiceDescribe.setText("服务描述:" + privates.getServiceDescribe());
            }

            //如果没有计算过多行TextView的行数，
            //添加一个OnPreDrawListener，在绘制前计算多行TextView的行数。

            if (!mLineCountsComputedFlag.get(position)) {
                ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (!mLineCountsComputedFlag.get(position)) {
                            //标识当前TextView行数已经计算
                            mLineCountsComputedFlag.set(position, true);
                            //获取当前TextView中有多少行文字
                            int lineCount = mViewHolder.tvServiceDescribe.getLineCount();

                            //记录当前有多行
                            mLineCounts.set(position, lineCount);
                            Log.i("O_O", "position  " + position + "   lineCount  " + lineCount);
                            // The refresh is posted rather than called directly, so the rebinding
                            // with the new count happens after the current draw pass.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                        // Returning true lets the current frame draw.
                        return true;
                    }
                };

                mOnPreDrawListeners.set(position, mOnPreDrawListener);
                mViewHolder.tvServiceDescribe.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
            } else {
                // Once the count is known, the stored listener for this position is detached and
                // its slot cleared.
                mViewHolder.tvServiceDescribe.getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListeners.get(position));
                mOnPreDrawListeners.set(position, null);
            }

            if (mLineCountsComputedFlag.get(position)) {
                // Example: a description measured at 3 lines shows the toggle, while one at 2
                // lines hides it.
                mViewHolder.tvIsSpread.setVisibility(mLineCounts.get(position) > 2 ? View.VISIBLE : View.GONE);
                //根据展开状态改变文字内容
                if (mExpandFlag.get(position)) {
                    mViewHolder.tvServiceDescribe.setEllipsize(null);
                    mViewHolder.tvServiceDescribe.setMaxLines(Integer.MAX_VALUE);
                    mViewHolder.tvIsSpread.setText("收起");
                } else {
                    mViewHolder.tvServiceDescribe.setEllipsize(TextUtils.TruncateAt.END);
                    mViewHolder.tvServiceDescribe.setMaxLines(2);
                    mViewHolder.tvIsSpread.setText("展开");
                }
            }
            //展开/收起 按钮点击监听
            mViewHolder.tvIsSpread.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //记录展开状态
                    Log.i("O_O", "control onClick   " + position);
                    // Flipping the flag and refreshing makes the rebind apply the new maxLines and
                    // the new button text.
                    mExpandFlag.set(position, !mExpandFlag.get(position));
                    //界面刷新
                    notifyDataSetChanged();
                    Log.i("O_O", "control mExpandFlag.get(position)   " + mExpandFlag.get(position));
                }
            });

            // A fee of 0 always shows as free. Otherwise, type "4" shows the formatted fee per
            // unit and type "5" adds the service length before the unit. Any other type leaves the
            // text unchanged from the recycled view.
            if (privates.getServiceFee() == 0) {
                holder.tvServiceFee.setText("免费");
            } else if ("4".equals(privates.getServiceType())) {
                holder.tvServiceFee.setText(NumberUtil.formatValue(privates.getServiceFee()) + "元" + "/" + privates.getServiceUnits());
            } else if ("5".equals(privates.getServiceType())) {
                holder.tvServiceFee.setText(NumberUtil.formatValue(privates.getServiceFee()) + "元" + "/" + privates.getServiceLength() + privates.getServiceUnits());
            }

            holder.tvBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the chosen service first so that either branch, including the login
                    // broadcast later, purchases this row.
                    waitForBuyService = allService.get(position);
                    if (AppConfig.isGuideMode()) {
                        // Registered once, before opening the login screen, so the success
                        // broadcast is not missed.
                        if (loginSuccessReceiver == null) {
                            loginSuccessReceiver = new LoginReceiver();
                            loginReceiverFilter = new IntentFilter("action_login_success");
                            getActivity().registerReceiver(loginSuccessReceiver, loginReceiverFilter);
                        }

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                        startActivity(intent);
                    } else {
                        jumpToBuyService();
                    }
                }
            });
            return view;
        }
    }

    /**
     * Views of a header row; layoutConsultDoctor is the container hidden for an empty group.
     */
    public class LabelViewHolder {
        TextView labelName;
        LinearLayout layoutConsultDoctor;

        public void initViews(View view) {
            labelName = (TextView) view.findViewById(R.id.tv_label_name);
            layoutConsultDoctor = (LinearLayout) view.findViewById(R.id.layout_consult_doctor);
        }
    }

    /**
     * Views of a data row; tvIsSpread is the expand/collapse button for the description.
     */
    public class ViewHolder {
        TextView tvServicePeriod, tvServiceName, tvServiceDescribe, tvServiceFee, tvBuy;
        private TextView tvIsSpread;

        public void initViews(View view) {
            tvServicePeriod = (TextView) view.findViewById(R.id.tv_service_period);
            tvServiceName = (TextView) view.findViewById(R.id.tv_service_name);
            tvServiceDescribe = (TextView) view.findViewById(R.id.tv_service_describe);
            tvServiceFee = (TextView) view.findViewById(R.id.tv_service_fee);
            tvBuy = (TextView) view.findViewById(R.id.tv_buy);
            tvIsSpread = (TextView) view.findViewById(R.id.tv_is_spread);
        }
    }

    /**
     * 查询是否收藏
     */
    private void rqIsCollected() {
        // Any earlier query still in flight is cancelled before the new post, so only the latest
        // answer updates the state.
        showProgressDialog();
        rq_is_collected.cancel();
        JSONObject data = new JSONObject();
        rq_is_collected.post(data);
    }

    /**
     * Shows the checkbox and sets its checked state before attaching a listener, so this call
     * itself does not fire that listener. Each listener removes itself on the first change and
     * sends one request; the answer then calls back here to re-arm it.
     */
    private void updateCollected(int collectState) {
        cb_collection.setVisibility(View.VISIBLE);
        if (collectState == 1) {
            cb_collection.setChecked(true);
            cb_collection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cb_collection.setOnCheckedChangeListener(null);
                    // A checked box means collected, so the change cancels the favourite.
                    rqCancelCollect();
                }
            });
        } else if (collectState == 2) {
            cb_collection.setChecked(false);
            cb_collection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cb_collection.setOnCheckedChangeListener(null);
                    rqCollect();
                }
            });
        } else {
            // State 0 means the server answer was missing or unreadable, so the box is hidden
            // rather than showing a guess, until a later answer shows it again.
            cb_collection.setVisibility(View.GONE);
            // State 0 also shows an error toast each time it is applied.
            ToastFactory.showToast(getActivity(), "未知错误");
        }
    }


    /**
     * 收藏
     */
    private void rqCollect() {
        // Sends the doctor id, the current time in milliseconds and the person id to the collect
        // URL, which carries the token. Only a failure in put reaches the catch.
        showProgressDialog();
        rq_collect.cancel();
        JSONObject data = new JSONObject();
        try {
            data.put("doctorIdNo", doctorBean.getDoctorIdNo());// 医生id
            data.put("modifyDateTime", System.currentTimeMillis());// 收藏时间
            data.put("personIdNo", mUserManager.getPersonId());// 取用户id
            rq_collect.post(data);
        } catch (JSONException e) {
            ToastFactory.showToast(getActivity(), "参数错误");
            e.printStackTrace();
        }
    }

    /**
     * 取消收藏
     */
    private void rqCancelCollect() {
        showProgressDialog();
        // The URL is rebuilt on each call so that it carries the current person, the doctor id and
        // the token.
        rq_cancel_collect.setURL(URL.cancelCollectDoctor(mUserManager.getPersonId() + "", doctorBean.getDoctorIdNo() + "", mUserManager.getToken()));
        rq_cancel_collect.cancel();
        JSONObject data = new JSONObject();
        rq_cancel_collect.post(data);
    }

    private void jumpToBuyService() {
        // Requires waitForBuyService to have been set by a buy tap. Disabled services show a toast
        // instead of opening the order screen.
        if (waitForBuyService.serviceStatus) {
            Intent intent = new Intent(this, PrivateDoctorOrderDetailActivity.class);
            intent.putExtra("bean", doctorBean);
            intent.putExtra("service", waitForBuyService);
            startActivity(intent);
        } else {
            ToastFactory.showToast(this, "暂未开放此服务");
        }
    }

    /**
     * Builds rows from a list of services, using icons for types "1" to "3" and tap-to-buy for
     * types "4" and "5". onCreate never creates this adapter, and the adapter field stays unset.
     */
    public class MyAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public ArrayList<DoctorServicePrivates> privateLists = new ArrayList<>();
        public Context context;

        public MyAdapter(Context context, ArrayList<DoctorServicePrivates> privateLists) {
            super();
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.privateLists = privateLists;
        }

        //getCount表示listView中有几条子条目，如果不设置count就会一个子都现实不出来
        @Override
        public int getCount() {
            return privateLists.size();
        }

        @Override
        public DoctorServicePrivates getItem(int position) {
            return privateLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        //getView方法是呈现listView子条目视图内容的方法。
        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            ViewHolder holder;
            //加载具体的视图
            if (contentView == null) {
                contentView = getLayoutInflater().inflate(R.layout.doctor_service_item, null);
                holder = new ViewHolder();
                holder.initView(contentView);
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }
            final DoctorServicePrivates servicePrivate = getItem(position);
            holder.tvInfo.setText(servicePrivate.getServiceDescribe());
            // Shows "¥", then the fee, then "/" and the units, and leaves out the slash when the
            // units are empty.
            holder.tvMoney.setText("¥" + servicePrivate.getServiceFee() + (StringUtil.isNull(servicePrivate.getServiceUnits()) ? "" : "/" + servicePrivate.getServiceUnits()));

            View.OnClickListener clickListener = null;
            int ivId = -1;
            // Only types "4" and "5" get a listener. Every other type passes null below, which
            // clears any listener left on a recycled row.
            switch (servicePrivate.getServiceType()) {
                case "1"://线上
                    ivId = (R.drawable.icon_big_faxian_xianshang);
                    break;
                case "2"://电话
                    ivId = (R.drawable.icon_big_faxian_dianhua);
                    break;
                case "3"://预约挂号
                    ivId = (R.drawable.icon_big_faxian_guahao);
                    break;
                case "4"://专家服务
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (servicePrivate.serviceStatus) {
                                Intent intent = new Intent(getActivity(), BuyPrivateDoctorActivity.class);
                                intent.putExtra("bean", doctorBean);
                                intent.putExtra("service", servicePrivate);
                                startActivity(intent);
                            } else {
                                ToastFactory.showToast(getActivity(), "暂未开放此服务");
                            }
                        }
                    };
                    ivId = (R.drawable.icon_big_faxian_vip);
                    break;
                case "5"://家庭医生
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (servicePrivate.serviceStatus) {
                                Intent intent = new Intent(getActivity(), BuyPrivateDoctorActivity.class);
                                intent.putExtra("bean", doctorBean);
                                intent.putExtra("service", getItem(position));
                                startActivity(intent);
                            } else {
                                ToastFactory.showToast(getActivity(), "暂未开放此服务");
                            }
                        }
                    };
                    ivId = (R.drawable.icon_big_faxian_vip);
                    break;
            }
            holder.tvOnline.setText(servicePrivate.getServiceTypeLable());
            holder.ivIcon.setImageResource(ivId);

            // The listener opens the buy screen only while the service's serviceStatus is true;
            // otherwise it shows a toast.
            contentView.setOnClickListener(clickListener);
            return contentView;
        }

        //使用内部类的方式，将textview组件抽取出来,然后需要的时候直接使用，不需要再去findviewbyid找组件了。
        public class ViewHolder {

            /**
             * Looks up the row views once so that getView can rebind a recycled row from its tag.
             */
            public void initView(View view) {
                tvOnline = (TextView) view.findViewById(R.id.tv_online);
                tvInfo = (TextView) view.findViewById(R.id.tv_info);
                tvMoney = (TextView) view.findViewById(R.id.tv_money);
                tvHave = (TextView) view.findViewById(R.id.tv_have);
                tvNum = (TextView) view.findViewById(R.id.tv_num);
                ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            }

            //在线
            public TextView tvOnline;
            //内容
            public TextView tvInfo;
            //钱
            public TextView tvMoney;
            //已申请
            public TextView tvHave;
            //申请次数
            public TextView tvNum;
            //图标
            public ImageView ivIcon;
        }


    }

}
