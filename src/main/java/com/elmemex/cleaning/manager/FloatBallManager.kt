/*
 * Persists the float-ball switch through SPUtil and keeps the from-float-ball flag in memory on
 * the companion object.
 */
package com.elmemex.cleaning.manager

import com.elmemex.base.util.SPUtil

/**
 * 桌面悬浮球：开关保存在 SPUtil；记录是否从悬浮球进入首页
 */
class FloatBallManager private constructor() {

    fun setFloatBallSwitch(open: Boolean) {
        SPUtil.getInstance().putBoolean(SWITCH_KEY, open)
    }

    fun getFloatBallSwitch() = SPUtil.getInstance().getBoolean(SWITCH_KEY)

    companion object {
        private const val SWITCH_KEY = "float_ball_switch"
        private val instance = FloatBallManager()
        // This flag is not persisted; it starts as false again whenever the process restarts.
        private var fromFloatBall = false

        fun getInstance() = instance

        /** 点击悬浮球进入首页后为 true */
        fun getFromFloatBall() = fromFloatBall

        fun setFromFloatBall(from: Boolean) {
            fromFloatBall = from
        }
    }
}
