/*
 * Parcelable record of a board version, url and timestamp, read and written by Gson under matching
 * JSON keys.
 */
package pl.obsalix.rodo.dynamic

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class BoardData(
    @SerializedName("version")
    val version: Int,
    @SerializedName("url")
    val url: String,
    @SerializedName("timestamp")
    val timestamp: Long
) : Parcelable
