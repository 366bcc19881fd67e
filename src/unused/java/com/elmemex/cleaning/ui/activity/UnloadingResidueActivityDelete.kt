/*
 * Deletes the files queued in UnloadingResidueActivity's delete stack on the calling thread. It
 * then removes them from the adapter on the main thread, clears the queue and closes the dialog.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.base.widget.loaddialog.LoadingDialog

import java.io.File

internal fun UnloadingResidueActivity.deleteResidue(loadingDelete: LoadingDialog) {
    deleteStack.forEach {
        val file = File(it.absolutePath)
        file.delete()
    }
    runOnUiThread {
        adapter?.removeAllItem(deleteStack.toList())
        deleteStack.clear()
        loadingDelete.dismiss()
        upText()
    }
}
