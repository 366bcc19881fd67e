/*
 * Maps each File to itself, so mapping leaves sequences unchanged.
 */
package com.elmemex.cleaning.ui.fragment

import java.io.File

object StartScanFileMapper : (File) -> File {
    override fun invoke(file: File): File {
        return file
    }
}
