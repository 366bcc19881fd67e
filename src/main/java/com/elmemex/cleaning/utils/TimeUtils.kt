/*
 * Formats modification times as today, yesterday or a date, and names the calendar months by
 * index.
 */
package com.elmemex.cleaning.utils

import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 修改时间的提示：今天、昨天，或者日期
 */
fun getTimeTip(lastModified: Long): String {
    val day = Calendar.getInstance().apply {
        timeInMillis = lastModified
    }
    val today = Calendar.getInstance()
    // Calendar.add rolls the year back correctly, so on January 1 yesterday is December 31.
    val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
    // Matching year and day of year means the same calendar day in the default time zone.
    fun Calendar.sameDay(other: Calendar) =
        get(Calendar.YEAR) == other.get(Calendar.YEAR) && get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)
    return when {
        day.sameDay(today) -> BaseConstant.application.getString(R.string.today)
        day.sameDay(yesterday) -> BaseConstant.application.getString(R.string.yesterday)
        else -> SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(lastModified))
    }
}

/**
 * 月份名称和它的序号（从 0 开始）。找不到的序号用 Undecimber。
 */
enum class MonthIndexMap(val month: Int) {
    January(0), February(1), March(2), April(3), May(4), June(5), July(6),
    /**
     * Undecimber is 12, matching Calendar's thirteenth month constant.
     */
    August(7), September(8), October(9), November(10), December(11), Undecimber(12)
}
