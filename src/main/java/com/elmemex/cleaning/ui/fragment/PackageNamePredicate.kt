/*
 * Accepts an ApplicationGarbage whose packageName is in packageNames; a null name passes only when
 * the list contains null.
 */
package com.elmemex.cleaning.ui.fragment

import com.elmemex.cleaning.file.ApplicationGarbage
import java.util.function.Predicate

class PackageNamePredicate<T>(private val packageNames: MutableList<String?>
) : Predicate<ApplicationGarbage> {
    override fun test(garbage: ApplicationGarbage): Boolean {
        return packageNames.contains(garbage.packageName)
    }
}
