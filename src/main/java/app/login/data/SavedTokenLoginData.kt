/*
 * Represents a login restored from saved token data instead of typed credentials. It carries the
 * standard or corporate token data plus the email, gives an empty password and no captcha data,
 * and builds the shown login from the supported domains in the loaded auth config.
 */
package app.login.data

import config.ConfigHolder
import app.config.EmptyConfig
import credentials.Credentials
import pl.obsalix.poczta.auth.api.pojo.`in`.STokenData
import pl.obsalix.poczta.auth.api.pojo.`in`.STokenDataCorp
import pl.obsalix.poczta.auth.api.pojo.out.CCaptchaData

class SavedTokenLoginData(
    val tokenData: STokenData?,
    val tokenDataCorp: STokenDataCorp?,
    val email: String
) : Credentials() {
    override val displayLogin: String
        get() {
            // The display login needs the domain list, so reading it before any config is loaded
            // throws.
            if (ConfigHolder.authConfig.config() is EmptyConfig) {
                throw UnsupportedOperationException("first retrieve config")
            }
            val config = ConfigHolder.authConfig.configData()
            // Uses the standard config's domains when they are present, otherwise the corporate
            // config's, which must then be non-null.
            val domains = config.sConfigData?.supportedDomains ?: config.sConfigDataCorp!!.supportedDomains
            // With only one domain configured the login is shown without it
            return if (domains.size == 1) email.split("@")[0] else email
        }

    override val captchaData: CCaptchaData?
        get() = null

    override fun getLogin() = email

    override val password: String
        get() = ""

    override fun toString() =
        "SavedTokenLoginData(sTokenData=$tokenData, sTokenDataCorp=$tokenDataCorp, email=$email)"

    override fun hasEmail() = email.isNotEmpty()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SavedTokenLoginData) return false

        if (tokenData != other.tokenData) return false
        if (tokenDataCorp != other.tokenDataCorp) return false
        if (email != other.email) return false

        return true
    }

    override fun hashCode(): Int {
        var result = tokenData?.hashCode() ?: 0
        result = 31 * result + (tokenDataCorp?.hashCode() ?: 0)
        result = 31 * result + email.hashCode()
        return result
    }
}
