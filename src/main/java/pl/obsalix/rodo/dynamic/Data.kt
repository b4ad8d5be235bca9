/*
 * Parcelable message payload. Gson maps the JSON keys msgVersion, msgUrl and msgTimestamp onto
 * shorter property names, and it also carries the keywords.
 */
package pl.obsalix.rodo.dynamic

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Data(
    @SerializedName("msgVersion")
    val version: Int,
    @SerializedName("msgUrl")
    val url: String,
    @SerializedName("msgTimestamp")
    val timestamp: Long,
    @SerializedName("keywords")
    val keywords: KeywordsData
) : Parcelable
