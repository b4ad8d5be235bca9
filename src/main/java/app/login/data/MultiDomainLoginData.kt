/*
 * Holds credentials entered as a full email with a password and optional captcha data; the email
 * itself is returned as the login.
 */
package app.login.data

import credentials.Credentials
import pl.obsalix.poczta.auth.api.pojo.out.CCaptchaData

class MultiDomainLoginData(
    val email: String,
    override val password: String,
    override val captchaData: CCaptchaData?
) : Credentials() {

    override fun getLogin() = email

    /**
     * Equality and the hash both cover the email, password and captcha data, so two entries that
     * differ in any one of them are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MultiDomainLoginData) return false

        if (email != other.email) return false
        if (password != other.password) return false
        if (captchaData != other.captchaData) return false

        return true
    }

    override fun hashCode(): Int {
        var result = email.hashCode()
        result = 31 * result + password.hashCode()
        result = 31 * result + (captchaData?.hashCode() ?: 0)
        return result
    }

    override fun toString() =
        "MultiDomainLoginData(email=$email, password=$password, cCaptchaData=$captchaData)"
}
