/*
 * Template for activities: subclasses give the layout id and may override the status bar color,
 * the dark font flag and the two init hooks.
 */
package com.elmemex.base.baseclass

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.cleaning.R
import com.gyf.immersionbar.ImmersionBar

/**
 * Sets the layout from getLayoutId(), colors the status bar, then runs initView() and initData().
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // fitsSystemWindows(true) keeps the content below the status bar. The color is a resource
        // id, not a color value.
        ImmersionBar.with(this)
            .statusBarColor(getStatusBarColor())
            .statusBarDarkFont(isStatusBarDarkFont())
            .fitsSystemWindows(true)
            .init()
        // The layout is set by now, so initView can find its views; initData runs after it.
        initView()
        initData()
    }

    abstract fun getLayoutId(): Int

    /** 状态栏颜色，颜色资源 id */
    open fun getStatusBarColor(): Int = R.color.colorPrimary

    open fun isStatusBarDarkFont(): Boolean = false

    open fun initView() {}

    open fun initData() {}
}
