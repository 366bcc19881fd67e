/*
 * Retrofit interface for the ad configuration request. The three values go as query parameters,
 * and the reply is parsed into AdsConfig and delivered as an RxJava Observable.
 */
package com.elmemex.base.api

import com.elmemex.base.bean.ad.AdsConfig
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface AdService {
    /**
     * 获取本应用（包名、渠道、版本）的广告配置
     */
    @GET("ad/config")
    fun getADConfig(
        @Query("packageName") packageName: String,
        @Query("channel") channel: String,
        @Query("versionName") versionName: String?
    ): Observable<AdsConfig>
}
