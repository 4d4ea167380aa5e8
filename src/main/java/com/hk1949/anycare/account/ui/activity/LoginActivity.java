package com.hk1949.anycare.account.ui.activity;

import com.hk1949.anycare.base.BaseActivity;

/**
 * Base of the login screen. The subclass calls the hooks itself once its layout is set.
 */
public abstract class LoginActivity extends BaseActivity {

    protected abstract void initView();

    protected abstract void initValue();

    protected abstract void initEvent();

    protected abstract void initRequest();
}
