/*
 * Collects feedback text from the user and posts it as JSON to the add-feedback endpoint, using
 * one request proxy built in onCreate. A tap on the commit button checks the text, shows a
 * progress dialog and sends it. The response listener hides the dialog and, on a successful
 * result, thanks the user and closes the screen.
 */
package com.hk1949.anycare.mine.setting.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.factory.ToastFactory;
import com.hk1949.anycare.url.URL;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.anycare.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private EditText etFeedBackContent;
    private Button btnCommit;
    private UserManager mUserManager;

    private JsonRequestProxy rq_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        mUserManager = UserManager.getInstance(getActivity());
        // mUserManager must be set before initRQs, which reads the login token into the request
        // URL; that token then stays fixed for the life of the activity.
        initView();
        initRQs();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("意见反馈");
        etFeedBackContent = (EditText) findViewById(R.id.et_feebback_content);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);
    }

    private void initRQs() {
        rq_save = new JsonRequestProxy(URL.addFeedBack(mUserManager.getToken()));
        rq_save.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String json) {

            }

            @Override
            public void onResult(String json) {
                hideProgressDialog();
                // Only a non-null content object counts as success; otherwise the screen stays
                // open and keeps the entered text.
                JSONObject content = JsonUtil.getSuccess(getActivity(), json);
                if(content != null) {
                    ToastFactory.showToast(getActivity(), "感谢您对安禾健康成长的鞭策，我们会认真解决问题哒！");
                    finish();
                }
            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error, "网络异常，请重试");
            }

            @Override
            public void onResponseLocal(String local) {

            }
        });
    }

    private void rqSaveFeedBack() {
        showProgressDialog();
        // Cancelling any earlier request first means a repeated tap does not leave two saves in
        // flight on the same proxy.
        rq_save.cancel();
        JSONObject content = new JSONObject();
        try {
            content.put("doctorIdNo", mUserManager.getPersonId());
            content.put("feedbackContent", etFeedBackContent.getText().toString());
            content.put("currentStatus", 1);
            rq_save.post(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_commit:
                // Empty text and text longer than 100 characters are rejected with a toast; text
                // of exactly 100 characters is still sent.
                if(TextUtils.isEmpty(etFeedBackContent.getText().toString())) {
                    ToastFactory.showToast(getActivity(), "请填写意见反馈");
                } else if(etFeedBackContent.getText().toString().length() > 100) {
                    ToastFactory.showToast(getActivity(), "意见反馈内容必须小于100");
                } else
                    rqSaveFeedBack();
                break;
        }
    }
}
