/*
 * Identity mapping: returns the same File it receives, unchanged.
 */
package com.elmemex.cleaning.ui.fragment

import java.io.File

object StartScanDeepFileMapper : (File) -> File {
    override fun invoke(file: File): File {
        return file
    }
}
