/*
 * Runnable that, when run, asks the mail web view to take the input focus.
 */
package app.webapp

/** Posted when the mail web view is attached: it takes the focus, so the page gets key input. */
class WebViewTask(private val webView: MailWebView, private val kind: Int) : Runnable {
    override fun run() {
        webView.requestFocus()
    }
}
