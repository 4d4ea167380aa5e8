/*
 * A phone-number login screen that lets the user sign in either with an SMS code or with a
 * password, swapping between two input layouts in place. Text watchers on the inputs enable the
 * send and login buttons. A successful code send starts a 60-second countdown kept in static
 * fields, which a timer thread drives through a handler. A successful login saves the phone
 * number, passes the token and person to LogoutLoginProcessor, broadcasts success and finishes,
 * while leaving with Back broadcasts failure. Twenty taps on the root layout open a dialog that
 * flips a stored debug/production flag.
 */
package com.hk1949.anycare.account.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.anycare.R;
import com.hk1949.anycare.account.business.process.LogoutLoginProcessor;
import com.hk1949.anycare.account.business.request.PersonRequester;
import com.hk1949.anycare.account.business.request.VerifyCodeRequester;
import com.hk1949.anycare.account.business.response.OnLoginListener;
import com.hk1949.anycare.account.business.response.OnSendVerifyCodeListener;
import com.hk1949.anycare.base.BaseApplication;
import com.hk1949.anycare.bean.Person;
import com.hk1949.anycare.factory.ToastFactory;
import com.hk1949.anycare.global.business.request.GlobalConfigRequester;
import com.hk1949.anycare.mine.setting.activity.SettingActivity;
import com.hk1949.anycare.utils.ToastUtil;
import com.hk1949.anycare.widget.CommonTipDialog;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyCodeLoginActivity extends LoginActivity {
    private TextView getVerifyCode;
    private RelativeLayout layoutVerifyCode;
    private EditText etUserPhone;
    private EditText verifyCode;
    private Button btnLogin;

    /**
     * These three statics outlive any one screen, so a countdown started here keeps running after
     * the activity is recreated. The handler is reassigned in each onCreate, so the timer always
     * posts to the newest instance, and cleared in onDestroy. The timer thread and the main thread
     * change the counter and the timer under the class lock.
     */
    private static Handler handler;
    /**
     * What code the timer thread posts to the handler; handleMessage reacts to this value only.
     */
    private static final int MSG_REFRESH_COUNTDOWN = 10000;
    private static int sendCountdown = 0;
    /**
     * Countdown length in timer ticks; the timer ticks every 1000 ms, so this is 60 seconds before
     * another code can be requested.
     */
    private static final int SEND_INTERVAL = 60;
    private static Timer countDownTimer;

    private PersonRequester personRequester;
    private GlobalConfigRequester globalConfigRequester;
    private VerifyCodeRequester verifyCodeRequester;
    private ViewGroup mLlRoot;
    /**
     * 模式切换对话框
     */
    private CommonTipDialog mChangeModeDialog;
    /**
     * 点击根布局的次数，点击次数达到一定次数，切换到调试状态
     */
    private int mClickRootCount;
    /**
     * Tapping the root layout this many times in a row opens the mode dialog, and the counter then
     * restarts from zero.
     */
    private static final int CHANGE_MODE_CLICK_COUNT = 20;

    private TextView usageProtocol;
    private TextView passwordLogin;
    private RelativeLayout layoutPasswordCode;
    private static final int ACTIVITY_VERIFY = 1;
    private static final int ACTIVITY_PASSWORD = 2;
    /**
     * Current login mode, either ACTIVITY_VERIFY or ACTIVITY_PASSWORD. It picks the layout, which
     * field the login button depends on, which request is sent and what verifyInput checks. The
     * screen starts in code mode.
     */
    private int nowLoginActivity = ACTIVITY_VERIFY;
    private ImageView ivSetting;
    private SharedPreferences sharedPreferences;
    private EditText password;
    private ImageView showOrHidePassword;
    /**
     * Whether the password is shown in plain text. It starts false, which matches a masked field.
     */
    private boolean showPassword;
    private TextView forgetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code_login);
        // initView must run first because the later init steps use the views it looks up. The
        // listeners set in initEvent only use the requesters when tapped, after initRequest has
        // created them.
        initView();
        initValue();
        initEvent();
        initRequest();


        // initValue fills in the saved phone number before initEvent adds the watchers, so no
        // watcher fires for it. These two calls set the starting button states by hand. They also
        // show a countdown still running from an earlier instance.
        refreshSendButtonStatus();
        refreshNextButtonStatus();

        // The handler is created on the main thread, so it runs refreshes there. Replacing the
        // static reference sends later timer ticks to this instance and not to a destroyed one.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REFRESH_COUNTDOWN:
                        refreshSendButtonStatus();
                        break;
                }
            }
        };

    }

    /**
     * Shows the remaining seconds and keeps the button disabled while the countdown is above zero.
     * For example, sendCountdown 45 gives "45秒后重发". At zero or below, the button is enabled only
     * when the phone text is exactly 11 characters long.
     */
    private void refreshSendButtonStatus() {
        //1. 获取验证码按钮
        if (sendCountdown > 0) {
            getVerifyCode.setEnabled(false);
            getVerifyCode.setText(sendCountdown + "秒后重发");
        } else {
            getVerifyCode.setText("获取验证码");
            getVerifyCode.setEnabled(etUserPhone.getText().toString().length() == 11);
        }
    }

    /**
     * The login button needs an 11-character phone number plus a non-empty code or password,
     * depending on the mode. Input in the hidden field is ignored.
     */
    private void refreshNextButtonStatus() {
        if (nowLoginActivity == ACTIVITY_VERIFY) {
            btnLogin.setEnabled(etUserPhone.getText().toString().length() == 11 && verifyCode.getText().toString().length() != 0);
        } else if (nowLoginActivity == ACTIVITY_PASSWORD) {
            btnLogin.setEnabled(etUserPhone.getText().toString().length() == 11 && password.getText().toString().length() != 0);
        }

    }

    @Override
    protected void initView() {
        mChangeModeDialog = new CommonTipDialog(getActivity(), R.style.dialog_warn);
        // A non-cancelable dialog cannot be closed with Back or an outside touch, so it ends
        // through onSure or onCancel.
        mChangeModeDialog.setCancelable(false);
        layoutVerifyCode = findViewById(R.id.layout_verify_code);
        layoutPasswordCode = findViewById(R.id.layout_password_code);
        etUserPhone = findViewById(R.id.mobile_phone);
        verifyCode = findViewById(R.id.verify_code);
        btnLogin = findViewById(R.id.login);
        getVerifyCode = findViewById(R.id.get_verify_code);
        mLlRoot = findViewById(R.id.root);
        usageProtocol = findViewById(R.id.usage_protocol);
        passwordLogin = findViewById(R.id.password_login);
        ivSetting = findViewById(R.id.iv_setting);
        password = findViewById(R.id.password);
        showOrHidePassword = findViewById(R.id.show_or_hide_password);
        forgetPassword = findViewById(R.id.forget_password);

    }

    @Override
    protected void initValue() {
        // The phone number saved by loginSuccess under "userPhone" is shown again here. It is
        // empty when nothing is saved.
        sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        etUserPhone.setText(sharedPreferences.getString("userPhone", ""));

        usageProtocol.setText(Html.fromHtml("温馨提示：未注册云联健康管家的手机号码，登录时将自动注册，且代表您已同意<font color = '#3498db'>《软件使用和服务协议》</font>"));
    }

    @Override
    protected void initEvent() {
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VerifyCodeLoginActivity.this, VerifyCodeActivity.class);
                startActivity(intent);
            }
        });
        // Switches modes by swapping the visible layout. Password mode also hides the
        // auto-registration notice and disables its click-through to the agreement, and switching
        // back restores both.
        passwordLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowLoginActivity == ACTIVITY_VERIFY) {
                    layoutVerifyCode.setVisibility(View.GONE);
                    layoutPasswordCode.setVisibility(View.VISIBLE);
                    forgetPassword.setVisibility(View.VISIBLE);

                    usageProtocol.setText("");
                    usageProtocol.setEnabled(false);
                    passwordLogin.setText("验证码登录");
                    nowLoginActivity = ACTIVITY_PASSWORD;
                } else if (nowLoginActivity == ACTIVITY_PASSWORD) {
                    layoutVerifyCode.setVisibility(View.VISIBLE);
                    layoutPasswordCode.setVisibility(View.GONE);
                    forgetPassword.setVisibility(View.GONE);

                    usageProtocol.setText(Html.fromHtml("温馨提示：未注册云联健康管家的手机号码，登录时将自动注册，且代表您已同意<font color = '#3498db'>《软件使用和服务协议》</font>"));
                    usageProtocol.setEnabled(true);
                    passwordLogin.setText("密码登录");
                    nowLoginActivity = ACTIVITY_VERIFY;
                }
                // Both buttons are refreshed because the phone watcher updates the send button
                // only in code mode. Coming back to code mode may need a state that went stale
                // while in password mode.
                refreshSendButtonStatus();
                refreshNextButtonStatus();
            }
        });
        getVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // verifyPhoneInput only rejects an empty number. In practice the button is enabled
                // only for 11 characters.
                if (verifyPhoneInput()) {
                    showProgressDialog("发送验证码...");
                    verifyCodeRequester.sendLoginVerifyCode(etUserPhone.getText().toString(), new OnSendVerifyCodeListener() {
                        @Override
                        public void onSendVerifyCodeSuccess() {
                            hideProgressDialog();
                            Toast.makeText(VerifyCodeLoginActivity.this,
                                    "验证码已发送", Toast.LENGTH_SHORT).show();
                            // The countdown starts only after the server reports that the code was
                            // sent, so a failed send leaves the button usable.
                            disableSendButton(SEND_INTERVAL);
                        }

                        @Override
                        public void onSendVerifyCodeFail(Exception e) {
                            hideProgressDialog();
                            // Shows the exception's message, or a fixed network-failure text when
                            // that message is null or empty.
                            ToastFactory.showToast(getActivity(), TextUtils
                                    .isEmpty(e.getMessage()) ? "登录失败，请检查网络！"
                                    : e.getMessage());
                        }
                    });
                }
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button sends a different request depending on the current mode.
                if (nowLoginActivity == ACTIVITY_VERIFY) {
                    loginByVerifyCode();
                } else if (nowLoginActivity == ACTIVITY_PASSWORD) {
                    loginByPassword();
                }
            }
        });
        usageProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VerifyCodeLoginActivity.this, ServiceProActivity.class);
                startActivity(intent);
            }
        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextButtonStatus();
            }
        });
        verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextButtonStatus();
            }
        });
        etUserPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is refreshed only in code mode (the mode switch refreshes it on
                // the way back). The login button is refreshed in both modes.
                if (nowLoginActivity == ACTIVITY_VERIFY) {
                    refreshSendButtonStatus();
                }
                refreshNextButtonStatus();
            }
        });

        mChangeModeDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
            @Override
            public void onSure() {
                // Reads the stored flag, inverts it and saves it back, then copies it into
                // BaseApplication.DEBUG so the running process uses the new mode at once.
                boolean isDebug = !globalConfigRequester
                        .isDebugMode(VerifyCodeLoginActivity.this);
                globalConfigRequester.setDebugMode(VerifyCodeLoginActivity.this,
                        isDebug);
                BaseApplication.DEBUG = isDebug;
                mChangeModeDialog.dismiss();
                ToastUtil.showToast(VerifyCodeLoginActivity.this, isDebug ? "已经切换到 调试模式" : "已经切换到 生产模式");
            }

            @Override
            public void onCancel() {
                // Cancelling sets the tap count back to zero, so it takes another 20 taps to
                // reopen the dialog.
                mClickRootCount = 0;
            }
        });
        mLlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickRootCount++;
                // The count resets before the dialog opens. The title reports the current mode and
                // says which mode confirming will switch to.
                if (CHANGE_MODE_CLICK_COUNT == mClickRootCount) {
                    mClickRootCount = 0;
                    if (globalConfigRequester
                            .isDebugMode(VerifyCodeLoginActivity.this)) {
                        mChangeModeDialog
                                .setTitle("现在是调试模式\n点击确认切换到生产模式！");
                    } else {
                        mChangeModeDialog
                                .setTitle("现在是生产模式\n点击确认切换到调试模式！");
                    }
                    mChangeModeDialog.show();
                }
            }
        });
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2SettingActivity = new Intent(getActivity(),
                        SettingActivity.class);
                startActivity(intent2SettingActivity);
            }
        });
        showOrHidePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Masked input needs the password variation together with TYPE_CLASS_TEXT. Plain
                // TYPE_CLASS_TEXT shows the characters.
                if (showPassword) {
                    showPassword = false;
                    showOrHidePassword.setImageResource(R.drawable.show_password);
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    showPassword = true;
                    showOrHidePassword.setImageResource(R.drawable.hide_password);
                    password.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

    }

    @Override
    protected void initRequest() {
        personRequester = new PersonRequester();
        globalConfigRequester = new GlobalConfigRequester();
        verifyCodeRequester = new VerifyCodeRequester();
    }

    /**
     * Pending person and verify-code requests are cancelled when the screen goes away. The
     * countdown timer is left running; its ticks reach no destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler = null;
        if (personRequester != null) {
            personRequester.cancelAllRequest();
        }
        if (verifyCodeRequester != null) {
            verifyCodeRequester.cancelAllRequest();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Other components learn by broadcast that the user left without logging in. The broadcast
        // goes out after super has started finishing the screen.
        sendBroadcast(new Intent("action_login_fail"));
    }

    /**
     * The method is static synchronized, so it holds the same class lock the timer task takes. Any
     * running timer is cancelled first, so only one timer ever counts down. An interval of zero or
     * less just stops the countdown.
     */
    private static synchronized void disableSendButton(int interval) {
        sendCountdown = interval;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (sendCountdown > 0) {
            if (countDownTimer == null) {
                countDownTimer = new Timer();
            }
            // Delay 0 makes the first tick run at once. Starting from 60, the display begins at 59
            // and the first refresh follows right away.
            countDownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (VerifyCodeLoginActivity.class) {
                        sendCountdown--;
                        // Trace for an interval of 60: the 60th tick brings the count to 0 and
                        // posts a last refresh that shows the resend text again. The 61st tick
                        // takes it to -1 and cancels the timer. A value below zero is treated like
                        // zero.
                        if (sendCountdown < 0) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        } else {
                            // The timer runs on its own thread, so the button is refreshed through
                            // the handler on the thread that created it. The handler is null until
                            // the first onCreate assigns it and after onDestroy.
                            if (handler != null)
                                handler.sendEmptyMessage(MSG_REFRESH_COUNTDOWN);
                        }
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Nothing is sent unless verifyInput passes. The phone and code are trimmed before sending.
     */
    private void loginByVerifyCode() {
        if (verifyInput()) {
            showProgressDialog("登录中...");
            personRequester.loginByVerifyCode(etUserPhone.getText().toString().trim(),
                    verifyCode.getText().toString().trim(),
                    new OnLoginListener() {
                        @Override
                        public void onLoginSuccess(Person person, String token) {
                            hideProgressDialog();
                            loginSuccess(person, token);
                        }

                        @Override
                        public void onLoginFail(Exception e) {
                            hideProgressDialog();
                            ToastFactory.showToast(getActivity(), TextUtils
                                    .isEmpty(e.getMessage()) ? "登录失败，请检查网络！"
                                    : e.getMessage());
                        }
                    });
        }
    }

    private void loginByPassword() {
        if (verifyInput()) {
            showProgressDialog("登录中...");
            // Same flow as the code login but through personRequester.login, with the trimmed
            // password in place of the code.
            personRequester.login(etUserPhone.getText().toString().trim(),
                    password.getText().toString().trim(),
                    new OnLoginListener() {
                        @Override
                        public void onLoginSuccess(Person person, String token) {
                            hideProgressDialog();
                            loginSuccess(person, token);
                        }

                        @Override
                        public void onLoginFail(Exception e) {
                            hideProgressDialog();
                            ToastFactory.showToast(getActivity(), TextUtils
                                    .isEmpty(e.getMessage()) ? "登录失败，请检查网络！"
                                    : e.getMessage());
                        }
                    });
        }
    }

    /**
     * 校验登录输入
     */
    private boolean verifyInput() {
        //1. 验证手机号码不为空
        if (TextUtils.isEmpty(etUserPhone.getText().toString().trim())) {
            Toast.makeText(VerifyCodeLoginActivity.this, "账号不能为空!", Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else {
            // The trimmed number must be 11 digits starting with 1. For example "12345678901"
            // passes and "2345678901" fails.
            Boolean result = etUserPhone.getText().toString().trim().matches("[1]\\d{10}");
            if (!result) {
                Toast.makeText(VerifyCodeLoginActivity.this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // Only the field for the current mode is checked. A value made of spaces alone counts as
        // empty after trimming.
        if (nowLoginActivity == ACTIVITY_VERIFY) {
            if (TextUtils.isEmpty(verifyCode.getText().toString().trim())) {
                Toast.makeText(VerifyCodeLoginActivity.this, "请输入验证码!", Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
        } else if (nowLoginActivity == ACTIVITY_PASSWORD) {
            if (TextUtils.isEmpty(password.getText().toString().trim())) {
                Toast.makeText(VerifyCodeLoginActivity.this, "请输入密码!", Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
        }
        return true;
    }


    private boolean verifyPhoneInput() {
        // Checks the raw text without trimming, so a value of spaces only passes this check.
        if (etUserPhone.getText().toString().equals("")) {
            Toast.makeText(VerifyCodeLoginActivity.this, "请输入手机号",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void loginSuccess(Person person, String token) {
        // The phone text is saved as typed, without trimming, for initValue to restore on the next
        // visit. apply writes it in the background.
        hideProgressDialog();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userPhone", etUserPhone.getText().toString());
        editor.apply();
        // The broadcast and finish come after the token and person are passed on.
        LogoutLoginProcessor.loginFromNetwork(this, token, person);
        sendBroadcast(new Intent("action_login_success"));
        finish();
    }
}
