/*
 * Shows one person's blood pressure readings in a tabbed pager and keeps them in step with a
 * background sync service. onCreate registers with EventBus and a local broadcast, builds the
 * pager, loads the last seven days of readings and the latest reading from the local database,
 * then starts a sync. The public getters getAllData and getLastBP expose what was loaded, and the
 * ShowRecentWeekBPDatas and ShowLastBP events are posted only after those fields are filled. A
 * sync-success broadcast or a RefreshBP event repeats the load. In guide mode, member switching is
 * replaced by a login prompt, and a later login broadcast retitles the screen and syncs.
 */
package com.hk1949.anycare.device.bloodpressure.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.anycare.R;
import com.hk1949.anycare.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.anycare.base.AppConfig;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.anycare.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.anycare.device.bloodpressure.ui.fragment.BPFirstPageFragment2;
import com.hk1949.anycare.device.bloodpressure.ui.service.BloodPressureSynchronizeService;
import com.hk1949.anycare.device.remind.RemindInfoListsActivity;
import com.hk1949.anycare.event.RefreshBP;
import com.hk1949.anycare.event.ShowLastBP;
import com.hk1949.anycare.event.ShowRecentWeekBPDatas;
import com.hk1949.anycare.factory.DialogFactory;
import com.hk1949.anycare.familymember.ui.activity.ExchangeMemberActivity;
import com.hk1949.anycare.utils.Logger;
import com.hk1949.anycare.utils.NetworkUtil;
import com.hk1949.anycare.widget.NormalDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class BloodPressureActivity extends BaseActivity {
    //是否使用本地数据库存放数据，默认为true
    public static final boolean useLocalDb = true;
    TabLayout indicator;
    private TextView tx_top_title;
    private IntentFilter loginReceiverFilter;
    private LoginSuccessReceiver loginSuccessReceiver;
    /**
     * Latest reading for the current person, set by lastTimeBPData and returned by getLastBP.
     */
    BloodPressure lastBP;
    public static final int REQ_CODE_EXCHANGE_MEMBER = 1;
    /**
     * Readings of the last seven days; it is cleared and refilled in place on each load, so
     * getAllData callers keep one list instance.
     */
    ArrayList<BloodPressure> mDatas2 = new ArrayList<>();
    private SyncSuccessReceiver syncSuccessReceiver = new SyncSuccessReceiver();
    ViewPager viewPager;
    /**
     * Seven tab titles, "all" first, then periods of the day; the array length fixes the page
     * count and each index is handed to the fragment factory.
     */
    private final static String[] Title = {"全部","清晨", "上午", "中午", "下午", "晚上", "凌晨"};

    BPFragmentAdaper mViewPagerAdapter;
    /**
     * Used only to format the range bounds for logging.
     */
    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before showBPData so this instance is subscribed when the load events are
        // posted; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_blood_pressure);
        initView();
        // The sync service reports success through this local broadcast, and the receiver then
        // reloads from the database.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncSuccessReceiver, new IntentFilter("BPLocalNetSynchronizer.ACTION_SYNC_BP_SUCCESS"));
        // Stored data is shown first, and the sync that follows triggers a second load once it
        // succeeds.
        showBPData();
        syncData();
    }

    /**
     * 同步数据
     */
    private void syncData() {
        // Offline or in guide mode the sync is skipped silently and the screen keeps the stored
        // data.
        if (NetworkUtil.hasNetwork(this)&&!AppConfig.isGuideMode()) {
            Log.i("O_O", "启动同步服务");
            Intent intent = new Intent(this, BloodPressureSynchronizeService.class);
            intent.setAction("com.hk1949.anycare.bloodpressure.ui.service.ACTION_BLOOD_PRESSURE_SYNC");
            startService(intent);
        }
    }

    private void showBPData() {
        try {
            // The week list is loaded before the latest reading. A JSONException from
            // lastWeekBPData skips lastTimeBPData and is only printed.
            lastWeekBPData();
            lastTimeBPData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理右上角的点击事件，弹出更多菜单
     */
    private void chooseMore(View clickV) {


        // The popup offers four actions: switch member, goal settings, reminders and manual sync.
        View popUpView = getActivity().getLayoutInflater().inflate(R.layout.bodyfat_popup_more, null);
        LinearLayout layoutMember = (LinearLayout) popUpView.findViewById(R.id.layoutMember);
        LinearLayout layoutGoal = (LinearLayout) popUpView.findViewById(R.id.layoutGoal);
        LinearLayout layoutRemind = (LinearLayout) popUpView.findViewById(R.id.layoutRemind);
        LinearLayout layoutSync = (LinearLayout) popUpView.findViewById(R.id.layoutSync);
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup is a third of the screen in each direction; for example, a 1080×1920 display
        // gives 360×640 pixels.
        final PopupWindow mPopupWindow = new PopupWindow(popUpView, dm.widthPixels / 3, dm.heightPixels / 3, false);
        mPopupWindow.setContentView(popUpView);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity that was dimmed to 0.5 before the popup was shown.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
                mPopupWindow.dismiss();
            }
        });

        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // A background drawable is set together with outside-touchable so a tap outside the popup
        // dismisses it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.dismiss();
        // Dims the activity window while the popup is open; the dismiss listener undoes this.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);

        mPopupWindow.showAsDropDown(clickV);
        layoutMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In guide mode the login dialog appears and the popup just closes.
                if (jumpLogin()) {
                    mPopupWindow.dismiss();
                    return;
                }

                Intent intent = new Intent(getActivity(), ExchangeMemberActivity.class);
                // The current person id goes to the member picker; the result comes back through
                // onActivityResult under REQ_CODE_EXCHANGE_MEMBER.
                intent.putExtra("personIdNo", mUserManager.getPersonId());
                startActivityForResult(intent,REQ_CODE_EXCHANGE_MEMBER);
                mPopupWindow.dismiss();
            }
        });
        layoutGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BPGoalSettingsActivity.class);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });

        layoutRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent remindIntent=new Intent(getActivity(), RemindInfoListsActivity.class);
                remindIntent.putExtra("type",1);
                startActivity(remindIntent);
                mPopupWindow.dismiss();
            }
        });

        layoutSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncData();
                mPopupWindow.dismiss();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncSuccessReceiver);
        // This receiver exists only if the login prompt was used and lives on the application
        // context, so it must be removed here.
        if (loginSuccessReceiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(loginSuccessReceiver);
            loginSuccessReceiver = null;
        }

        // Leaving this screen clears the current user held by the user manager.
        mUserManager.setCurrentUser(null);
    }

    /**
     * Delivered on the main thread because showBPData replaces the pager adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshBP(RefreshBP refreshBP) {
        showBPData();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        if (AppConfig.isGuideMode()) {
            setTitle("未登录");
        } else {
            setTitle(mUserManager.getPersonName());
        }
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // This first adapter is replaced by lastWeekBPData during onCreate.
        mViewPagerAdapter = new BPFragmentAdaper(getSupportFragmentManager());
        viewPager.setAdapter(mViewPagerAdapter);
        viewPager.setCurrentItem(0);
        tx_top_title=(TextView) findViewById(R.id.tx_top_title);
        indicator = (TabLayout) findViewById(R.id.indicator);
        // Tab labels come from the adapter's getPageTitle.
        indicator.setupWithViewPager(viewPager);
        setRightImg(R.drawable.icon_top_gengduo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseMore(view);
            }
        });
        tx_top_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same member-switch path as the popup entry, guarded by the same login check.
                if(jumpLogin()){
                    return;
                }
                Intent intent = new Intent(getActivity(), ExchangeMemberActivity.class);
                intent.putExtra("personIdNo", mUserManager.getPersonId());
                startActivityForResult(intent,REQ_CODE_EXCHANGE_MEMBER);
            }
        });
    }

    /**
     * Returns true after showing a login prompt in guide mode so callers abort their action;
     * otherwise returns false and the caller proceeds.
     */
    public boolean jumpLogin(){
        if(AppConfig.isGuideMode()){
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
            // Hides the first button, leaving the login choice and the dialog's own dismissal.
            dialog.getBtn_choice1().setVisibility(View.GONE);
            dialog.setChoiceTwoListener("立即登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // The application context is used so the receiver stays registered while the
                    // login screen is on top. It is registered once and removed in onDestroy.
                    if (loginSuccessReceiver == null) {
                        loginSuccessReceiver = new LoginSuccessReceiver();
                        loginReceiverFilter=new IntentFilter("action_login_success");
                        getActivity().getApplicationContext().registerReceiver(loginSuccessReceiver,loginReceiverFilter);
                    }
                    Intent intent = new Intent();
                    intent.setClass(BloodPressureActivity.this.getActivity(), VerifyCodeLoginActivity.class);
                    startActivity(intent);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extras are read only for a successful member-switch result. The new member's
        // readings are reloaded by the sync-success broadcast, not directly here.
        if(requestCode == REQ_CODE_EXCHANGE_MEMBER && resultCode == RESULT_OK){
            String personName=data.getStringExtra("personName");
            setTitle(personName);
            syncData();
        }
    }

    private void lastTimeBPData() {

        // Reads the newest stored reading for the current person before posting the event that
        // announces it.
        lastBP = BloodPressureDBManager.getInstance().queryLast(mUserManager.getPersonId());
        EventBus.getDefault().post(new ShowLastBP());
    }

    private void lastWeekBPData() throws JSONException {
        // The end bound is today at 23:59:59; milliseconds keep their current value.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        long endTime=calendar.getTimeInMillis();//获取到结束时间，当前天数的23:59:59
        // One week back plus one day, then midnight, gives seven calendar days including today: if
        // today is the 10th, the start is the 4th at 00:00:00.000.
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        long startTime=calendar.getTimeInMillis();

        Logger.e("开始时间 "+sdf.format(startTime));
        Logger.e("结束时间 "+sdf.format(endTime));
        // The list is emptied first so results from a previous person or load never remain.
        mDatas2.clear();

        mDatas2.addAll(BloodPressureDBManager.getInstance().queryByDuration(mUserManager.getPersonId(), startTime, endTime));
        Logger.e("gjj lastWeekBPData", " mDatas2.size() " + mDatas2.size());
        // The pager receives a new adapter after the data is ready, then listeners are told the
        // week's data is available.
        mViewPagerAdapter=new BPFragmentAdaper(getSupportFragmentManager());
        viewPager.setAdapter(mViewPagerAdapter);
        EventBus.getDefault().post(new ShowRecentWeekBPDatas());
    }


    /**
     * Supplies one BPFirstPageFragment2 per tab, with the tab index as its argument.
     */
    private class BPFragmentAdaper extends FragmentPagerAdapter {
        public BPFragmentAdaper(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return BPFirstPageFragment2.getInstance(position);
        }

        @Override
        public int getCount() {
            return Title.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Title[position];
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // A NullPointerException from the base finishUpdate is logged and swallowed instead of
            // ending the activity.
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                Logger.e("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }
    }

    /**
     * Orders readings by measure time, earliest first. Equal times compare as 0.
     */
    public static class PressureComparator implements Comparator<BloodPressure> {
        @Override
        public int compare(BloodPressure first, BloodPressure second) {
            if (first.getMeasureDatetime() < second.getMeasureDatetime()) {
                return -1;
            } else if (first.getMeasureDatetime() > second.getMeasureDatetime()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Returns the field itself, not a copy, so later loads change what callers hold.
     */
    public ArrayList<BloodPressure> getAllData() {
        return mDatas2;
    }

    private class SyncSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Guide-mode sessions ignore sync results and keep what is shown.
            if ("BPLocalNetSynchronizer.ACTION_SYNC_BP_SUCCESS".equals(intent.getAction())) {
                if (AppConfig.isGuideMode()) {
                    return;
                }
                showBPData();
            }
        }
    }

    /**
     * Registered on the application context by jumpLogin, at most once per activity instance.
     */
    private class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_login_success".equals(intent.getAction())) {
                // After a login from the prompt, the title switches to the logged-in person's
                // name and the person's readings are synced.
                setTitle(mUserManager.getPersonName());
                syncData();
            }
        }
    }

    /**
     * May hold an older reading until the next load completes.
     */
    public BloodPressure getLastBP() {
        return lastBP;
    }
}
