package com.elmemex.base.baseclass

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elmemex.base.widget.loaddialog.LoadingDialog
import com.elmemex.cleaning.R

/**
 * A BaseActivity with a title bar (back button and title) above the screen's layout, a loading
 * dialog, and initListener() after initView() and initData().
 */
abstract class BaseActivity2 : BaseActivity() {

    val loadingDialog: LoadingDialog by lazy { LoadingDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initListener()
    }

    /**
     * The screen's layout goes under the title bar. The bar takes the status bar color (the
     * primary color when that is transparent), and dark text when the status bar font is dark.
     */
    override fun setContentView(layoutResID: Int) {
        val root = LayoutInflater.from(this).inflate(R.layout.base_title_bar, null)
        LayoutInflater.from(this).inflate(layoutResID, root.findViewById<FrameLayout>(R.id.baseContent), true)
        super.setContentView(root)
        if (getStatusBarColor() != R.color.transparent) {
            root.findViewById<View>(R.id.baseTitleBar)
                .setBackgroundColor(ContextCompat.getColor(this, getStatusBarColor()))
        }
        if (isStatusBarDarkFont()) {
            findViewById<TextView>(R.id.baseTitle).setTextColor(Color.BLACK)
        }
        findViewById<ImageView>(R.id.baseBack).setOnClickListener { onBackPressed() }
    }

    fun setContentText(resId: Int) {
        findViewById<TextView>(R.id.baseTitle).setText(resId)
    }

    open fun initListener() {}

    fun dismissLoadingDialog() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }
}
