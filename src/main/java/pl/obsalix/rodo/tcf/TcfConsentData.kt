/*
 * Envelope with a status and a code around the raw consent lists.
 */
package pl.obsalix.rodo.tcf

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class TcfConsentData(
    @SerializedName("status")
    val status: String,
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val rawData: RawData
) : Parcelable {

    /**
     * true returns the consent_yes list and false returns consent_no, each as the list held by
     * rawData.
     */
    fun selectConsents(include: Boolean) =
        if (include) rawData.consentYes else rawData.consentNo
}
