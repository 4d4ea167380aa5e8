/*
 * Edits the name of the current user, who may be the main account holder or a family member.
 * onCreate pre-fills the field with the stored name and builds the request, picking the endpoint
 * from isCurrentUserMain and appending the token. On confirm the name is length-checked and posted
 * with either the person id or the family id. A successful response writes the name into the
 * current Person, saves it only for the main user, and returns the new name to the caller with
 * RESULT_OK.
 */
package com.hk1949.anycare.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.bean.Person;
import com.hk1949.anycare.factory.ToastFactory;
import com.hk1949.anycare.url.URL;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.anycare.utils.JsonUtil;
import com.hk1949.anycare.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;

//个人或家庭成员姓名编辑页面
public class UpdatePerInfoActivity extends BaseActivity implements View.OnClickListener {
    private Button btnConfirm;  //保存
    private JsonRequestProxy rq_update;
    private UserManager mUserManager;
    private EditText etName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_per_info);
        mUserManager = UserManager.getInstance(getActivity());
        initView();
        initRQs();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("修改姓名");

        etName = (EditText) findViewById(R.id.et_name);     //姓名
        etName.setTag(etName.getHint());
        etName.setOnFocusChangeListener(mEditTextListener);

        Logger.e("dev", "--mUserManager.getPersonName()--" + mUserManager.getPersonName());
        if (!isNull(mUserManager.getPersonName())) {
            etName.setText(mUserManager.getPersonName());
        } else {
            etName.setText("");
        }

        etName.setSelection(etName.getText().toString().length());  //设置光标到最后
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

    }

    private void initRQs() {

        String url;
        // The same isCurrentUserMain test in rqUpdate picks which id field is posted, so the
        // endpoint and the id always match the same kind of user.
        if (mUserManager.isCurrentUserMain()) {
            url = URL.updatePersonInfo();
        } else {
            url = URL.updateFamilyMemberInfo();
        }

        // The token is appended straight onto the end of the URL string chosen above.
        rq_update = new JsonRequestProxy(url + mUserManager.getToken());
        rq_update.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String resultJson) {
                updateResponse(resultJson);
            }


            private void updateResponse(String resultJson) {
                hideProgressDialog();

                // A null result means the update did not succeed; the dialog is then just hidden
                // and the screen stays open.
                Object object = JsonUtil.getSuccess(getActivity(), resultJson);
                if (object != null) {
                    ToastFactory.showToast(getActivity(), "更新成功");
                    //保存到本地
                    Person person = mUserManager.getCurrentUser();
                    // The name is read from the field again when the response arrives, not taken
                    // from the value that was posted.
                    person.setPersonName(etName.getText().toString());
                    // For a family member the new name is set only on the in-memory Person from
                    // getCurrentUser; only the main user is written back through saveMainUser.
                    if (mUserManager.isCurrentUserMain()) {
                        mUserManager.saveMainUser(person);
                    }
                    // The caller gets the new name as the "name" extra, which it can read only if
                    // it started this screen for a result.
                    Intent intent = new Intent();
                    intent.putExtra("name", etName.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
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
        showProgressDialog("请稍后...");
        // Drops any request still pending from an earlier tap before posting again.
        rq_update.cancel();
        HashMap<String, String> map = new HashMap<>();
        map.put("personName", etName.getText().toString());
        if (mUserManager.isCurrentUserMain()) {
            // Ids are turned into strings by concatenation with "" because the form map holds only
            // strings.
            map.put("personIdNo", mUserManager.getPersonId() + "");
        } else {
            map.put("familyIdNo", mUserManager.getCurrentUser().getFamilyIdNo() + "");
        }
        rq_update.post(map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Validation stops before any request is sent: an empty name is rejected here and
                // one over 50 characters below, so 50 characters pass while 51 are refused.
                if (etName.getText().toString().length() <= 0) {
                    ToastFactory.showToast(getActivity(), "姓名不能为空");
                    return;
                }
                if (etName.getText().toString().length() > 50) {
                    ToastFactory.showToast(getActivity(), "姓名不能超过50位");
                    return;
                }
                rqUpdate();
                break;
            default:
                break;
        }

    }
}
