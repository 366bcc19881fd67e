package com.elmemex.base.widget.loaddialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import com.elmemex.cleaning.R

/**
 * A progress dialog with one line of text, "加载中…" until setTitleText changes it.
 */
class LoadingDialog(context: Context) : Dialog(context) {
    private val titleText: TextView

    init {
        setContentView(R.layout.base_loading_dialog)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        titleText = findViewById(R.id.loadingTitle)
    }

    fun setTitleText(resId: Int) {
        titleText.setText(resId)
    }
}
