/*
 * One shared SPUtil reads and writes the preferences file named by NAME.
 */
package com.elmemex.base.util

import android.content.Context
import android.content.SharedPreferences
import com.elmemex.base.BaseConstant

/**
 * Key-value settings in the app's SharedPreferences. The put methods return this for chaining.
 */
class SPUtil private constructor() {
    companion object {
        private const val NAME = "sp_cleaning"
        private val instance = SPUtil()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Fetched on each use, so BaseConstant.application must already be set by
     * BaseApplication.onCreate before the first call.
     */
    private val sp: SharedPreferences
        get() = BaseConstant.application.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun putString(key: String, value: String?): SPUtil {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after this sees the new value.
        sp.edit().putString(key, value).apply()
        return this
    }

    fun getString(key: String, defValue: String? = null): String? = sp.getString(key, defValue)

    fun putBoolean(key: String, value: Boolean): SPUtil {
        sp.edit().putBoolean(key, value).apply()
        return this
    }

    fun getBoolean(key: String, defValue: Boolean = false) = sp.getBoolean(key, defValue)
}
