/*
 * A subclass's initViews must call setRootView. The view onCreateView returns is whatever rootView
 * holds at that point, and null if nothing was inflated. onCreateView keeps the inflater and
 * container only so that setRootView can inflate with them. findViewById searches rootView, so it
 * works only after that inflation. Progress-dialog and permission calls are passed to the host,
 * which must be a BaseActivity.
 */
package com.hk1949.anycare.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hk1949.anycare.user.UserManager;
import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;

/**
 * Base of the app's pages: onCreateView runs initViews, which builds rootView through setRootView.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Replaced each time onCreateView runs initViews again.
     */
    protected View rootView;
    protected UserManager mUserManager;
    protected DataParser mDataParser = DataParserFactory.getDataParser();
    private LayoutInflater mInflater;
    private ViewGroup mContainer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set on attach, so it is ready before onCreateView runs.
        mUserManager = UserManager.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for setRootView, which takes only a layout id.
        mInflater = inflater;
        mContainer = container;
        initViews();
        return rootView;
    }

    public abstract void initViews();

    public abstract void initRQs();

    public void setRootView(int layoutRes) {
        // attachToRoot is false: the container supplies only the layout params, and the fragment
        // framework adds the returned view itself.
        rootView = mInflater.inflate(layoutRes, mContainer, false);
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public BaseActivity getBaseActivity() {
        // The cast fails when the host is not a BaseActivity.
        return (BaseActivity) getActivity();
    }

    public void showProgressDialog(String hint) {
        getBaseActivity().showProgressDialog(hint);
    }

    public void hideProgressDialog() {
        // getActivity is null once the fragment is detached, so a late hide does nothing.
        if (getActivity() != null) {
            getBaseActivity().hideProgressDialog();
        }
    }

    public void checkPermissionForAndroidM(String[] permissions, BaseActivity.PermissionCallBack callBack) {
        getBaseActivity().checkPermissionForAndroidM(permissions, callBack);
    }
}
