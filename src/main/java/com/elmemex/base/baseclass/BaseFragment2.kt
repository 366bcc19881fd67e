/*
 * Adds an initListener() hook to BaseFragment and calls it after initView() in onViewCreated.
 */
package com.elmemex.base.baseclass

import android.os.Bundle
import android.view.View

/**
 * A BaseFragment that runs initListener() after initView().
 */
abstract class BaseFragment2 : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
    }

    open fun initListener() {}
}
