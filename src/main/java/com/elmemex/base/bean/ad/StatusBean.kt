package com.elmemex.base.bean.ad

/**
 * 一个页面的广告配置：ad_origin 为 "_" 分隔的来源（如 "toutiao_gdt"），
 * ad_percent 为对应的权重（如 "50_50"）
 */
class StatusBean(var ad_origin: String = "", var ad_percent: String = "")
