/*
 * Builds the Retrofit client for the ad configuration service, with Gson parsing and RxJava 2
 * Observables.
 */
package com.elmemex.base.retrofitnet

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object HttpUtils {
    /**
     * 广告配置服务的地址，由系统属性 elmemex.ad.baseUrl 设定，默认本机
     */
    private const val AD_BASE_URL_KEY = "elmemex.ad.baseUrl"
    private const val AD_BASE_URL = "http://127.0.0.1:8089/"

    /**
     * A new Retrofit is built on each call. The base URL comes from the system property, falls
     * back to the local default, and must end with a slash.
     */
    fun <T> setServiceForADConfig(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(System.getProperty(AD_BASE_URL_KEY, AD_BASE_URL))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(service)
}
