/*
 * Holds credentials entered as a login name and a separate domain, plus a password and optional
 * captcha data; the joined email is returned as the login.
 */
package app.login.data

import credentials.Credentials
import pl.obsalix.poczta.auth.api.pojo.out.CCaptchaData

class SingleDomainLoginData(
    val rawLogin: String,
    val rawDomain: String,
    override val password: String,
    override val captchaData: CCaptchaData?
) : Credentials() {

	val email = rawLogin + "@" + rawDomain

	override fun getLogin() = email

	/**
	 * Equality compares the raw parts, not the joined email.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is SingleDomainLoginData) return false

		if (rawLogin != other.rawLogin) return false
		if (rawDomain != other.rawDomain) return false
		if (password != other.password) return false
		if (captchaData != other.captchaData) return false

		return true
	}

	override fun hashCode(): Int {
		var result = rawLogin.hashCode()
		result = 31 * result + rawDomain.hashCode()
		result = 31 * result + password.hashCode()
		result = 31 * result + (captchaData?.hashCode() ?: 0)
		return result
	}

	override fun toString() =
		"SingleDomainLoginData(rawLogin=$rawLogin, rawDomain=$rawDomain, password=$password, cCaptchaData=$captchaData)"
}
