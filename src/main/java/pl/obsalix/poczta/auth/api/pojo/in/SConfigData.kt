/*
 * Maps the standard configuration JSON into read-only properties that Gson fills by field
 * reflection, and keeps "allowedHosts" as a raw JsonObject. The host getters reparse that object
 * through JsonMapHelper on every read, so nothing is cached. equals, hashCode and toString each
 * cover all fourteen serialized fields. A lateinit field missing from the JSON throws
 * UninitializedPropertyAccessException when read, including from those three methods.
 */
package pl.obsalix.poczta.auth.api.pojo.`in`

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import json.GsonHelper

class SConfigData {

    @SerializedName("billingWebHost")
    lateinit var billingWebHost: String
        private set

    @SerializedName("cookieDomain")
    lateinit var cookieDomain: String
        private set

    @SerializedName("createAccountUrl")
    lateinit var createAccountUrl: String
        private set

    @SerializedName("defaultDomain")
    lateinit var defaultDomain: String
        private set

    @SerializedName("deleteAccountUrl")
    lateinit var deleteAccountUrl: String
        private set

    /**
     * Private and read here only by equals, hashCode and toString. It stays false when the key is
     * absent.
     */
    @SerializedName("isCorp")
    private var isCorp: Boolean = false

    @SerializedName("loginFormUrl")
    lateinit var loginFormUrl: String
        private set

    /**
     * Stays raw JSON so hosts can be looked up by key; the getters convert it to a map on demand.
     */
    @SerializedName("allowedHosts")
    private lateinit var rawAllowedHosts: JsonObject

    @SerializedName("redirectUrl")
    lateinit var redirectUrl: String
        private set

    /**
     * The Kotlin name differs from the JSON key, as rulesHelpUrl does with "regulationUrl".
     */
    @SerializedName("authByRefreshTokenUrl")
    lateinit var refreshTokenUrl: String
        private set

    @SerializedName("regulationUrl")
    lateinit var rulesHelpUrl: String
        private set

    @SerializedName("showStoreRatingFrame")
    private var showStoreRatingFrame: Boolean = false

    @SerializedName("settingsHelpUrl")
    lateinit var settingsHelpUrl: String
        private set

    @SerializedName("supportedDomains")
    lateinit var supportedDomains: List<String>
        private set

    val accountHost: String?
        get() {
            // Yields null when "accountHost" is absent. A present non-string value, such as a
            // number Gson reads as Double, throws ClassCastException.
            val map = JsonMapHelper.toMap(rawAllowedHosts)
            return map["accountHost"] as String?
        }

    // All host values listed under "allowedHosts"
    val allowedHostValues: ArrayList<String>
        get() {
            // Drops the keys and copies each value, in the map's iteration order, into a list
            // presized to the entry count. For {"upload":"u","accountHost":"a"} the result is a
            // two-element list of "u" and "a"; any non-string value throws ClassCastException.
            val map = JsonMapHelper.toMap(rawAllowedHosts)
            return ArrayList<String>(map.size).also { list ->
                map.entries.forEach { list.add(it.value as String) }
            }
        }

    /**
     * Folds the same fields as equals with the 31-multiplier scheme, and Int overflow wraps. For
     * example, hashes 1 then 2 give 31*1+2 = 33 before the third field is folded in. Booleans add
     * 1231 for true and 1237 for false.
     */
    override fun hashCode(): Int {
        var result = supportedDomains.hashCode()
        result = 31 * result + defaultDomain.hashCode()
        result = 31 * result + settingsHelpUrl.hashCode()
        result = 31 * result + rulesHelpUrl.hashCode()
        result = 31 * result + showStoreRatingFrame.hashCode()
        result = 31 * result + redirectUrl.hashCode()
        result = 31 * result + rawAllowedHosts.hashCode()
        result = 31 * result + cookieDomain.hashCode()
        result = 31 * result + refreshTokenUrl.hashCode()
        result = 31 * result + loginFormUrl.hashCode()
        result = 31 * result + createAccountUrl.hashCode()
        result = 31 * result + deleteAccountUrl.hashCode()
        result = 31 * result + isCorp.hashCode()
        result = 31 * result + billingWebHost.hashCode()
        return result
    }

    val uploadHost: String
        get() {
            val map = JsonMapHelper.toMap(rawAllowedHosts)
            // Unlike accountHost, a missing "upload" key throws NullPointerException through !!
            // rather than yielding null.
            return map["upload"]!! as String
        }

    override fun toString() =
        "SConfigData(supportedDomains=$supportedDomains, defaultDomain=$defaultDomain, " +
                "settingsHelpUrl=$settingsHelpUrl, rulesHelpUrl=$rulesHelpUrl, " +
                "showStoreRatingFrame=$showStoreRatingFrame, redirectUrl=$redirectUrl, " +
                "rawAllowedHosts=$rawAllowedHosts, cookieDomain=$cookieDomain, " +
                "refreshTokenUrl=$refreshTokenUrl, loginFormUrl=$loginFormUrl, " +
                "createAccountUrl=$createAccountUrl, deleteAccountUrl=$deleteAccountUrl, " +
                "isCorp=$isCorp, billingWebHost=$billingWebHost)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SConfigData) return false

        if (supportedDomains != other.supportedDomains) return false
        if (defaultDomain != other.defaultDomain) return false
        if (settingsHelpUrl != other.settingsHelpUrl) return false
        if (rulesHelpUrl != other.rulesHelpUrl) return false
        if (showStoreRatingFrame != other.showStoreRatingFrame) return false
        if (redirectUrl != other.redirectUrl) return false
        if (rawAllowedHosts != other.rawAllowedHosts) return false
        if (cookieDomain != other.cookieDomain) return false
        if (refreshTokenUrl != other.refreshTokenUrl) return false
        if (loginFormUrl != other.loginFormUrl) return false
        if (createAccountUrl != other.createAccountUrl) return false
        if (deleteAccountUrl != other.deleteAccountUrl) return false
        if (isCorp != other.isCorp) return false
        if (billingWebHost != other.billingWebHost) return false

        return true
    }

}

/** Reads a JSON object (here "allowedHosts") as a map of its values. */
private object JsonMapHelper {
    /**
     * The anonymous TypeToken subclass keeps the Map<String, Any> type argument available at
     * runtime, and Gson uses it to pick the target map type.
     */
    fun toMap(json: JsonObject): Map<String, Any> =
        GsonHelper.gson.fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)
}
