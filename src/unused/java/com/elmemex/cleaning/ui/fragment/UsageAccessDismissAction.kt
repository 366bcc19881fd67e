/*
 * A dialog action that opens the usage access settings for the fragment, then shows GuideActivity
 * on top of them, and dismisses the dialog.
 */
package com.elmemex.cleaning.ui.fragment

import android.app.Dialog
import android.content.Intent

import com.elmemex.cleaning.ui.activity.GuideActivity

internal class UsageAccessDismissAction(private val fragment: UseSpaceSortAppFragment) :
    (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        //跳转到授权页面
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // This runs only on Lollipop and later; older versions just get the dialog dismissed.
            fragment.startActivityForResult(
                Intent("android.settings.USAGE_ACCESS_SETTINGS"),
                111
            )
            fragment.startActivity(Intent(fragment.context, GuideActivity::class.java))
        }
        // The dialog is dismissed in every case, whatever the version.
        dialog.dismiss()
    }
}
