/*
 * Retrofit declaration of the consent-data request. The Retrofit instance that creates it supplies
 * the base URL and the converter.
 */
package consent

import io.reactivex.Single
import pl.obsalix.rodo.tcf.TcfConsentData
import retrofit2.http.GET
import retrofit2.http.Query

/** The consent portal's IAB TCF data for a segment: the IABTCF_* values with and without ads-partners consent. */
interface ConsentApi {
    @GET("consent-data")
    fun getConsentData(@Query("segment") segment: String): Single<TcfConsentData>
}
