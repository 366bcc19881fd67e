/*
 * Runnable that opens CompleteActivity and passes the fragment's garbageSize under "size_key".
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import com.elmemex.cleaning.ui.activity.CompleteActivity

class ScanCompleteRunnable(private val fragment: CleanFragment) : Runnable {
    override fun run() {
        val intent = Intent(fragment.context, CompleteActivity::class.java)
        // garbageSize is read when run executes, not when the runnable is built.
        intent.putExtra("size_key", fragment.garbageSize)
        fragment.startActivity(intent)
    }
}
