package com.elmemex.base.baseclass;

import java.lang.ref.WeakReference;

/**
 * Holds its view weakly, so a presenter that outlives its screen does not keep it in memory.
 */
public class BasePresenter<V> {
    protected WeakReference<V> mMvpView;

    public void attachView(V view) {
        mMvpView = new WeakReference<>(view);
    }

    public void detachView() {
        if (mMvpView != null) {
            mMvpView.clear();
            mMvpView = null;
        }
    }
}
