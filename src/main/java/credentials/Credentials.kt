/*
 * Base for login inputs. Subclasses supply the login and override the optional password and
 * captcha where they have them.
 */
package credentials

import pl.obsalix.poczta.auth.api.pojo.out.CCaptchaData

/** What the app logs in with: a login and, by kind, a password and captcha or a saved token. */
abstract class Credentials {

    abstract fun getLogin(): String

    /**
     * Null by default, for kinds that log in without a password.
     */
    open val password: String? get() = null

    /**
     * Null unless a subclass carries a captcha answer.
     */
    open val captchaData: CCaptchaData? get() = null

    /** The login as the form shows it. */
    open val displayLogin: String get() = getLogin()

    /** Whether there is a login (e-mail) to log in with. */
    open fun hasEmail(): Boolean = getLogin().isNotEmpty()
}
