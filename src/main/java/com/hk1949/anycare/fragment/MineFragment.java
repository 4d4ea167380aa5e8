/*
 * Builds the "mine" tab: it reads the cached user profile into the header, hides thirteen
 * configurable menu rows, then posts a module-display request whose result re-shows only the rows
 * the server lists, each with its server icon. Most row taps go through one onClick switch that
 * starts the matching activity. The avatar row chains an image picker, a clipper and a background
 * upload. The invite row fetches a share link before opening a share board. The version row runs a
 * VersionHelper check whose listener drives a hint dialog and a download progress dialog, and one
 * loading dialog field is shared by the invite and version flows.
 */
package com.hk1949.anycare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseApplication;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.doctor.PrivateDoctorOrderManagerActivity;
import com.hk1949.anycare.event.VersionUpdate;
import com.hk1949.anycare.factory.ToastFactory;
import com.hk1949.anycare.familymember.ui.activity.FamilyMemeberActivity;
import com.hk1949.anycare.mine.activity.MyInfoActivity;
import com.hk1949.anycare.mine.activity.UpdatePasswordActivity;
import com.hk1949.anycare.mine.address.activity.MyAddressActivity;
import com.hk1949.anycare.mine.bean.ModuleMineBean;
import com.hk1949.anycare.mine.bean.ModuleRqBean;
import com.hk1949.anycare.mine.collection.activity.MyCollectionActivity;
import com.hk1949.anycare.mine.order.activity.OnlineDoctorActivity;
import com.hk1949.anycare.mine.setting.activity.SettingActivity;
import com.hk1949.anycare.mine.wallet.activity.MyWalletActivity;
import com.hk1949.anycare.mine.wallet.activity.NewWebMyPacketActivity;
import com.hk1949.anycare.physicalexam.ui.activity.PhysicalExamOrderManagerActivity;
import com.hk1949.anycare.product.NewProductOrderManager;
import com.hk1949.anycare.url.URL;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.anycare.utils.BitmapCompressUtil;
import com.hk1949.anycare.utils.ImageLoader;
import com.hk1949.anycare.utils.JsonUtil;
import com.hk1949.anycare.utils.Logger;
import com.hk1949.anycare.utils.StringUtil;
import com.hk1949.anycare.utils.ToastUtil;
import com.hk1949.anycare.utils.UploadFile;
import com.hk1949.anycare.version.DownloadApkDialog;
import com.hk1949.anycare.version.VersionHelper;
import com.hk1949.anycare.widget.BaseLoadingProgressDialog;
import com.hk1949.anycare.widget.CommonTitle;
import com.hk1949.anycare.widget.VersionHintDialog;
import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;
import com.third.clipimage.ClipImageActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的模块
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Looked up once in initView. The layout* rows are shown or hidden by the module response, and
     * the matching iv* images receive the icon URL for their row.
     */
    private ImageView ivTouxiang,ivMyInfo,ivMyOrder,ivMyAddress,ivMyCollection,ivUpdatePwd;
    private TextView tvUserName,tvPhone,tvSex,tvExit;
    private RelativeLayout layoutMyinfo,layoutMyorder,layoutMyaddress,layoutMycollection,layoutUpdatepwd,layoutTouxiang;
    private RelativeLayout layoutPriDocOrder,layoutOnDocOrder,layoutAppointOrder,layoutAdd,layoutExchange,layoutName;
    private ImageView ivDocOrder,ivAppointOrder,ivExchange;
    private RelativeLayout layoutWallet, layoutPacket,layout_inviteFriend,layoutSetting;
    private View layoutVersionUpdate;
    private ImageView ivHongbao, qianbao, ivVersionUpdate, ivSetting, inviteFriend;
    //头像
    private static final int REQUEST_IMAGE = 2;
    /**
     * Request codes that tell the picker result apart from the clipper result in onActivityResult.
     * They must differ for the two-step avatar flow to branch correctly.
     */
    private static final int REQUEST_CLIP_IMAGE = 3;
    /**
     * 获取邀请URL接口
     */
    private JsonRequestProxy rqInviteURL;
    /**
     * Id returned by downloadNewVersion. A value of -1 is reported as a disabled download service,
     * and the same id is handed to stopDownload when the progress dialog is cancelled.
     */
    private long mApkDownloadId;
    private DownloadApkDialog mDownloadApkDialog;
    /**
     * The single loading dialog shared by the invite and version flows. showProgressDialog
     * replaces any dialog still showing, and hideProgressDialog clears the field after dismissing.
     */
    private BaseLoadingProgressDialog mProressDialog;
    protected DataParser mDataParser;
    private VersionHelper mVersionHelper;
    private CommonTitle commonTitle;
    /**
     * Module-display request created in initRequest. It must exist before rqModule posts on it,
     * which the call order at the end of initView provides.
     */
    private JsonRequestProxy rq_module;
    /**
     * Kept in a field so the two button handlers can dismiss the dialog they belong to, and so a
     * later version event can see whether one is still showing.
     */
    private VersionHintDialog versionHintDialog;
    /**
     * Paths returned by the image picker. The list is passed back as default_list so a reopened
     * picker preselects the last choice, and its first entry is handed to the clipper.
     */
    private ArrayList<String> mSelectPath;
    /**
     * Created with the fragment on the main thread, so runnables posted from the upload thread run
     * where toasts and image views may be touched.
     */
    private Handler mHandler=new Handler();
    /**
     * Set in onCreateView and set again inside the upload thread. It supplies the name, phone,
     * sex, token, person id and avatar path.
     */
    private UserManager mUserManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before initView, which reads the profile from it and builds request URLs
        // with its token.
        mUserManager = UserManager.getInstance(getActivity());
        mDataParser=DataParserFactory.getDataParser();
        // Created before initView because initEvent registers the version and progress listeners
        // on it.
        mVersionHelper=new VersionHelper();
        View view=inflater.inflate(R.layout.fragment_mine,container,false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built once when the host activity exists; inviteFriend sets the URL with the token held
        // at the tap. The listener cast means the host must be a BaseActivity.
        rqInviteURL = new JsonRequestProxy(URL.getInviteURL(0, "android",mUserManager.getToken()));
        // The host activity and the true flag are handed to CommonJsonResponseListener2.
        // onResponse reads the data string as the invite link, and both the response and error
        // paths close the loading dialog that inviteFriend opened.
        rqInviteURL.setJsonResponseListener(new CommonJsonResponseListener2((BaseActivity)getActivity(),true) {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog(getActivity());//弹窗
                if(response!=null){
                    try {
                        // getString throws when data is absent. That JSONException is only logged,
                        // so no share board opens in that case.
                        String data = response.getString("data");
                        doShare(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            private void doShare(final String data) {
                // Opens a share board limited to six targets. Picking one builds a second
                // ShareAction for that target only, carrying a web link made from the invite URL,
                // a fixed title and a description that includes the user's name.
                new ShareAction(getActivity())
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,SHARE_MEDIA.SMS,SHARE_MEDIA.EMAIL)
                        .setShareboardclickCallback(new ShareBoardlistener(){
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                UMWeb web = new UMWeb(data);
                                web.setTitle("好友邀请");
                                web.setDescription(mUserManager.getPersonName()+"邀请您一同使用示例应用");
                                new ShareAction(getActivity()).withMedia(web)
                                        .setPlatform(share_media)
                                        .share();
                            }
                        }).open();
            }
            @Override
            public void onResponseError(String errorMessage) {
                // The parent handles the error first. The loading dialog is then hidden so the
                // hint does not stay up after a failed fetch.
                super.onResponseError(errorMessage);
                hideProgressDialog(getActivity());//弹窗
            }
        });
    }

    /**
     * Looks up the fragment's views and writes the cached profile into the header. It then wires
     * listeners, events and requests, and calls rqModule last because that needs both the
     * looked-up rows and the proxy created by initRequest.
     */
    private void initView(View view){
        commonTitle = (CommonTitle) view.findViewById(R.id.ct_title);

        tvUserName=(TextView)view.findViewById(R.id.tv_username);
        tvPhone=(TextView)view.findViewById(R.id.tv_userphone);
        tvSex=(TextView)view.findViewById(R.id.tv_sex);
        //myinfo
        ivTouxiang=(ImageView)view.findViewById(R.id.iv_touxiang);
        layoutMyinfo=(RelativeLayout)view.findViewById(R.id.layout_myinfo);
        layoutMyorder=(RelativeLayout)view.findViewById(R.id.layout_myorder);
        layoutMyaddress=(RelativeLayout)view.findViewById(R.id.layout_myaddress);
        layoutMycollection=(RelativeLayout)view.findViewById(R.id.layout_mycollection);
        layoutUpdatepwd=(RelativeLayout)view.findViewById(R.id.layout_updatepwd);
        layoutSetting = (RelativeLayout) view.findViewById(R.id.layout_setting);
        layoutTouxiang=(RelativeLayout)view.findViewById(R.id.layout_touxiang);
        layoutPriDocOrder=(RelativeLayout)view.findViewById(R.id.layout_pdoctor_order);
        layoutOnDocOrder=(RelativeLayout)view.findViewById(R.id.layout_odoctor_order);
        layoutAppointOrder=(RelativeLayout)view.findViewById(R.id.layout__appoint_order);
        layoutAdd=(RelativeLayout)view.findViewById(R.id.layout_add);
        layoutExchange=(RelativeLayout)view.findViewById(R.id.layout_exchange);
        layoutName = (RelativeLayout) view.findViewById(R.id.layout_userinfo);
        layout_inviteFriend = (RelativeLayout) view.findViewById(R.id.layout_inviteFriend);
        layoutWallet = (RelativeLayout) view.findViewById(R.id.layout_qianbao);
        layoutPacket = (RelativeLayout) view.findViewById(R.id.layout_hongbao);
        tvExit = (TextView) view.findViewById(R.id.tv_exit);

        layoutVersionUpdate = view.findViewById(R.id.layout_version_update);
        // Created here so that initEvent can attach its cancel listener before any download
        // starts.
        mDownloadApkDialog = new DownloadApkDialog(getActivity());

        // The title shows only a left logo. Its right tap is wired in initEvent to open
        // SettingActivity.
        commonTitle.setLeftIcon(R.drawable.logo_1);
        commonTitle.setLogoSize(getActivity());

        ivMyInfo =(ImageView) view.findViewById(R.id.iv_my_info);
        ivExchange = (ImageView) view.findViewById(R.id.iv_exchange);
        ivDocOrder = (ImageView) view.findViewById(R.id.iv_doc_order);
        ivAppointOrder = (ImageView) view.findViewById(R.id.iv_appoint_order);
        ivMyOrder = (ImageView) view.findViewById(R.id.iv_my_order);
        ivMyAddress = (ImageView) view.findViewById(R.id.iv_my_address);
        ivMyCollection = (ImageView) view.findViewById(R.id.iv_my_collection);
        ivHongbao = (ImageView) view.findViewById(R.id.iv_hongbao);
        qianbao = (ImageView) view.findViewById(R.id.iv_qianbao);
        ivUpdatePwd = (ImageView) view.findViewById(R.id.iv_update_pwd);
        inviteFriend = (ImageView) view.findViewById(R.id.iv_invite_friend);
        ivVersionUpdate = (ImageView) view.findViewById(R.id.iv_version_update);
        ivSetting = (ImageView) view.findViewById(R.id.iv_setting);

        //加载数据
        String name=mUserManager.getPersonName();
        mUserManager.getPersonId();
        String phone=mUserManager.getMobilePhone();
        // Name and phone are written straight from the manager. The empty check below then writes
        // an empty string when the name view shows nothing, and otherwise writes the same name
        // again.
        tvUserName.setText(name);
        tvPhone.setText(phone);
        //空
        if(TextUtils.isEmpty(tvUserName.getText().toString())){
            tvUserName.setText("");
        }else{
            tvUserName.setText(name);
        }
        //info
        if(StringUtil.isNull(mUserManager.getSex())){
            tvSex.setText("");
        }else{
            tvSex.setText(mUserManager.getSex());
        }
        tvPhone.setText(phone);

        // Order matters here. Listeners and events attach to the views found above, initRequest
        // creates rq_module, and rqModule posts on it. Swapping the last two calls would post on a
        // null proxy.
        setListeners();
        initEvent();
        initRequest();
        rqModule();
    }

    /**
     * Hides every row that initLayout can reveal, so only the rows named in the response become
     * visible. It then posts a JSON body asking for the group with type 2 and description 我的.
     */
    private void rqModule() {
        setLayoutGone();
        ModuleRqBean bean=new ModuleRqBean();
        bean.setGroupTypeDesc("我的");
        bean.setGroupType("2");
        Gson gson=new Gson();
        gson.toJson(bean);
        rq_module.post(gson.toJson(bean));
    }

    /**
     * Only onResult does any work. The success, local and error callbacks are empty, so the rows
     * are revealed from onResult alone.
     */
    private void initRequest() {
        rq_module=new JsonRequestProxy(getActivity(),URL.getModuleDisplay(mUserManager.getToken(getActivity())));
        rq_module.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener(){
            @Override
            public void onResponseSuccess(String loadedString) {

            }

            @Override
            public void onResponseLocal(String loadedString) {

            }

            @Override
            public void onResponseError(String errorMessage) {

            }

            @Override
            public void onResult(String result) {
                //解析数据，显示控件
                if("success".equals(mDataParser.getValue(result,"result",String.class))){
                    String data=mDataParser.getValue(result,"data",String.class);
                    List<ModuleMineBean.ObjectListBean> list= mDataParser.parseObject(data,ModuleMineBean.class).getObjectList();
                    if(list==null)return;
                    for (ModuleMineBean.ObjectListBean bean:list) {
                        List<ModuleMineBean.ObjectListBean.DetailsBean> details=bean.getDetails();
                        if(details!=null){
                            for (ModuleMineBean.ObjectListBean.DetailsBean detail:details) {
                                //初始化控件..
                                initLayout(detail);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps a detail type string to one row. It makes the row visible and loads the detail's
     * picture into the row's image, using display options built from a bundled drawable. Unknown
     * types match no case and change nothing, and a repeated type shows the same row again. A null
     * type throws, because a string switch dereferences its value.
     */
    private void initLayout(ModuleMineBean.ObjectListBean.DetailsBean bean) {
        switch (bean.getDetailTypeDesc()){
            case "my_basic_info"://我的资料
                layoutMyinfo.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(bean.getDetailPic(),ivMyInfo,ImageLoader.getCommon(R.drawable.icon_wode01));
                break;
            case "family"://家庭成员
                layoutExchange.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(bean.getDetailPic(),ivExchange,ImageLoader.getCommon(R.drawable.icon_wode11));
                break;
            case "service_order"://私人医生订单
                layoutPriDocOrder.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(bean.getDetailPic(),ivDocOrder,ImageLoader.getCommon(R.drawable.icon_wode07));
                break;
            case "physical_order_master"://体检预约订单
                layoutAppointOrder.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(bean.getDetailPic(),ivAppointOrder,ImageLoader.getCommon(R.drawable.icon_wode09));
                break;
            case "shopping_order"://商品订单
                layoutMyorder.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(bean.getDetailPic(),ivMyOrder,ImageLoader.getCommon(R.drawable.icon_wode02));
                break;
            case "my_addresses"://收货地址
                layoutMyaddress.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(bean.getDetailPic(),ivMyAddress,ImageLoader.getCommon(R.drawable.icon_wode03));
                break;
            case "my_collect"://我的收藏
                layoutMycollection.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(bean.getDetailPic(),ivMyCollection,ImageLoader.getCommon(R.drawable.icon_wode04));
                break;
            case "my_cloud"://我的云币
                layoutWallet.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(bean.getDetailPic(),qianbao,ImageLoader.getCommon(R.drawable.my_cloud));
                break;
            case "my_red_envelopes"://我的红包
                layoutPacket.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(bean.getDetailPic(),ivHongbao,ImageLoader.getCommon(R.drawable.red_pack));
                break;
            case "update_password"://修改密码
                layoutUpdatepwd.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(bean.getDetailPic(),ivUpdatePwd,ImageLoader.getCommon(R.drawable.icon_wode05));
                break;
            case "invite_friends"://邀请好友
                layout_inviteFriend.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(bean.getDetailPic(),inviteFriend,ImageLoader.getCommon(R.drawable.icon_wode14));
                break;
            case "update_version"://版本更新
                layoutVersionUpdate.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(bean.getDetailPic(),ivVersionUpdate,ImageLoader.getCommon(R.drawable.icon_version_update));
                break;
            case "my_set"://设置
                layoutSetting.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(bean.getDetailPic(),ivSetting,ImageLoader.getCommon(R.drawable.icon_wode06));
                break;
        }
    }

    /**
     * Hides exactly the thirteen rows that initLayout can reveal. The avatar, online-doctor,
     * layoutAdd and user-info rows keep the visibility the layout gives them.
     */
    private void setLayoutGone() {
        layoutMyinfo.setVisibility(View.GONE);
        layoutExchange.setVisibility(View.GONE);
        layoutPriDocOrder.setVisibility(View.GONE);
        layoutAppointOrder.setVisibility(View.GONE);
        layoutMyorder.setVisibility(View.GONE);
        layoutMyaddress.setVisibility(View.GONE);
        layoutWallet.setVisibility(View.GONE);
        layoutMycollection.setVisibility(View.GONE);
        layoutPacket.setVisibility(View.GONE);
        layoutUpdatepwd.setVisibility(View.GONE);
        layout_inviteFriend.setVisibility(View.GONE);
        layoutVersionUpdate.setVisibility(View.GONE);
        layoutSetting.setVisibility(View.GONE);
    }

    //点击监听
    private void setListeners() {
        // Each of these is routed to onClick below. The version row gets its own listener in
        // initEvent, and layoutName gets no listener.
        layoutMyinfo.setOnClickListener(this);
        layoutMyorder.setOnClickListener(this);
        layoutMyaddress.setOnClickListener(this);
        layoutMycollection.setOnClickListener(this);
        layoutUpdatepwd.setOnClickListener(this);
        layoutSetting.setOnClickListener(this);
        layoutTouxiang.setOnClickListener(this);
        layoutPriDocOrder.setOnClickListener(this);
        layoutOnDocOrder.setOnClickListener(this);
        layoutAppointOrder.setOnClickListener(this);
        layoutExchange.setOnClickListener(this);
        layoutAdd.setOnClickListener(this);
        layoutWallet.setOnClickListener(this);
        tvExit.setOnClickListener(this);
        layout_inviteFriend.setOnClickListener(this);
        layoutPacket.setOnClickListener(this);
    }

    private void initEvent() {
        //顶部标题栏
        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {

            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                // A right tap on the title opens the same SettingActivity as the setting row. A
                // left tap does nothing.
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        //版本更新
        layoutVersionUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is opened as not cancelable. It is closed by the version listener,
                // which runs both when no update exists and when one does.
                showProgressDialog(getActivity(), false, "查询新版本");
                mVersionHelper.doVersionCheck();
            }
        });

        //绑定点击取消事件
        mDownloadApkDialog.setOnEventListener(new DownloadApkDialog.OnEventListener() {
            @Override
            public void onCancel() {
                // Stops the tracked download by its id before closing the progress dialog.
                mVersionHelper.stopDownload(getActivity(), mApkDownloadId);
                mDownloadApkDialog.cancel();
            }
        });

        //监听版本更新
        mVersionHelper.setOnVersionUpdateListener(new VersionHelper.OnVersionUpdateListener() {
            @Override
            public void onVersionUpdate(final VersionUpdate event) {
                // A null event means there is no newer version, and that is reported with a short
                // toast.
                hideProgressDialog(getActivity());//弹窗
                if (null == event) {
                    Toast.makeText(getActivity(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
                } else {
                    // If a hint dialog from an earlier event is still showing, this event only
                    // dismisses it and returns without building a new one.
                    if (versionHintDialog != null && versionHintDialog.isShowing()){
                        versionHintDialog.dismiss();
                        return;
                    }
                    versionHintDialog = new VersionHintDialog(getActivity(), R.style.dialog_warn);
                    // The message is a version line, a heading line and the update description.
                    // For example, newVersionCode 12 with description "fixes" gives the three
                    // lines 发现新版本：12, 更新内容:, and fixes.
                    StringBuffer strBuffer = new StringBuffer();
                    String hintMsg = strBuffer.append("发现新版本：" + event.newVersionCode + "\n")
                            .append("更新内容:\n").append(event.updateDesc).toString();
                    versionHintDialog.setTextViewContent(hintMsg);
                    // The dialog is not cancelable, so it closes only through one of its two
                    // buttons.
                    versionHintDialog.setCancelable(false);
                    versionHintDialog.setChoiceTwoListener("立即升级", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (versionHintDialog != null && versionHintDialog.isShowing()) {
                                versionHintDialog.dismiss();
                            }
                            // A download starts only when isHttpUrl accepts the URL. An
                            // IOException is reported as unavailable storage and an id of -1 as a
                            // disabled download service. Both cases return before the progress
                            // dialog shows.
                            if (mVersionHelper.isHttpUrl(event.url)) {
                                try {
                                    mApkDownloadId = mVersionHelper.downloadNewVersion(getActivity(), event);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "SD卡不可用！", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                if (mApkDownloadId == -1) {
                                    Toast.makeText(getActivity(), "系统下载服务已经被禁用，请开启！", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                mDownloadApkDialog.show();
                                mVersionHelper.setProgressListener(new VersionHelper.OnProgressListener() {
                                    @Override
                                    public void onProgressUpdate(float progress) {
                                        // Progress arrives as a fraction. For example, 0.375
                                        // becomes 37.5, and the cast to int truncates it to 37.
                                        mDownloadApkDialog.setProgress((int)(progress * 100));
                                    }
                                });
                            } else {
                                ToastUtil.showToast(getActivity(), "无效的下载地址");
                            }
                        }
                    });
                    versionHintDialog.setChoiceOneButton("残忍拒绝", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (versionHintDialog != null){
                                versionHintDialog.dismiss();
                            }
                        }
                    });
                    Log.e("O_O","versionHintDialog.show : "+versionHintDialog);
                    versionHintDialog.show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each case either sets the target class and breaks to the shared startActivity at the
        // end, or handles the tap itself and returns. layout_add returns with no action. The
        // wallet case starts its activity itself, which ends the same way as breaking.
        Intent intent=new Intent();
        switch (view.getId()){
            case R.id.layout_myinfo:
                intent.setClass(getActivity(),MyInfoActivity.class);
                break;
            case R.id.layout_myaddress:
                intent.setClass(getActivity(),MyAddressActivity.class);
                break;
            case R.id.layout_myorder:
                intent.setClass(getActivity(),NewProductOrderManager.class);
                break;
            case R.id.layout_mycollection:
                intent.setClass(getActivity(),MyCollectionActivity.class);
                break;
            case R.id.layout_updatepwd:
                intent.setClass(getActivity(),UpdatePasswordActivity.class);
                break;
            case R.id.layout_pdoctor_order://我的私人医生
                intent.setClass(getActivity(),PrivateDoctorOrderManagerActivity.class);
                break;
            case R.id.layout_odoctor_order://在线问诊
                intent.setClass(getActivity(),OnlineDoctorActivity.class);
                break;
            case R.id.layout__appoint_order://预约订单
                intent.setClass(getActivity(),PhysicalExamOrderManagerActivity.class);
                break;
            case R.id.layout_add://健康档案
                return;
            case R.id.layout_exchange://家庭成员
                intent.setClass(getActivity(),FamilyMemeberActivity.class);
                break;
            case R.id.layout_setting://设置
                intent.setClass(getActivity(), SettingActivity.class);
                break;
            case R.id.layout_qianbao://钱包
                intent.setClass(getActivity(),MyWalletActivity.class);
                startActivity(intent);
                return;
            case R.id.layout_hongbao://红包
                intent.setClass(getActivity(), NewWebMyPacketActivity.class);
                break;
            case R.id.layout_inviteFriend://邀请好友
                inviteFriend();
                return;
            case R.id.layout_touxiang://头像
                // Asks the picker for a single image with the camera option, passing
                // select_count_mode 0. Any previous selection goes back as default_list, and the
                // result arrives in onActivityResult under REQUEST_IMAGE.
                intent.setClass(getActivity(), MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true); // 是否显示调用相机拍照
                intent.putExtra("max_select_count", 1);
                intent.putExtra("select_count_mode", 0);
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    intent.putExtra("default_list", mSelectPath);
                }
                startActivityForResult(intent, REQUEST_IMAGE);
                return;

            case R.id.tv_exit://退出登录
                // Logs out of the app and IM as Settings does; that opens the login screen.
                BaseApplication.getInstance().logoutFromApp();
                return;
        }
        startActivity(intent);
    }

    /**
     * 获取邀请链接并调起分享
     */
    private void inviteFriend() {
        // The dialog is closed by the invite listener's onResponse or onResponseError. Any
        // unfinished invite request is cancelled and the URL is rebuilt with the current token
        // before posting, so a second tap replaces the first request.
        showProgressDialog(getActivity(), false, "请稍等");
        rqInviteURL.cancel();
        rqInviteURL.setURL(URL.getInviteURL(0, "android", mUserManager.getToken()));
        rqInviteURL.post();
    }

    @Override
    public void onResume() {
        // Refreshes the avatar and header text each time the fragment resumes. This picks up
        // values the manager has cached since the view was built, such as the avatar path that
        // uploadPic saves.
        super.onResume();
        //加载头像
        ImageLoader.displayImage(mUserManager.getPicPath(), ivTouxiang, ImageLoader.getCircle(R.drawable.default_faxian_pingjia));
        String name=mUserManager.getPersonName();
        String phone=mUserManager.getMobilePhone();
        //name
        if(!StringUtil.isEmpty(name)){
            tvUserName.setText(name);
        }else{
            tvUserName.setText("");
        }
        if(!StringUtil.isNull(phone)){
            tvPhone.setText(phone);
        }else{
            tvPhone.setText("");
        }
        if(!StringUtil.isNull(mUserManager.getSex())){
            tvSex.setText(mUserManager.getSex());
        }else{
            tvSex.setText("");
        }
    }


    /**
     * Handles the two avatar steps. A picker result under REQUEST_IMAGE opens ClipImageActivity
     * with the first selected path, and a clipper result under REQUEST_CLIP_IMAGE sends crop_image
     * to uploadPic. Non-OK results and an empty selection end the flow with no message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //选择系统图库图片
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                mSelectPath = data.getStringArrayListExtra("select_result");
                if (mSelectPath != null && !mSelectPath.isEmpty()) {
                    Intent intent = new Intent(getActivity(), ClipImageActivity.class);
                    intent.putExtra("path", mSelectPath.get(0));
                    startActivityForResult(intent, REQUEST_CLIP_IMAGE);
                }
            }
        }
        //裁剪完的图片路径
        if (requestCode == REQUEST_CLIP_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                uploadPic(data.getStringExtra("crop_image"));
            }
        }
    }

    /**
     * Checks the clipped file on the calling thread. It then compresses and uploads on a new
     * thread, and posts each toast and view update back through mHandler.
     */
    private void uploadPic(final String path) {
        Log.e("O_O","uploadPic , path : "+path);
        final File file=new File(path);
        // A clipped path with no file ends the flow with a toast, and no thread is started.
        if(!file.exists()){
            ToastFactory.showToast(getActivity(),"图片不存在！");
            return;
        }
        //上传头像
        new Thread() {
            public void run() {
                // If the compressed path names no existing file, a failure toast is posted and the
                // upload is skipped.
                String path2 = BitmapCompressUtil
                        .getCompressedBitmapPath(getActivity(), path);
                final File file = new File(path2);
                if (!file.exists()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastFactory.showToast(getActivity(), "头像上传失败");
                        }
                    });
                    return;
                }
                List<File> files=new ArrayList<>();
                files.add(file);
                // The manager is fetched again from the activity. The upload URL is the upload
                // endpoint followed by the person id, with the token added as a query parameter.
                mUserManager = UserManager.getInstance(getActivity());
                Logger.e("uploadPic 用户id=="+ mUserManager.getPersonId());
                final String json = UploadFile.uploadFile(URL.uploadHeadPic() + mUserManager.getPersonId()+"?token=" + mUserManager.getToken(), files);
                mHandler.post(new Runnable() {
                    public void run() {
                        // An empty response shows a retry toast. Otherwise JsonUtil.getSuccess
                        // decides success, and a null object shows nothing further. On success the
                        // returned data string is cached as the avatar path and redisplayed as a
                        // circle. A JSONException while reading data is only logged, and the
                        // success toast and redisplay still run.
                        if (TextUtils.isEmpty(json)) {
                            ToastFactory.showToast(getActivity(), "上传失败请重试！");

                        } else {
                            JSONObject jsonOb = JsonUtil.getSuccess(getActivity(), json);
                            if (jsonOb != null) {
                                Logger.e("获取的json信息：", json);
                                try {
                                    String data = jsonOb.getString("data");
                                    mUserManager.setMainPicPath(data);//缓存头像
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ToastFactory.showToast(getActivity(), "已更新头像");
                                ImageLoader.displayImage(mUserManager.getPicPath(),ivTouxiang, ImageLoader.getCircle(R.drawable.default_faxian_pingjia));

                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 显示提示框
     */
    public void showProgressDialog(Activity aty, boolean flag, String hint) {
        // A null hint skips the dialog entirely. Any dialog still showing is dismissed and
        // replaced, so at most the newest one is visible, and flag sets whether it can be
        // cancelled.
        if (hint == null) {
            return;
        }
        try {
            if (mProressDialog != null && mProressDialog.isShowing()) {
                mProressDialog.dismiss();
                mProressDialog = null;
            }
            mProressDialog = new BaseLoadingProgressDialog(aty,
                    R.style.loading_progressdialog);
            mProressDialog.setCancelable(flag);
            mProressDialog.setProgressDialogJint(hint);
            // isDestroyed exists only from API 17, so older devices check isFinishing alone.
            // Showing on a missing, finishing or destroyed activity is skipped, and an
            // IllegalArgumentException from these calls is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (aty != null && !aty.isFinishing() && !aty.isDestroyed()) {
                    mProressDialog.show();
                }
            } else {
                if (aty != null && !aty.isFinishing()) {
                    mProressDialog.show();
                }
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 隐藏提示框
     */
    public void hideProgressDialog(Activity aty) {
        // Dismisses only when the dialog is showing and the activity is present and not finishing.
        // Otherwise the field keeps its dialog, and the next showProgressDialog dismisses it if it
        // is still showing.
        if (mProressDialog != null && mProressDialog.isShowing()) {
            if (aty != null && !aty.isFinishing()) {
                mProressDialog.dismiss();
                mProressDialog = null;
            }
        }
    }
}
