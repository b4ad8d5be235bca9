/*
 * Builds one dynamic message request per call: RodoScheduler.scheduleRefresh maps each interval
 * tick through the shared instance, ignoring the tick value, and DynamicHandler receives the
 * Single's result or error.
 */
package consent.sync

import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.OkHttpClient
import pl.obsalix.rodo.RodoManager
import pl.obsalix.rodo.dynamic.DynamicMessageData
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class SyncRequestFactory : (Long) -> Single<DynamicMessageData> {
    override fun invoke(it: Long): Single<DynamicMessageData> {
        val builder = OkHttpClient.Builder()
        // A fresh client and Retrofit are built on every call; the base URL comes from the
        // consent.url system property, else a default.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("consent.url", "https://consent.example"))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(builder.build())
            .build()

        val api = retrofit.create(RodoApi::class.java)
        // Read per call, so a language change applies from the next tick.
        val language = RodoManager.getLanguage()
        // Subscribes on the io scheduler and delivers on the Android main thread.
        return api.getDynamicMessage(
            RodoScheduler.rodoClient.segmentValue,
            "3.0.2",
            RodoScheduler.parentAppPackageName,
            "android",
            language
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    companion object {
        val instance = SyncRequestFactory()
    }
}
