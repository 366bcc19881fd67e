/*
 * Re-evaluated on each read, so it follows the current default locale.
 */
package com.elmemex.cleaning.utils

val language: Language
    get() = getLanguage()
