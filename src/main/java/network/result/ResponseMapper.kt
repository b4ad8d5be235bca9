/*
 * Turns the outcome of a Retrofit call into an ApiResponse or an exception. The private kind flag
 * picks the mode. errorMapper casts its input to Throwable and always throws
 * InterruptionException. responseMapper casts it to Response. Only a successful response with a
 * non-null body is wrapped and returned. Every other response is read as an error body and thrown
 * as ApplicationException. If that body is not valid JSON it becomes ServerException, and if
 * reading it fails it becomes InterruptionException.
 */
package network.result

import com.google.gson.JsonSyntaxException
import java.io.IOException
import json.GsonHelper
import pl.obsalix.poczta.auth.api.pojo.`in`.SErrorData
import pl.obsalix.poczta.auth.api.response.error.ApplicationException
import pl.obsalix.poczta.auth.api.response.error.InterruptionException
import pl.obsalix.poczta.auth.api.response.error.ServerException
import pl.obsalix.poczta.auth.api.response.success.ApiResponse
import retrofit2.Response
import timber.log.Timber

/**
 * Maps a failure ([errorMapper]) or a Retrofit response ([responseMapper]) to its [ApiResponse], or
 * throws the [ApiException][pl.obsalix.poczta.auth.api.response.error.ApiException] it stands for.
 */
class ResponseMapper private constructor(private val kind: Int) : (Any?) -> ApiResponse<*> {
    companion object {
        val errorMapper = ResponseMapper(0)
        val responseMapper = ResponseMapper(1)
    }

    /**
     * Any kind other than 0 is treated as a Response, and input of the wrong type fails its cast
     * with ClassCastException.
     */
    override fun invoke(input: Any?): ApiResponse<*> = when (kind) {
        0 -> map(input as Throwable)
        else -> map(input as Response<*>)
    }

    private fun map(input: Throwable): ApiResponse<*> = throw InterruptionException(input)

    private fun map(input: Response<*>): ApiResponse<*> {
        input.body()?.let {
            if (input.isSuccessful) {
                ApiResponse(it).also {
                    Timber.d("responseBody: %s", it)

                    return it
                }
            } else {
                Timber.w("not successful")

                val exception = try {
                    errorOf(input)
                } catch (e: JsonSyntaxException) {
                    ServerException(e)
                } catch (e: IOException) {
                    InterruptionException(e)
                }

                throw exception
            }
        }
        Timber.w("empty body")

        // This is reached whenever body() is null, including a successful response with no body,
        // so such responses are also reported from the error body.
        val exception = try {
            errorOf(input)
        } catch (e: JsonSyntaxException) {
            ServerException(e)
        } catch (e: IOException) {
            InterruptionException(e)
        }

        throw exception
    }

    /** The server's error body ({"message", "data"}) as an ApplicationException. */
    private fun errorOf(input: Response<*>) =
        ApplicationException(GsonHelper.gson.fromJson(input.errorBody()?.string(), SErrorData::class.java))
}
