/*
 * Runs block once the app can write to external storage, asking through AndPermission when needed.
 */
package com.elmemex.cleaning

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.yanzhenjie.permission.AndPermission

/**
 * 有存储权限时直接执行 block，否则先申请，授权后再执行。拒绝则什么都不做。
 */
fun Activity.externalStoragePermission(block: () -> Unit) {
    // Already granted: block runs right away, and no request is made.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED
    ) {
        block()
        return
    }
    AndPermission.with(this)
        .runtime()
        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .onGranted { block() }
        .start()
}
