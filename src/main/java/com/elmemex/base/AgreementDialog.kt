/*
 * Asks for consent in a dialog that can't be cancelled. It shares the flag that AgreementActivity
 * stores under AgreementActivity.key.
 */
package com.elmemex.base

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.elmemex.base.util.SPUtil
import com.elmemex.cleaning.R

object AgreementDialog {
    /**
     * 同意过协议时直接执行 block；否则询问，同意后记住并执行 block，不同意就关闭页面
     */
    fun showDialog(activity: Activity, block: () -> Unit) {
        if (SPUtil.getInstance().getBoolean(AgreementActivity.key)) {
            block()
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.agreementTitle)
            .setMessage(R.string.agreementTip)
            .setCancelable(false)
            .setPositiveButton(R.string.agree) { _, _ ->
                SPUtil.getInstance().putBoolean(AgreementActivity.key, true)
                // block runs only after consent is stored; a refusal finishes the activity, and
                // block never runs.
                block()
            }
            .setNegativeButton(R.string.disagree) { _, _ -> activity.finish() }
            .show()
    }
}
