/*
 * Activity base that owns a presenter for the activity's lifetime.
 */
package com.elmemex.base.baseclass;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * A BaseActivity with a presenter: created and attached before initView(), detached on destroy.
 */
public abstract class BaseMvpActivity<V, P extends BasePresenter> extends BaseActivity {
    protected P mPresenter;

    public abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, because BaseActivity.onCreate calls initView and initData,
        // which may already use mPresenter.
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attachView((V) this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Detached before super, so the presenter's weak reference to this activity is cleared
        // while the activity is being destroyed.
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }
}
