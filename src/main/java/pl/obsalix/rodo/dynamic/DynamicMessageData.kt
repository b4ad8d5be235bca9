/*
 * Response envelope holding a status, a code and the payload. toBoardData flattens that payload
 * into a BoardData.
 */
package pl.obsalix.rodo.dynamic

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class DynamicMessageData(
    @SerializedName("status")
    val status: String,
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val data: Data
) : Parcelable {
    /**
     * Keeps only version, timestamp and url, so the keywords, status and code are dropped.
     */
    fun toBoardData() = BoardData(
        version = data.version,
        timestamp = data.timestamp,
        url = data.url
    )
}
