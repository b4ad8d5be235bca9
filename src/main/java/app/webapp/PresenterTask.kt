/*
 * Runs the bridge's UI changes on the main thread, where views may be touched.
 */
package app.webapp

import android.view.View
import app.main.AuthScreen
import app.main.MainActivity

/**
 * Posted to the UI thread by the bridge. Kind 0 (page rendered): the web view is shown. Kind 1
 * (the page asks for the native login form): the login screen.
 */
class PresenterTask(private val webView: MailWebView, private val kind: Int) : Runnable {
    override fun run() {
        // Any kind other than 0 opens the login screen; the cast needs the web view's context to
        // be MainActivity.
        when (kind) {
            0 -> webView.visibility = View.VISIBLE
            else -> (webView.context as MainActivity).setAppState(AuthScreen.LOGIN)
        }
    }
}
