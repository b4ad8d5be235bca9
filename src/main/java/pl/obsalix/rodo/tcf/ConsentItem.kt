package pl.obsalix.rodo.tcf

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.google.gson.s_2
import kotlinx.parcelize.Parcelize

/**
 * value is nullable, so a missing or JSON-null value still parses.
 */
@Parcelize
data class ConsentItem(
    @SerializedName("key")
    val key: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("value")
    val value: s_2?
) : Parcelable
