/*
 * Maps the default locale to simplified Chinese, traditional Chinese or English.
 */
package com.elmemex.cleaning.utils

import java.util.Locale

enum class Language {
    zh_CN, zh_TW, en
}

/**
 * 系统语言：简体中文、繁体中文，其余算英文
 */
fun getLanguage(): Language {
    val locale = Locale.getDefault()
    return when {
        locale.language != "zh" -> Language.en
        // Taiwan, Hong Kong, or the Hant script means traditional.
        locale.country == "TW" || locale.country == "HK" || locale.script == "Hant" -> Language.zh_TW
        else -> Language.zh_CN
    }
}
