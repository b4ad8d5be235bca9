/*
 * Shares one OkHttpClient, built on the first call; lazy's default synchronized mode builds it
 * only once, even under concurrent first calls.
 */
package app.network

import okhttp3.OkHttpClient

/** The OkHttp client for the app's own requests outside Retrofit (attachment upload). */
object HttpClients {
    private val client: OkHttpClient by lazy { OkHttpClient() }

    @JvmStatic
    fun httpClient(): OkHttpClient = client
}
