/*
 * Fetches TCF consent data for the segment value of ConsentScheduler.rodoClient and builds a fresh
 * OkHttp and Retrofit client on every call. ConsentScheduler runs it after its timer fires and
 * ignores the Long tick.
 */
package consent

import io.reactivex.Single
import okhttp3.OkHttpClient
import pl.obsalix.rodo.tcf.TcfConsentData
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

internal class ConsentSegmentFunction : Function1<Long, Single<TcfConsentData>> {

    companion object {
        val instance = ConsentSegmentFunction()
    }

    override fun invoke(it: Long): Single<TcfConsentData> {
        val okBuilder = OkHttpClient.Builder()
        // The base URL comes from the consent.portal.url system property, or the built-in default
        // when that property is unset.
        val retrofitBuilder = Retrofit.Builder().baseUrl(System.getProperty("consent.portal.url", "https://consent-portal.example"))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okBuilder.build())
        val retrofit = retrofitBuilder.build()
        val consentApi = retrofit.create(ConsentApi::class.java)
        // rodoClient is lateinit, so reading it before it is assigned throws
        // UninitializedPropertyAccessException.
        val segmentValue = ConsentScheduler.rodoClient.segmentValue
        return consentApi.getConsentData(segmentValue)
    }
}
