/*
 * Corporate token response that Gson reads into private fields, with a nested OptionsPart for
 * "options". No field has an accessor here, so equals, hashCode and toString are the only readers,
 * and each covers all seven fields. A missing string, object or options key leaves a lateinit
 * field unset, and those methods then throw.
 */
package pl.obsalix.poczta.auth.api.pojo.`in`

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class STokenDataCorp {
    @SerializedName("token_type")
    private lateinit var tokenType : String

    /**
     * Stays 0 when "expires_in" is absent, because the initializer runs in the no-arg constructor.
     */
    @SerializedName("expires_in")
    private var expiresIn : Int = 0

    @SerializedName("access_token")
    private lateinit var accessToken : String

    @SerializedName("redirect_uri")
    private lateinit var redirectUri : String

    @SerializedName("allowed_hosts")
    private lateinit var rawAllowedHosts : JsonObject

    @SerializedName("refresh_token")
    private lateinit var refreshToken : String

    @SerializedName("options")
    private lateinit var options : OptionsPart

    override fun hashCode(): Int {
        var result = tokenType.hashCode()
        // The Int is added as it stands, so an expiresIn of 3600 adds 3600 to 31 times the
        // tokenType hash.
        result = 31 * result + expiresIn
        result = 31 * result + accessToken.hashCode()
        result = 31 * result + redirectUri.hashCode()
        result = 31 * result + rawAllowedHosts.hashCode()
        result = 31 * result + refreshToken.hashCode()
        result = 31 * result + options.hashCode()
        return result
    }

    override fun toString() =
        "STokenDataCorp(tokenType=$tokenType, expiresIn=$expiresIn, accessToken=$accessToken, " +
                "redirectUri=$redirectUri, rawAllowedHosts=$rawAllowedHosts, refreshToken=$refreshToken, " +
                "options=$options)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is STokenDataCorp) return false

        if (tokenType != other.tokenType) return false
        if (expiresIn != other.expiresIn) return false
        if (accessToken != other.accessToken) return false
        if (redirectUri != other.redirectUri) return false
        if (rawAllowedHosts != other.rawAllowedHosts) return false
        if (refreshToken != other.refreshToken) return false
        // Delegates to OptionsPart.equals, which compares cookieDomain only.
        if (options != other.options) return false

        return true
    }
}
