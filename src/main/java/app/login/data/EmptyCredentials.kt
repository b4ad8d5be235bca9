/*
 * Overrides only getLogin, returning an empty string rather than null.
 */
package app.login.data

import credentials.Credentials

/** No saved login: the login form starts empty. */
class EmptyCredentials : Credentials() {
    override fun getLogin() = ""
}
