package com.elmemex.base.util

import com.google.gson.Gson

object GsonUtils {
    private val gson = Gson()

    /**
     * Returns null for null, empty or malformed json.
     */
    @JvmStatic
    fun <T> parseObject(json: String?, cls: Class<T>): T? {
        return try {
            gson.fromJson(json, cls)
        } catch (e: Exception) {
            null
        }
    }
}
