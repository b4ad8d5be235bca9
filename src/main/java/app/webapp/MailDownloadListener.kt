/*
 * Only the url reaches downloadFile; the user agent, content disposition, MIME type and length are
 * ignored.
 */
package app.webapp

import android.webkit.DownloadListener

/** Hands every download the page starts to the web view's DownloadManager path. */
class MailDownloadListener(private val webView: MailWebView) : DownloadListener {
    override fun onDownloadStart(
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        webView.downloadFile(url)
    }
}
