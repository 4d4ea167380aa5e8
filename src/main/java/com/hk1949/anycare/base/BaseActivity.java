/*
 * Screens reach the title bar through fixed view ids, so those setters work only after a layout
 * with those ids is set. onCreate fetches the UserManager, so mUserManager is null until
 * super.onCreate has run. A single progress dialog is created on first use and then reused.
 * Permission checks keep at most one pending callback, which the result handler takes and clears
 * once the answer for request code 1949 arrives.
 */
package com.hk1949.anycare.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.anycare.R;
import com.hk1949.anycare.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.anycare.factory.DialogFactory;
import com.hk1949.anycare.factory.ToastFactory;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.anycare.utils.StringUtil;
import com.hk1949.anycare.widget.BaseLoadingProgressDialog;
import com.hk1949.anycare.widget.NormalDialog;
import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;

/**
 * Base of the app's screens: the title bar of layout_title_bar, the progress dialog, the user and
 * the guest-mode login prompt.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Marks the permission requests made here, so results that carry any other code are ignored.
     */
    private static final int REQ_PERMISSION = 1949;

    protected UserManager mUserManager;
    protected DataParser mDataParser = DataParserFactory.getDataParser();
    /**
     * Created when the activity object is built, so it posts to the looper of that thread.
     */
    protected Handler mHandler = new Handler();
    /**
     * Null until the first showProgressDialog call. After that the same dialog is reused.
     */
    private BaseLoadingProgressDialog mProgressDialog;
    /**
     * Holds only the latest caller. A second check made before the answer replaces the first
     * callback, and the first is never called.
     */
    private PermissionCallBack mPermissionCallBack;

    /**
     * Shared listener that closes the screen. Subclasses hand it to the title bar's left button.
     */
    protected View.OnClickListener finishActivity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * The EditText's hint is kept in its tag and shown only while the field has no focus.
     */
    protected View.OnFocusChangeListener mEditTextListener = new View.OnFocusChangeListener() {
        // The tag must hold the hint text. On focus the hint is cleared, and on blur it comes back
        // from the tag.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ((EditText) v).setHint(hasFocus ? null : (CharSequence) v.getTag());
        }
    };

    /**
     * onSuccess runs when every requested permission is granted, onFailed otherwise.
     */
    public interface PermissionCallBack {
        void onSuccess();

        void onFailed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so a subclass must call super before it uses mUserManager.
        mUserManager = UserManager.getInstance(this);
    }

    /**
     * Gives code written in the style of a fragment, or inside inner classes, a typed reference to
     * this screen.
     */
    public BaseActivity getActivity() {
        return this;
    }

    /**
     * The set layout must contain tx_top_title.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.tx_top_title)).setText(title);
    }

    public void setLeftImageButtonListener(View.OnClickListener listener) {
        findViewById(R.id.iv_top_left_layout).setOnClickListener(listener);
    }

    /**
     * The listener goes on the container lay_right_text, not on the text, so the whole area reacts
     * to taps. The container is made visible here.
     */
    public void setRightText(String text, View.OnClickListener listener) {
        ((TextView) findViewById(R.id.tv_right_text)).setText(text);
        View layout = findViewById(R.id.lay_right_text);
        layout.setVisibility(View.VISIBLE);
        layout.setOnClickListener(listener);
    }

    /**
     * The right image shows only after this call sets its picture and listener.
     */
    public void setRightImg(int drawableRes, View.OnClickListener listener) {
        ImageView iv = getRightImageView();
        iv.setImageResource(drawableRes);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(listener);
    }

    public ImageView getRightImageView() {
        return findViewById(R.id.iv_top_right);
    }

    public ListView findListView(int id) {
        return findViewById(id);
    }

    public void showProgressDialog() {
        showProgressDialog("加载中...");
    }

    /**
     * The hint is updated on every call, even while the dialog is already showing.
     */
    public void showProgressDialog(String hint) {
        // Created on the first call and then reused, so later calls only change its hint.
        if (mProgressDialog == null) {
            mProgressDialog = new BaseLoadingProgressDialog(this, R.style.loading_progressdialog);
        }
        mProgressDialog.setProgressDialogJint(hint);
        // A finishing screen shows no dialog. A dialog that is already showing is not shown a
        // second time.
        if (!isFinishing() && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog() {
        // The null check covers a call made before any dialog was ever shown.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        ToastFactory.showToast(this, msg);
    }

    public boolean isNull(String s) {
        return StringUtil.isNull(s);
    }

    /**
     * In guest mode shows a login prompt and returns true: the caller must stop. Otherwise false.
     */
    public boolean refuseGuide() {
        // A logged-in user gets false, and no dialog appears.
        if (!AppConfig.isGuideMode()) {
            return false;
        }
        // The prompt's second choice is the login button.
        final NormalDialog dialog = DialogFactory.showNormalDialog(this, "登录后可使用完整功能！");
        dialog.setChoiceTwoListener("立即登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This screen is not finished, so it stays under the login screen.
                startActivity(new Intent(BaseActivity.this, VerifyCodeLoginActivity.class));
            }
        });
        // Returns right after the prompt appears, before the user chooses anything.
        return true;
    }

    /**
     * Calls back onSuccess at once when every permission is granted, else asks for them and calls
     * back with the user's answer.
     */
    public void checkPermissionForAndroidM(String[] permissions, PermissionCallBack callBack) {
        // At the first permission not yet granted, the whole array is requested, including any
        // already granted. For example, with [CAMERA, STORAGE] and only CAMERA granted, both are
        // asked for.
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                // Stored before the request, so the result handler finds it.
                mPermissionCallBack = callBack;
                ActivityCompat.requestPermissions(this, permissions, REQ_PERMISSION);
                return;
            }
        }
        // Reached when all are granted, or when the array is empty. onSuccess then runs at once,
        // before this method returns.
        callBack.onSuccess();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or any result with no callback waiting, are passed
        // over.
        if (requestCode != REQ_PERMISSION || mPermissionCallBack == null) {
            return;
        }
        // Cleared before the call, so a callback that starts a new check keeps its own stored
        // callback.
        PermissionCallBack callBack = mPermissionCallBack;
        mPermissionCallBack = null;
        // An empty result array counts as denied. Any single denial makes the whole answer denied,
        // so [GRANTED, DENIED] gives onFailed.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callBack.onSuccess();
        } else {
            callBack.onFailed();
        }
    }
}
