package network.result

import android.support.v4.media.session.a_2
import com.google.gson.JsonSyntaxException
import java.io.IOException
import logging.Logger
import network.outcome.Outcome
import pl.obsalix.poczta.auth.api.response.error.InterruptionException
import pl.obsalix.poczta.auth.api.response.error.ServerException
import pl.obsalix.poczta.auth.api.response.success.ApiResponse
import retrofit2.Response
import webclient.ErrorResult

/**
 * Maps a failure ([errorMapper]) or a Retrofit response ([responseMapper]) to an [Outcome].
 */
class ResponseMapper private constructor(private val kind: Int) : (Any?) -> Outcome {
    companion object {
        val errorMapper = ResponseMapper(0)
        val responseMapper = ResponseMapper(1)
    }

    /**
     * The kind picks the cast: 0 expects a Throwable and any other kind a Response; an input of
     * the wrong type throws ClassCastException.
     */
    override fun invoke(input: Any?): Outcome = when (kind) {
        0 -> map(input as Throwable)
        else -> map(input as Response<*>)
    }

    private fun map(input: Throwable) = Outcome(0, ErrorResult(3, InterruptionException(input)))

    private fun map(input: Response<*>): Outcome {
        // Only a non-null body can give a success; a successful response with no body still falls
        // through to the error path below.
        input.body()?.let {
            if (input.isSuccessful) {
                ApiResponse(it).also {
                    Logger.instance.debug("responseBody: %s", it)

                    return Outcome(2, it)
                }
            } else {
                Logger.instance.warn("not successful")

                val exception = try {
                    a_2.o(input)
                } catch (e: JsonSyntaxException) {
                    ServerException(e)
                } catch (e: IOException) {
                    InterruptionException(e)
                }

                return Outcome(0, ErrorResult(3, exception))
            }
        }
        Logger.instance.warn("empty body")

        // JSON parse failures become ServerException and I/O failures InterruptionException; any
        // other exception reaches the caller.
        val exception = try {
            a_2.o(input)
        } catch (e: JsonSyntaxException) {
            ServerException(e)
        } catch (e: IOException) {
            InterruptionException(e)
        }

        return Outcome(0, ErrorResult(3, exception))
    }
}
