/*
 * Predicate that accepts every File, so filtering with it keeps all.
 */
package com.elmemex.cleaning.ui.fragment

import java.io.File

object StartScanDeepFileFilter : (File) -> Boolean {
    override fun invoke(file: File): Boolean {
        return true
    }
}
