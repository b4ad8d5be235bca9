/*
 * Callback for a tapped link, such as setLinkedText's onLinkClick. kind only labels the log line;
 * every kind opens the url the same way.
 */
package app.login

import app.util.openUrl
import pl.obsalix.poczta.view.login.LoginView
import timber.log.Timber

/**
 * A tapped link in one of the login form's texts: 0 an error message, 1 the external-account
 * message, 2 the terms of use. Each opens its address in the browser.
 */
class LinkClickListener(val view: LoginView, val kind: Int) : (String) -> Unit {
    override fun invoke(url: String) {
        Timber.d("login link %d: %s", kind, url)
        openUrl(view.context, url)
    }
}
