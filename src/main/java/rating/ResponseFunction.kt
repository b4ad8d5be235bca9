/*
 * Unwraps a Retrofit Response for RxJava map steps.
 */
package rating

import io.reactivex.functions.Function
import retrofit2.HttpException
import retrofit2.Response

/** A successful Retrofit response gives its body; any other fails with an HttpException. */
class ResponseFunction<T> : Function<Response<T>, T> {

    override fun apply(response: Response<T>): T {
        if (!response.isSuccessful) {
            throw HttpException(response)
        }
        // For example, a 204 response counts as successful but has no body, so it also throws
        // HttpException.
        return response.body() ?: throw HttpException(response)
    }
}
