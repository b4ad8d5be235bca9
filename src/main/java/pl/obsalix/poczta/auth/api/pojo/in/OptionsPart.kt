/*
 * Holds the "cookieDomain" value that Gson reads from the nested "options" object of
 * STokenDataCorp. Equality, hashing and text output all rest on that one field.
 */
package pl.obsalix.poczta.auth.api.pojo.`in`

import com.google.gson.annotations.SerializedName

internal class OptionsPart {

    @SerializedName("cookieDomain")
    private lateinit var cookieDomain: String

    override fun toString() = "OptionsPart(cookieDomain=$cookieDomain)"
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OptionsPart) return false

        if (cookieDomain != other.cookieDomain) return false

        return true
    }

    /**
     * Hashing, like equals, reads the lateinit field, so it throws
     * UninitializedPropertyAccessException if the JSON lacked "cookieDomain".
     */
    override fun hashCode() = cookieDomain.hashCode()


}
