/*
 * Parcelable group of four company text fields (companyName, companyAddress, companyKrs,
 * companyNip) that Gson reads from the payload's keywords object.
 */
package pl.obsalix.rodo.dynamic

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class KeywordsData(
    @SerializedName("companyName")
    val companyName: String,
    @SerializedName("companyAddress")
    val companyAddress: String,
    @SerializedName("companyKrs")
    val companyKrs: String,
    @SerializedName("companyNip")
    val companyNip: String
) : Parcelable
