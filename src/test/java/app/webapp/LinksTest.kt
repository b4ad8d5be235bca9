/*
 * Feeds URLs to the web view's client through shouldOverrideUrlLoading, as the page does when
 * opening them, and checks each kind. A mailto link becomes a newCompositionJson command, and
 * outside or wrapped links open an ACTION_VIEW intent. An account URL on the settings screen is
 * left to the web view and brings back READY, and a download URL on the test server is queued in
 * DownloadManager.
 */
package app.webapp

import testing.AppTest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.webkit.WebViewClient
import app.main.AuthScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppRun

/** Links the page opens (MultiWebViewClient mode 4), as the web view hands them to its client. */
class LinksTest : AppTest() {

    @After
    fun endProcess() = Mailbox.close()

    @Test
    fun linksByKind() {
        val activity = Mailbox.open()
        val webView = activity.requireWebView()
        val client: WebViewClient = shadowOf(webView).webViewClient
        val port = AppRun.server.baseUrl().substringAfterLast(':').trimEnd('/')

        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:ala@poczta.test?subject=Hej"))
        // The mailto query fields become JSON keys next to to.
        assertEquals("javascript:newCompositionJson({\"to\":\"ala@poczta.test\",\"subject\":\"Hej\"})", Mailbox.commands.last())

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.org/news"))
        assertEquals("https://www.example.org/news", shadowOf(activity).nextStartedActivity.dataString)
        val target = "https://mail.mailportal.example/read?id=7"
        // The target sits URL-encoded in the l parameter; the client decodes it and opens the
        // target, not the wrapping link.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://link.mailportal.example/?l=" + java.net.URLEncoder.encode(target, "UTF-8")))
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(target, browser.dataString)

        activity.setAppState(AuthScreen.SETTINGS)
        // false means the web view loads the URL itself, and leaving settings this way returns the
        // screen to READY.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://konto.poczta.test/account"))
        assertEquals(AuthScreen.READY, activity.appState)

        // Registers the downloads provider package with Robolectric's package manager, so the app
        // finds it installed before the download link is opened.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.providers.downloads" })
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:$port/download?f=report.pdf"))
        Thread.sleep(300) // enqueued on the io scheduler
        val downloads = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        assertEquals(1, shadowOf(downloads).requestCount)
        assertEquals("http://127.0.0.1:$port/download?f=report.pdf", shadowOf(shadowOf(downloads).getRequest(0)).uri.toString())
    }
}
