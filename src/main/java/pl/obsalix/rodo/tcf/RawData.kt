/*
 * Accepted and declined consent lists plus an update marker kept as raw text, mapped from
 * snake_case JSON keys.
 */
package pl.obsalix.rodo.tcf

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class RawData(
    @SerializedName("updated")
    val updated: String,
    @SerializedName("consent_yes")
    val consentYes: List<ConsentItem>,
    @SerializedName("consent_no")
    val consentNo: List<ConsentItem>
) : Parcelable
