/*
 * Accepts any File unconditionally; the invoke result is always true.
 */
package com.elmemex.cleaning.ui.fragment

import java.io.File

object StartScanFileFilter : (File) -> Boolean {
    override fun invoke(file: File): Boolean {
        return true
    }
}
