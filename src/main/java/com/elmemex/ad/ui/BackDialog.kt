/*
 * Exit confirmation dialog. onCreate loads the "exit_page" ad into the backAd frame; cancel only
 * closes the dialog, and confirm closes it and finishes the activity that opened it.
 */
package com.elmemex.ad.ui

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.elmemex.ad.R
import com.elmemex.ad.manager.AdController

/**
 * 退出确认框，带 "exit_page" 广告位；确定后关闭页面
 */
class BackDialog(private val activity: Activity) : Dialog(activity) {
    private var adController: AdController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_back)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        adController = AdController.Builder(activity, "exit_page")
            .setContainer(findViewById<FrameLayout>(R.id.backAd))
            .create()
        adController?.show()
        findViewById<TextView>(R.id.backCancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.backConfirm).setOnClickListener {
            dismiss()
            activity.finish()
        }
        // Every dismissal, by either button or otherwise, stops the controller, so a late ad
        // result is not added to the closed dialog.
        setOnDismissListener { adController?.destroy() }
    }
}
