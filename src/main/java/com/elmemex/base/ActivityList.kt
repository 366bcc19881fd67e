package com.elmemex.base

import com.elmemex.cleaning.ui.activity.HomeActivity2

/**
 * Screens the base and ad packages open without knowing the app's classes.
 */
enum class ActivityList(val cls: Class<*>?) {
    HomeActivity(HomeActivity2::class.java)
}
