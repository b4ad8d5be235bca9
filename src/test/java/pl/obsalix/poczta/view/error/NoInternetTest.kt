/*
 * Exercises MainActivity's no-internet board (errorView) and its network monitor. After a login
 * through the WebView, a connection error can come from the page through the MobileAppConnector
 * JavaScript interface or from the WebView client. Either one puts the screen in ERROR, with a
 * settings button and a retry button. While the board shows, a poll probes the URL in the
 * poczta.connectivity.url system property and reloads the failed page once the probe answers. A
 * manual retry or destroying the activity disposes that poll. The connectivity broadcast is tested
 * separately: offline shows a snackbar, and coming back online fetches the config that failed.
 */
package pl.obsalix.poczta.view.error

import testing.AppTest
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.widget.TextView
import api.ApiFactory
import app.login.data.SingleDomainLoginData
import app.main.AuthScreen
import app.main.MainActivity
import app.webapp.WebAppInterface
import com.google.firebase.analytics.FirebaseAnalytics
import com.sun.net.httpserver.HttpServer
import config.AppConfig
import config.ConfigHolder
import mailserver.ConnectivityHandler
import net.ClientProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import pl.obsalix.poczta.R
import pl.obsalix.poczta.activity.IntLauncherActivity
import testing.AppRun
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

class NoInternetTest : AppTest() {

    /** The login form's app sends a login (its page request); the mailbox page then fails. */
    private fun loggedIn(): Pair<MainActivity, String> {
        val activity = AppRun.launch()
        AppRun.runUntil(activity, AuthScreen.LOGIN)
        // The login goes through the WebView the login form uses; the returned address is the
        // mailbox page that the tests then report as failed.
        activity.requireWebView().login(SingleDomainLoginData("jan", "poczta.test", "secret", null))
        return activity to AppRun.server.baseUrl() + "next/?uid=1"
    }

    @Test
    fun theConnectionErrorFromThePageShowsTheBoardWithSettingsAndRetry() {
        val (activity, page) = loggedIn()
        val webView = activity.requireWebView()
        (shadowOf(webView).getJavascriptInterface("MobileAppConnector") as WebAppInterface).connectionError(page)
        val board = activity.binding.errorView.binding
        assertEquals(AuthScreen.ERROR, activity.appState)
        assertEquals(activity.getString(R.string.login_no_internet_message), board.messageText.text.toString())
        // Showing the board is recorded as an analytics event under this name.
        assertTrue("plansza_brak_internetu_view" in FirebaseAnalytics.getInstance(activity).events)
        board.positiveButton.performClick()
        // The positive button opens the system wireless settings; the negative one retries,
        // switching to LOADING and reloading the failed page.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        board.negativeButton.performClick()
        assertEquals(AuthScreen.LOADING, activity.appState)
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun aFailedPageIsLoadedAgainByItselfOnlyOnceTheProbeAnswers() {
        // Binding port 0 and closing the socket gives a local port with nothing listening, so the
        // probe fails until a server is started on that port later.
        val probePort = ServerSocket(0).use { it.localPort }
        System.setProperty("poczta.connectivity.url", "http://127.0.0.1:$probePort/generate_204")
        val (activity, page) = loggedIn()
        val webView = activity.requireWebView()
        // The client is handed the disconnected error for the mailbox page directly, as if loading
        // it had failed.
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "net::ERR_INTERNET_DISCONNECTED", page)
        assertEquals(AuthScreen.ERROR, activity.appState)
        // two polls 2 s apart find no internet: the board stays
        repeat(250) { AppRun.idle(10); Thread.sleep(10) }
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        // A JDK HttpServer on the same loopback port answers with ConnectivityHandler; its first
        // answer must trigger the reload.
        val probe = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), probePort), 0)
        probe.createContext("/generate_204", ConnectivityHandler())
        probe.start()
        // AppRun.until keeps running the looper until the page has been reloaded.
        AppRun.until { shadowOf(webView).lastLoadedUrl == page }
        probe.stop(0)
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        assertEquals(AuthScreen.LOADING, activity.appState)
        // After the reload the board's disposable is cleared, so the poll does not run again.
        assertNull(activity.binding.errorView.disposable)
    }

    @Test
    fun aRetryByHandEndsThePollSoTheOpenMailboxIsNotLoadedAgain() {
        val probePort = ServerSocket(0).use { it.localPort }
        System.setProperty("poczta.connectivity.url", "http://127.0.0.1:$probePort/generate_204")
        val (activity, page) = loggedIn()
        val webView = activity.requireWebView()
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "net::ERR_INTERNET_DISCONNECTED", page)
        // The manual retry reloads the page and must end the poll.
        activity.binding.errorView.binding.negativeButton.performClick()
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        activity.setAppState(AuthScreen.READY) // the page loaded and rendered
        val probe = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), probePort), 0)
        probe.createContext("/generate_204", ConnectivityHandler())
        probe.start()
        repeat(300) { AppRun.idle(10); Thread.sleep(10) } // a poll would find the probe within 2 s
        probe.stop(0)
        // Had the poll still been running, finding the probe would have reloaded the page and left
        // READY.
        assertEquals(AuthScreen.READY, activity.appState)
    }

    @Test
    fun closingTheScreenEndsThePoll() {
        // The probe URL points at a closed port, so the poll keeps running until the activity
        // ends.
        System.setProperty("poczta.connectivity.url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/generate_204")
        // The launcher activity is built through a controller so the lifecycle can be driven to
        // destroy; the cast shows that it is a MainActivity.
        val controller = Robolectric.buildActivity(IntLauncherActivity::class.java).setup()
        val activity = controller.get() as MainActivity
        AppRun.runUntil(activity, AuthScreen.LOGIN)
        activity.requireWebView().login(SingleDomainLoginData("jan", "poczta.test", "secret", null))
        val webView = activity.requireWebView()
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "net::ERR_INTERNET_DISCONNECTED", AppRun.server.baseUrl() + "next/?uid=1")
        // A non-null disposable proves a poll is running before the activity is destroyed.
        val poll = activity.binding.errorView.disposable!!
        controller.pause().stop().destroy()
        assertTrue(poll.isDisposed)
    }

    /** The phone's network as the system reports it, with the broadcast that tells the apps. */
    private fun network(activity: MainActivity, connected: Boolean) {
        // A null active network means offline; CONNECTIVITY_ACTION is broadcast so the registered
        // monitor notices, and the looper is idled so its reaction has run.
        val manager = activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(manager).setActiveNetworkInfo(if (!connected) null else ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        AppRun.idle()
    }

    @Test
    fun offlineASnackbarSaysSoAndBackOnlineTheConfigThatNeverCameIsFetched() {
        // The config client is swapped for one whose base URL is a closed local port, so the first
        // config fetch fails and start-up ends in ERROR; AppConfig.instance is set back to the
        // original, and the old client is restored right after.
        val client = ConfigHolder.prefsBinding.client
        val config = AppConfig.instance
        val closedPort = ServerSocket(0).use { it.localPort }
        ConfigHolder.prefsBinding.client = ClientProvider(4, ApiFactory(
            AppConfig(config.clientSecret, config.endpoint, config.clientId, "http://127.0.0.1:$closedPort/")))
        AppConfig.instance = config
        val controller = Robolectric.buildActivity(IntLauncherActivity::class.java).setup()
        val activity = controller.get()
        AppRun.runUntil(activity, AuthScreen.ERROR)
        ConfigHolder.prefsBinding.client = client
        network(activity, false)
        val snackbar = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        // With no snackbar shown, the text becomes "null" and the assertion fails.
        assertEquals(activity.getString(R.string.main_no_connection), snackbar?.text.toString())
        network(activity, true)
        // Back online, the config is fetched through the restored client, and start-up reaches
        // LOGIN.
        AppRun.runUntil(activity, AuthScreen.LOGIN)
        assertEquals(AuthScreen.LOGIN, activity.appState)
        // the monitor listens only while the activity is started
        val listening = { shadowOf(activity.application).registeredReceivers.any { it.broadcastReceiver === activity.networkMonitor!!.receiver } }
        controller.pause().stop()
        assertFalse(listening())
        // Restarting and resuming must register the receiver again.
        controller.restart().resume()
        assertTrue(listening())
    }
}
