/*
 * Pairs the access and refresh tokens read from "acn_token" and "arn_token". Only refreshToken can
 * be read outside the class, while both tokens take part in equality, hashing and text output.
 */
package pl.obsalix.poczta.auth.api.pojo.`in`

import com.google.gson.annotations.SerializedName

class STokenData(
    @SerializedName("acn_token")
    private val accessToken: String,
    @SerializedName("arn_token")
    val refreshToken: String
) {

    override fun toString() = "STokenData(accessToken=$accessToken, refreshToken=$refreshToken)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is STokenData) return false
        if (accessToken != other.accessToken) return false
        if (refreshToken != other.refreshToken) return false
        return true
    }

    override fun hashCode(): Int {
        var result = accessToken.hashCode()
        result = 31 * result + refreshToken.hashCode()
        return result
    }

}
