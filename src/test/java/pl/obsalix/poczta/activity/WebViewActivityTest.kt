/*
 * Tests WebViewActivity, the in-app page that settings opens. It loads LINK_EXTRA, titles the
 * action bar with the link and then with the page's title, and honours HIDE_TOOLBAR. Its WebView
 * client closes the page when a URL on the payment host is followed. The logout path ends the page
 * with RESULT_OK, which the main screen turns into a logout. The host root, like the toolbar's
 * home item, closes the page with no result.
 */
package pl.obsalix.poczta.activity

import testing.AppTest
import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import app.main.AuthScreen
import app.webapp.Mailbox
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import pl.obsalix.poczta.R
import testing.AppRun

class WebViewActivityTest : AppTest() {

    @After
    fun endProcess() = Mailbox.close()

    private fun open(intent: Intent): Pair<WebViewActivity, WebView> {
        // setup runs create, start and resume, so the WebView already holds its first loaded URL
        // when it is returned.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        return page to page.findViewById<WebView>(R.id.webViewActivityWebView)!!
    }

    @Test
    fun accountDeletionPageLogsOutThroughThePaymentHost() {
        val activity = Mailbox.open()
        Mailbox.bridge(activity).showSettings()
        val settings = activity.supportFragmentManager.findFragmentById(R.id.settingsFragment) as androidx.preference.PreferenceFragmentCompat
        settings.findPreference<androidx.preference.Preference>("privacyPolicySettings")!!.performClick()
        AppRun.idle()
        val nested = activity.supportFragmentManager.findFragmentById(R.id.mainLayout) as androidx.preference.PreferenceFragmentCompat
        nested.findPreference<androidx.preference.Preference>("deleteAccount")!!.performClick()
        // This is the intent settings built for account deletion, so the test covers the whole
        // path from the nested settings page.
        val intent = shadowOf(activity).nextStartedActivityForResult.intent

        val (page, webView) = open(intent)
        val link = AppRun.server.baseUrl() + "account/delete"
        assertEquals(link, shadowOf(webView).lastLoadedUrl)
        assertEquals(link, page.supportActionBar!!.title)
        assertEquals(android.view.View.GONE, page.findViewById<android.view.View>(R.id.webViewActivityToolbar)!!.visibility)
        val client = shadowOf(webView).webViewClient
        client.onPageFinished(webView, link)                                   // title from the page
        // Once the page finishes loading, the action bar title switches from the link to the
        // page's own title.
        assertEquals(webView.title, page.supportActionBar!!.title)

        // The logout URL is built from two string resources, host then path, so the test follows
        // whatever those resources hold.
        val logout = "https://" + page.getString(R.string.payment_accepted_url_action) +
            page.getString(R.string.payment_accepted_action_logout_path)
        client.shouldOverrideUrlLoading(webView, logout)
        assertTrue(page.isFinishing)
        val result = shadowOf(page)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // Handing the page's result back to the main screen must move it to LOGIN.
        shadowOf(activity).receiveResult(intent, result.resultCode, result.resultIntent)
        assertEquals(AuthScreen.LOGIN, activity.appState)
    }

    @Test
    fun paymentHostRootAndHomeCloseThePage() {
        val intent = Intent(Mailbox.open(), WebViewActivity::class.java).putExtra("LINK_EXTRA", AppRun.server.baseUrl() + "help")
        val (page, webView) = open(intent)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView,
            "https://" + page.getString(R.string.payment_accepted_url_action) + "/")
        assertTrue(page.isFinishing)
        // A null result intent shows that the root of the payment host closes the page without
        // sending anything back.
        assertNull(shadowOf(page).resultIntent)

        // A second page from the same intent tests the home item on its own.
        val (other, _) = open(intent)
        other.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(other.isFinishing)
    }
}
