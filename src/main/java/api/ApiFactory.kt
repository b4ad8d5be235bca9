/*
 * Creates service proxies from one Retrofit instance built on first use, so every service from a
 * factory shares its base URL, client, converters and RxJava2 adapter.
 */
package api

import config.AppConfig
import json.GsonHelper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/** Builds the Retrofit services of the mail and auth server at the config's base URL. */
class ApiFactory(val config: AppConfig) {

    private val retrofit: Retrofit by lazy {
        // Converters are consulted in the order added, so the scalars converter handles String and
        // primitive bodies before Gson is tried.
        Retrofit.Builder()
            .baseUrl(config.baseUrl)
            .client(OkHttpClient())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GsonHelper.gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    fun <T> create(service: Class<T>): T = retrofit.create(service)
}
