package app.webapp

import android.webkit.WebChromeClient

/**
 * Chrome client of the mail web view. It keeps the platform's default handling; the page's title,
 * dialogs and progress are not shown natively.
 */
class MailChromeClient(private val webView: MailWebView) : WebChromeClient()
