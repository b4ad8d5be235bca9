/*
 * Holds the corporate variant of the configuration JSON, a subset of SConfigData's fields, which
 * Gson fills by field reflection. uploadHost parses the raw "allowedHosts" object inline on each
 * read, with no caching. It throws NullPointerException when "upload" is missing and
 * ClassCastException when that value is not a string. equals, hashCode and toString each cover all
 * seven serialized fields, which keeps equality and hashing aligned.
 */
package pl.obsalix.poczta.auth.api.pojo.`in`

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import json.GsonHelper

class SConfigDataCorp {

    @SerializedName("defaultDomain")
    lateinit var defaultDomain: String
        private set

    /**
     * Private and read only by equals, hashCode and toString. It is false when the key is absent.
     */
    @SerializedName("isCorp")
    private var isCorp: Boolean = false

    @SerializedName("allowedHosts")
    private lateinit var rawAllowedHosts: JsonObject

    @SerializedName("redirectUrl")
    lateinit var redirectUrl: String
        private set

    @SerializedName("showStoreRatingFrame")
    private var showStoreRatingFrame: Boolean = false

    @SerializedName("settingsHelpUrl")
    lateinit var settingsHelpUrl: String
        private set

    @SerializedName("supportedDomains")
    lateinit var supportedDomains: List<String>
        private set

    val uploadHost: String
        get() {
            // The anonymous subclass carries the Map<String, Any> type argument to Gson at
            // runtime.
            val typeToken = object : TypeToken<Map<String, Any>>() {}.type
            val map: Map<String, Any> = GsonHelper.gson.fromJson(rawAllowedHosts, typeToken)
            return map["upload"]!! as String
        }

    /**
     * Uses the same 31-multiplier fold as SConfigData. For example, a supportedDomains hash of 0
     * and a defaultDomain hash of 5 give 5 before settingsHelpUrl is folded in.
     */
    override fun hashCode(): Int {
        var result = supportedDomains.hashCode()
        result = 31 * result + defaultDomain.hashCode()
        result = 31 * result + settingsHelpUrl.hashCode()
        result = 31 * result + showStoreRatingFrame.hashCode()
        result = 31 * result + redirectUrl.hashCode()
        result = 31 * result + rawAllowedHosts.hashCode()
        result = 31 * result + isCorp.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SConfigDataCorp) return false

        if (supportedDomains != other.supportedDomains) return false
        if (defaultDomain != other.defaultDomain) return false
        if (settingsHelpUrl != other.settingsHelpUrl) return false
        if (showStoreRatingFrame != other.showStoreRatingFrame) return false
        if (redirectUrl != other.redirectUrl) return false
        if (rawAllowedHosts != other.rawAllowedHosts) return false
        if (isCorp != other.isCorp) return false

        return true
    }

    override fun toString() =
        "SConfigDataCorp(supportedDomains=$supportedDomains, defaultDomain=$defaultDomain, " +
                "settingsHelpUrl=$settingsHelpUrl, showStoreRatingFrame=$showStoreRatingFrame, " +
                "redirectUrl=$redirectUrl, rawAllowedHosts=$rawAllowedHosts, isCorp=$isCorp)"

}
