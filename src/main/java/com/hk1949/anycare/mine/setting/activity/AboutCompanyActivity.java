/*
 * Builds the about screen from four parts: a fixed introduction paragraph, the installed version
 * name and code read from the package manager, a row that opens a web page about the company, and
 * a protocol line whose two bracketed titles are separate clickable links. onCreate inflates the
 * layout first, then fills the views in initView and initProtocol, which both depend on that
 * layout. The two static version helpers stand on their own and work with any Context.
 */
package com.hk1949.anycare.mine.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.hk1949.anycare.R;
import com.hk1949.anycare.account.ui.activity.ServiceProActivity;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.global.ui.activity.WebViewerActivity;
import com.hk1949.anycare.widget.MTextView;

public class AboutCompanyActivity extends BaseActivity {
    private TextView tvVersion;
    private MTextView tv_intro;
    private TextView tvTopTitle;
    View layout_about_company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_company);
        initView();
        setLeftImageButtonListener(finishActivity);
        initProtocol();
    }

    private void initView() {
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvTopTitle = (TextView) findViewById(R.id.tx_top_title);
        layout_about_company = findViewById(R.id.layout_about_company);
        tvTopTitle.setText("关于安禾");
        tv_intro = (MTextView) findViewById(R.id.tv_intro);
        // The size is given in SP units, so 14 scales with the user's font setting; size and
        // colour are applied before the text is set.
        tv_intro.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        tv_intro.setTextColor(Color.parseColor("#666666"));
        tv_intro.setMText("安禾·健康管理服务云平台，借助互联网技术，云计算技术以及移动端检测设备，为用户提供便捷的一站式线上服务平台。该平台利用各种健康感知设备，将采集到的健康数据实时传至移动云计算数据中心， 在健康数据和医疗信息整合的基础上，为家庭以及个人提供移动环境下的健康医疗信息管理、诊断和预警，实现基于移动云环境的个人健康信息管理和医疗跟踪服务。");
        // append keeps any text the layout already gives tvVersion; for a version name 2.3 and
        // code 17 it adds "2.3 build17".
        tvVersion.append(getAppVersionName(getActivity())+
                " build"+getAppVersionCode(getActivity()));

        layout_about_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewerActivity.class);
                // The extras are keyed "URL" and "title", and the receiving activity has to read
                // the same keys.
                intent.putExtra("URL","http://www.anhe.example/about.html");
                intent.putExtra("title","关于安禾");
                startActivity(intent);
            }
        });
    }

    /**
     * 获取版本名
     * @return 当前应用的版本名
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // A missing or empty version name is reported as an empty string, and so is any
            // failure to look up the package.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
        return versionName;
    }

    /**
     * Returns the version code as text. It returns an empty string when the version name is
     * missing or empty, even if a code exists. If the package lookup throws, it returns "1",
     * because versionCode keeps its starting value.
     */
    public static String getAppVersionCode(Context context) {
        String code = "";
        int versionCode = 1;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            String versionName = pi.versionName;
            versionCode = pi.versionCode;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        // Concatenating with the empty string turns the int into text, e.g. 17 becomes "17".
        return code+versionCode;
    }

    public void initProtocol() {
        TextView textView = (TextView) findViewById(R.id.tv_protocol);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        /**用户协议
         */
        builder.append("《用户协议》丨《隐私政策》");

        // 设置部分文字点击事件
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ServiceProActivity.class);
                intent.putExtra("url", "http://res.anhe.example/FILE/AH/2.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Calling super first keeps the default link styling; the colour and underline are
                // then set explicitly, the same way for both links.
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_1));
                ds.setUnderlineText(true);
            }
        };
        // 设置部分文字点击事件
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ServiceProActivity.class);
                intent.putExtra("url", "http://res.anhe.example/FILE/AH/8.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_1));
                ds.setUnderlineText(true);
            }
        };

        // Span offsets are char indices into the appended text: 《用户协议》 covers 0 to 5, so its end
        // is 6, the separator sits at 6, and 《隐私政策》 covers 7 to 12, so its end is 13. Changing
        // either title or the separator means recomputing these numbers.
        builder.setSpan(userAgreementSpan, 0, 6, 0);
        builder.setSpan(privacyPolicySpan, 7, 7 + 6, 0);
        // Without LinkMovementMethod the TextView does not pass touches to a ClickableSpan, so
        // neither link would react.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder, TextView.BufferType.SPANNABLE);
    }

}
