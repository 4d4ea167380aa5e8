/*
 * Runs the settings screen: sound and vibrate switches saved in the private "msgSet" preferences,
 * rows for feedback, the about page and cache clearing, a logout action, and a shake-feedback
 * toggle. onCreate sets up the user manager and the preferences before initView, because initView
 * reads the saved switch states and the stored shake-feedback flag. In guide mode the exit and
 * notice areas are hidden and the whitelist query is skipped. Otherwise a dictionary query decides
 * whether the shake-feedback row is shown to the current user.
 */
package com.hk1949.anycare.mine.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bugtags.library.Bugtags;
import com.hk1949.anycare.R;
import com.hk1949.anycare.base.AppConfig;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.base.BaseApplication;
import com.hk1949.anycare.factory.DialogFactory;
import com.hk1949.anycare.factory.ToastFactory;
import com.hk1949.anycare.global.business.request.GlobalConfigRequester;
import com.hk1949.anycare.global.business.request.SysDictRequester;
import com.hk1949.anycare.global.business.response.OnGetSysDictListener;
import com.hk1949.anycare.global.data.model.SysDict;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.anycare.utils.CacheUtil;
import com.hk1949.anycare.widget.NormalDialog;
import com.hyphenate.easeui.widget.EaseSwitchButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvVersion;
    private RelativeLayout layoutAboutCompany, layoutClearcache,layoutFeedback;
    private RelativeLayout layoutEvaluation, layoutHelpMsg;
    private TextView tvExit, tvClear;
    private RelativeLayout rl_switch_sound, rl_switch_vibrate;
    private EaseSwitchButton vibrateSwitch;
    private EaseSwitchButton soundSwitch;

    private LinearLayout layoutNotice;
    private SharedPreferences sharedPreferences;
    private UserManager mUserManager;

    /**
     * Both requesters are created with the activity: sysDictRequester runs the whitelist query and
     * globalConfigRequester reads and writes the shake-feedback flags.
     */
    private SysDictRequester sysDictRequester = new SysDictRequester();
    private GlobalConfigRequester globalConfigRequester = new GlobalConfigRequester();
    private ToggleButton changeShakeFeedback;
    private View shakeFeedbackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mUserManager = UserManager.getInstance(getActivity());

        // The "sound" and "vibrate" keys in this file default to true when absent, so a fresh
        // install shows both switches on.
        sharedPreferences = getSharedPreferences("msgSet", MODE_PRIVATE);
        initView();
        // Listeners are attached only after initView has set the toggle's starting state, so
        // restoring that state does not fire the change listener, its toast or the Bugtags call.
        setListeners();
        isShowView();
        if (!AppConfig.isGuideMode()) {
            checkCanUseShakeFeedback();
        }
    }

    /**
     * Shows the shake-feedback row only if the current user's mobile number equals the value of an
     * entry of the "feedback_white_list" dictionary type. Nothing here hides the row, so with no
     * match, no user or a failed query it keeps whatever visibility the layout gives it.
     */
    private void checkCanUseShakeFeedback() {
        List<String> typeList = new ArrayList<>();
        typeList.add("feedback_white_list");
        sysDictRequester.queryByType(typeList, new OnGetSysDictListener() {
            @Override
            public void onGetSysDictSuccess(Map<String, List<SysDict>> dictMap) {
                if (mUserManager != null && mUserManager.getCurrentUser() != null) {
                    List<SysDict> dicts = dictMap.get("feedback_white_list");
                    if (dicts != null) {
                        // Stops at the first matching entry, so duplicates in the list make no
                        // difference.
                        for (int i = 0; i < dicts.size(); i++) {
                            if (dicts.get(i).getValue().equals(mUserManager.getCurrentUser().getMobilephone())) {
                                shakeFeedbackLayout.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onGetSysDictFail(Exception e) {
                // A failure is only logged, along with the callback thread's name; the screen does
                // not change.
                Log.e("ThreadTest", "onGetSysDictFail : " + Thread.currentThread().getName());
            }
        });
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvClear = (TextView) findViewById(R.id.tv_cache_value);
        rl_switch_sound = (RelativeLayout) findViewById(R.id.rl_switch_sound);
        rl_switch_vibrate = (RelativeLayout) findViewById(R.id.rl_switch_vibrate);
        soundSwitch = (EaseSwitchButton) findViewById(R.id.switch_sound);
        vibrateSwitch = (EaseSwitchButton) findViewById(R.id.switch_vibrate);
        layoutClearcache = (RelativeLayout) findViewById(R.id.layout_clearcache);
        layoutAboutCompany = (RelativeLayout) findViewById(R.id.layout_about_company);
        layoutFeedback = (RelativeLayout) findViewById(R.id.layout_feedback);
        layoutHelpMsg = (RelativeLayout) findViewById(R.id.layout_help_msg);
        layoutEvaluation = (RelativeLayout) findViewById(R.id.layout_evaluation);
        tvExit = (TextView) findViewById(R.id.tv_exit);
        layoutNotice = (LinearLayout) findViewById(R.id.layout_notice);
        setTitle("设置");
        String name = getAppVersionName(getActivity());
        // The label gets a "V " prefix, e.g. version name 2.3 shows "V 2.3", or just "V " when the
        // name cannot be read.
        tvVersion.setText("V " + name);

        changeShakeFeedback = (ToggleButton) findViewById(R.id.change_shake_feedback);
        // The starting state comes from globalConfigRequester.isShakeFeedbackEnable, the same
        // setting that the change listener writes.
        changeShakeFeedback.setChecked(globalConfigRequester.isShakeFeedbackEnable(this));
        shakeFeedbackLayout = findViewById(R.id.shake_feedback_layout);

        // The null branches fall back to an open switch, which matches the default of true used
        // when a key is missing.
        if (sharedPreferences != null) {
            if (!sharedPreferences.getBoolean("sound", true))
                soundSwitch.closeSwitch();
            else
                soundSwitch.openSwitch();
        } else {
            soundSwitch.openSwitch();
        }

        if (sharedPreferences != null) {
            if (!sharedPreferences.getBoolean("vibrate", true))
                vibrateSwitch.closeSwitch();
            else
                vibrateSwitch.openSwitch();
        } else {
            vibrateSwitch.openSwitch();
        }
    }

    /**
     * 获取版本名
     *
     * @return 当前应用的版本名
     */
    public static String getAppVersionName(Context context) {
        // Same lookup as AboutCompanyActivity.getAppVersionName: an empty string stands both for a
        // missing name and for a failed package lookup.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
        return versionName;
    }

    private void setListeners() {
        layoutAboutCompany.setOnClickListener(this);
        layoutClearcache.setOnClickListener(this);
        rl_switch_sound.setOnClickListener(this);
        rl_switch_vibrate.setOnClickListener(this);
        tvExit.setOnClickListener(this);
        layoutFeedback.setOnClickListener(this);

        changeShakeFeedback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Passes 1 when the toggle is switched on and 0 when off as the Bugtags invocation
                // event. It then saves the new state and records through
                // setShakeFeedbackEnableOperated that the user changed the setting.
                Bugtags.setInvocationEvent(isChecked ? 1 : 0);
                Toast.makeText(SettingActivity.this, "已经" + (isChecked ? "开启" : "关闭") + "摇一摇反馈功能", Toast.LENGTH_SHORT).show();
                globalConfigRequester.setShakeFeedbackEnable(SettingActivity.this, isChecked);
                globalConfigRequester.setShakeFeedbackEnableOperated(SettingActivity.this, true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // An editor is opened on every click; only the sound and vibrate cases write to it and
        // call apply, which saves in the background.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        switch (view.getId()) {
            case R.id.layout_feedback:
                intent.setClass(getActivity(), FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_about_company:

                intent.setClass(getActivity(), AboutCompanyActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_clearcache:
                // The dialog does not block; the cache label is blanked once the user confirms.
                showChearCacheDialog();
                break;
            case R.id.rl_switch_sound:
                // The switch's current state decides the new value, so the UI and the stored flag
                // flip together, e.g. an open sound switch is closed and "sound" is saved as
                // false.
                if (soundSwitch.isSwitchOpen()) {
                    soundSwitch.closeSwitch();
                    editor.putBoolean("sound", false);
                } else {
                    soundSwitch.openSwitch();
                    editor.putBoolean("sound", true);
                }
                editor.apply();
                break;
            case R.id.rl_switch_vibrate:
                if (vibrateSwitch.isSwitchOpen()) {
                    vibrateSwitch.closeSwitch();
                    editor.putBoolean("vibrate", false);
                } else {
                    vibrateSwitch.openSwitch();
                    editor.putBoolean("vibrate", true);
                }
                editor.apply();
                break;
            case R.id.tv_exit:
                // Logout goes entirely through the application object; this activity does not
                // finish itself here.
                BaseApplication.getInstance().logoutFromApp();
                break;
        }
    }

    /**
     * 清除缓存确认对话框
     */
    private void showChearCacheDialog() {
        // Clearing runs only in the first button's handler: it calls clearCache with "cache_",
        // empties the image loader's disk and memory caches, shows a toast and blanks the
        // cache-size label.
        final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "确定要清除最近浏览的医生、图片等缓存信息？");
        dialog.setChoiceOneButton("清除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CacheUtil.getInstance(getActivity()).clearCache("cache_");
                BaseApplication.getInstance().getImageLoader().clearDiskCache();
                BaseApplication.getInstance().getImageLoader().clearMemoryCache();
                ToastFactory.showToast(getActivity(), "缓存已清除");
                tvClear.setText("");
            }
        });
        // Cancel only closes the dialog; no cache is touched.
        dialog.setChoiceTwoListener("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Guide mode hides the logout text and the notice block; any other mode shows both.
     */
    private void isShowView() {
        if (AppConfig.isGuideMode()) {
            tvExit.setVisibility(View.GONE);
            layoutNotice.setVisibility(View.GONE);
        } else {
            tvExit.setVisibility(View.VISIBLE);
            layoutNotice.setVisibility(View.VISIBLE);
        }
    }
}
