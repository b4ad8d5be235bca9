/*
 * Retrofit declaration of the dynamic-message request, which delivers exactly one result or an
 * error.
 */
package consent.sync

import io.reactivex.Single
import pl.obsalix.rodo.dynamic.DynamicMessageData
import retrofit2.http.GET
import retrofit2.http.Query

/** The consent server's dynamic message: the current privacy notice board for an app. */
interface RodoApi {
    /**
     * All five values become query parameters, as in
     * dynamic-message?segment=a&version=b&package=c&platform=d&lang=e. Because they are non-null
     * Strings, none is ever left out.
     */
    @GET("dynamic-message")
    fun getDynamicMessage(
        @Query("segment") segment: String,
        @Query("version") version: String,
        @Query("package") packageName: String,
        @Query("platform") platform: String,
        @Query("lang") language: String
    ): Single<DynamicMessageData>
}
