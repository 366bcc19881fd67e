package com.elmemex.base.bean.ad

object AD {
    /**
     * 广告来源，名字与配置里 ad_origin 的写法一致
     */
    enum class AdOrigin {
        toutiao, gdt, baidu
    }
}
