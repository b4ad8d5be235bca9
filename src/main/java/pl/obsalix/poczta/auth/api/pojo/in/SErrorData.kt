/*
 * Error payload from the auth API that Gson reads and that implements ErrorResponse. Both fields
 * may be null, and equality and hashing handle null explicitly.
 */
package pl.obsalix.poczta.auth.api.pojo.`in`

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import pl.obsalix.poczta.auth.api.response.ErrorResponse

internal class SErrorData : ErrorResponse {

    @SerializedName("message")
    private var rawMessage: String? = null

    @SerializedName("data")
    private var rawData: JsonObject? = null

    /**
     * Falls back to "unknown error" when "message" is missing; hasMessage tells that case apart
     * from a real message.
     */
    override fun getErrorMessage() = rawMessage ?: "unknown error"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SErrorData) return false

        if (rawMessage != other.rawMessage) return false
        if (rawData != other.rawData) return false

        return true
    }

    override fun hashCode(): Int {
        var result = rawMessage?.hashCode() ?: 0
        result = 31 * result + (rawData?.hashCode() ?: 0)
        return result
    }

    override fun toString() = "SErrorData(rawMessage=$rawMessage, rawData=$rawData)"


    val hasMessage: Boolean get() = rawMessage != null

}
