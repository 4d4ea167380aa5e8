/*
 * Lets the signed-in user change their password: fields for the old password, the new one and its
 * repeat are checked locally, and a form post goes to the password-update endpoint only when every
 * check passes. onCreate finds the views first, then builds the request proxy with the current
 * token. The proxy's listener hides the progress dialog, then either finishes the screen on a
 * successful result or shows the error text as a toast. One focus listener, shared by the three
 * fields, clears a field's hint while it has focus and restores it from the tag afterwards. The
 * forgot-password link opens the verification-code screen instead.
 */
package com.hk1949.anycare.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hk1949.anycare.R;
import com.hk1949.anycare.account.ui.activity.VerifyCodeActivity;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.factory.ToastFactory;
import com.hk1949.anycare.url.URL;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.anycare.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;

import org.apache.http.util.TextUtils;

/**
 * 修改密码页面
 */
public class UpdatePasswordActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {
    private UserManager mUserManager;
    private EditText etInputAgain;  //再次输入新密码
    private EditText etInputNew;    //新密码
    private EditText etInputOriginal;   //原始密码
    private Button confirmBtn;  //确认按钮
    private TextView forgetPassword;    //忘记密码

    /**
     * Built once in initRQs with the token read at that moment; every submit from rqUpdate reuses
     * this same proxy.
     */
    private JsonRequestProxy rq_update;   //更新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        mUserManager = UserManager.getInstance(getActivity());
        initView();
        initRQs();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("修改密码");
        etInputOriginal = (EditText) findViewById(R.id.et_input_original);
        etInputNew = (EditText) findViewById(R.id.et_input_new);
        etInputAgain = (EditText) findViewById(R.id.et_input_again);
        confirmBtn = (Button) findViewById(R.id.btn_confirm);
        forgetPassword = (TextView) findViewById(R.id.forget_password);

        // Each field's hint is kept in its tag so onFocusChange can put it back after clearing it,
        // which means this must happen before the focus listeners are attached.
        etInputOriginal.setTag(etInputOriginal.getHint().toString());
        etInputNew.setTag(etInputNew.getHint().toString());
        etInputAgain.setTag(etInputAgain.getHint().toString());
        etInputOriginal.setOnFocusChangeListener(this);
        etInputNew.setOnFocusChangeListener(this);
        etInputAgain.setOnFocusChangeListener(this);
        confirmBtn.setOnClickListener(this);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UpdatePasswordActivity.this, VerifyCodeActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initRQs() {
        // The token is fixed into the URL here, so mUserManager must already be set; onCreate's
        // call order guarantees that.
        rq_update = new JsonRequestProxy(URL.updateUserPassword(mUserManager.getToken()));
        rq_update.setCache(true);
        rq_update.setCacheName("cache_update_password");
        // Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000, which still fits in an int.
        rq_update.setCacheTime(7 * 24 * 60 * 60 * 1000);
        rq_update.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String resultJson) {
                updateResponse(resultJson);
            }


            private void updateResponse(String resultJson) {
                hideProgressDialog();

                // A null result from JsonUtil.getSuccess means the update did not succeed, and
                // then the dialog is simply hidden with the screen left open; only a non-null
                // result shows the success toast and closes the page.
                Object object = JsonUtil.getSuccess(getActivity(), resultJson);
                if (object != null) {
                    ToastFactory.showToast(getActivity(), "更新成功");
                    getActivity().finish();
                }
            }

            @Override
            public void onResponseSuccess(String resultJson) {
            }

            @Override
            public void onResponseError(String err) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), err);
            }

            @Override
            public void onResponseLocal(String resultJson) {

            }
        });
    }

    private void rqUpdate() {
        showProgressDialog();
        // Cancels any request still in flight from an earlier tap before a new post is sent.
        rq_update.cancel();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mobilephone", mUserManager.getMobilePhone());
        map.put("oldPwd", etInputOriginal.getText().toString().trim());
        // The repeat field is sent as newPwd; judgePassword has already required it to equal the
        // new-password field.
        map.put("newPwd", etInputAgain.getText().toString().trim());
        rq_update.post(map);
    }

    /**
     * Checks run in a fixed order, stop at the first failure, show a toast and focus the field to
     * correct: all three entries must be 6 to 20 characters, the two new entries must match, and
     * the new password must differ from the old. For example, old "abc123", new "abc1234" and
     * repeat "abc1235" pass every length check but fail the match check, so the repeat field gets
     * focus.
     */
    private boolean judgePassword() {
        String original = etInputOriginal.getText().toString();
        String newPwd = etInputNew.getText().toString();
        String againPwd = etInputAgain.getText().toString();

        if (TextUtils.isEmpty(original) || original.length() < 6 || original.length() > 20) {
            showToast("请输入6-20位原始密码");
            etInputOriginal.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6 || newPwd.length() > 20) {
            showToast("请输入6-20位新密码");
            etInputNew.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(againPwd) || againPwd.length() < 6 || againPwd.length() > 20) {
            showToast("请再次输入6-20位新密码");
            etInputAgain.requestFocus();
            return false;
        }

        if (!newPwd.equals(againPwd)) {
            showToast("两次输入的新密码不一致");
            etInputAgain.requestFocus();
            return false;
        }

        // Comparing with the repeat is the same as comparing with the new password, because the
        // previous check has already made them equal.
        if (original.equals(againPwd)) {
            showToast("新密码与旧密码一致，请重新输入");
            etInputAgain.requestFocus();
            return false;
        }

        return true;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (judgePassword()) {
                    rqUpdate();
                }
                break;
            default:
                break;
        }


    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast holds because initView registers this listener only on the three EditText
        // fields, each given a String tag there.
        EditText editText = (EditText) v;
        String hint = (String) editText.getTag();
        if (hasFocus) {
            editText.setHint("");
        } else {
            editText.setHint(hint);
        }
    }
}
