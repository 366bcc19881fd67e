/*
 * Gson fills these classes by property name from the reply of AdService.getADConfig. Every field
 * defaults to null, so a page or key missing from the reply stays null.
 */
package com.elmemex.base.bean.ad

/**
 * 广告配置接口的返回：每个页面一份 StatusBean，advertisement 为各广告 SDK 的 key
 */
class AdsConfig(var data: Data? = null) {

    /**
     * Property names are the JSON keys and match the page keys AdController reads, such as
     * start_page and exit_page, so a rename has to stay in step with both.
     */
    class Data(
        var start_page: StatusBean? = null,
        var see_detail: StatusBean? = null,
        var clean_finished: StatusBean? = null,
        var home_page: StatusBean? = null,
        var commonly_used_page: StatusBean? = null,
        var commonly_used_page_second_level: StatusBean? = null,
        var software_management_page: StatusBean? = null,
        var video_management: StatusBean? = null,
        var exit_page: StatusBean? = null,
        var setting_page: StatusBean? = null,
        var game_page: StatusBean? = null,
        var advertisement: Advertisement? = null
    )

    /**
     * Names are the JSON keys; kTouTiaoAppKey is also the settings key that TT_AD.init reads.
     */
    class Advertisement(
        var kTouTiaoAppKey: String? = null,
        var kTouTiaoKaiPing: String? = null,
        var kTouTiaoBannerKey: String? = null,
        var kTouTiaoChaPingKey: String? = null,
        var kTouTiaoSeniorKey: String? = null,
        var kTouTiaoJiLiKey: String? = null,
        var kGDTMobSDKAppKey: String? = null,
        var kGDTMobSDKChaPingKey: String? = null,
        var kGDTMobSDKKaiPingKey: String? = null,
        var kGDTMobSDKBannerKey: String? = null,
        var kGDTMobSDKNativeKey: String? = null,
        var kGDTMobSDKJiLiKey: String? = null
    )
}
