/*
 * Holds session values parsed from JSON: sid, token and two further tokens. sid and token have no
 * accessor here, while acnToken and arnToken can be read from outside but set only within the
 * class or by Gson reflection. Equality and hashing cover all four fields, and a null field counts
 * as 0 in the hash.
 */
package pl.obsalix.poczta.model.account

import com.google.gson.annotations.SerializedName

class InitData {

    @SerializedName(value = "sid")
    private var sid: String? = null

    @SerializedName(value = "token")
    private var token: String? = null

    @SerializedName(value = "acnToken")
    var acnToken: String? = null
        private set

    @SerializedName(value = "arnToken")
    var arnToken: String? = null
        private set

    override fun toString(): String {
        return "InitData(sid=$sid, token=$token, acnToken=$acnToken, arnToken=$arnToken)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InitData) return false
        if (sid != other.sid) return false
        if (token != other.token) return false
        if (acnToken != other.acnToken) return false
        if (arnToken != other.arnToken) return false
        return true
    }

    override fun hashCode(): Int {
        var result = sid?.hashCode() ?: 0
        result = result * 31 + (token?.hashCode() ?: 0)
        result = result * 31 + (acnToken?.hashCode() ?: 0)
        result = result * 31 + (arnToken?.hashCode() ?: 0)
        return result
    }

}
