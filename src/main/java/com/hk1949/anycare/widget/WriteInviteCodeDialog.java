/*
 * Reads the code from the text field, rejects an empty one with a toast, and posts it, with the
 * user's token placed in the request URL. The dialog stays open until the server reply passes
 * JsonUtil.getSuccess, so a failed submit can be tried again. The cancel button only closes the
 * dialog.
 */
package com.hk1949.anycare.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.hk1949.anycare.R;
import com.hk1949.anycare.factory.ToastFactory;
import com.hk1949.anycare.url.URL;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.anycare.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Input for the inviter's code, which the server records for the logged-in user.
 */
public class WriteInviteCodeDialog extends Dialog {
    private final EditText etCode;

    public WriteInviteCodeDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_write_invite_code);
        etCode = findViewById(R.id.et_invite_code);
        findViewById(R.id.btn_invite_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_invite_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimmed, so a code made only of spaces counts as empty and is never sent.
        String code = etCode.getText().toString().trim();
        if (code.isEmpty()) {
            ToastFactory.showToast(getContext(), "请输入邀请码");
            return;
        }
        // The token from UserManager goes into the URL, and the code goes into the POST body.
        JsonRequestProxy rq = new JsonRequestProxy(URL.writeInviteCode(UserManager.getInstance(getContext()).getToken()));
        rq.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String json) {
                // Closes only when getSuccess returns non-null; otherwise the dialog stays open
                // and this method shows nothing itself.
                if (JsonUtil.getSuccess(getContext(), json) != null) {
                    ToastFactory.showToast(getContext(), "邀请码提交成功");
                    dismiss();
                }
            }

            @Override
            public void onResponseError(String errMsg) {
                // Shows errMsg and leaves the dialog open for another try.
                ToastFactory.showToast(getContext(), errMsg);
            }

            // Only onResult and onResponseError act; this callback and onResponseLocal are left
            // empty.
            @Override
            public void onResponseSuccess(String json) {
            }

            @Override
            public void onResponseLocal(String json) {
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("inviteCode", code);
        rq.post(params);
    }
}
