/*
 * One consent entry with a key, a type string, and a JSON value of any shape or null.
 */
package pl.obsalix.rodo.tcf

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.google.gson.JsonElement
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Parcelize
data class ConsentItem(
    @SerializedName("key")
    val key: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("value")
    val value: @RawValue JsonElement?
) : Parcelable
