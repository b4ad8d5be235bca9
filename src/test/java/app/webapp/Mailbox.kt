/*
 * Brings MainActivity to a logged-in mailbox without a real page. saveConfig caches the test
 * server's config, start saves login tokens and launches until LOADING, and render replays the
 * page's part: the redirect, initData with new tokens and renderReady. A Timber tree planted in
 * start captures each javascript: command the app logs, so tests can assert on them. close must
 * run after every test to uproot that tree and end the process.
 */
package app.webapp

import android.content.Intent
import androidx.test.platform.app.InstrumentationRegistry
import app.login.data.SavedTokenLoginData
import app.main.AuthScreen
import app.main.MainActivity
import com.google.gson.JsonObject
import config.AppConfig
import config.ConfigHolder
import json.GsonHelper
import org.robolectric.Shadows.shadowOf
import pl.obsalix.poczta.auth.api.pojo.`in`.SConfigData
import pl.obsalix.poczta.auth.api.pojo.`in`.STokenData
import testing.AppRun
import timber.log.Timber
import java.io.File

/** The mailbox as the tests play it: a saved login opens it, the page's script is the bridge calls. */
object Mailbox {

    /** The javascript: commands the app asked the web view to load, in order (read from its log). */
    val commands = ArrayList<String>()

    /**
     * Keeps only messages of the form loadUri: javascript:..., stored without the loadUri: prefix;
     * all other log lines are dropped.
     */
    private val recorder = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (message.startsWith("loadUri: javascript:")) commands.add(message.removePrefix("loadUri: "))
        }
    }

    /** Stores the stand-in server's config (config.json, as MailServer fills it in) as the app's cached one. */
    fun saveConfig() {
        val base = AppRun.server.baseUrl().trimEnd('/')
        val json = GsonHelper.fromJson(File("stubs/server/data/config.json").readText()
            .replace("{mailboxBase}", base.replace("127.0.0.1", "localhost")).replace("{base}", base),
            JsonObject::class.java).getAsJsonObject("config")
        // The same key and version string that LaunchTest shows being taken from the cache without
        // a fetch.
        ConfigHolder.authConfig.pref.saveConfig(
            GsonHelper.gson.fromJson(json, SConfigData::class.java), AppConfig.instance.configKey(), "2.11.6")
    }

    /** Starts the app with a saved login and config: it loads the mailbox (LOADING). */
    fun start(intent: Intent? = null): MainActivity {
        saveConfig()
        MainActivity.saveLoginData(SavedTokenLoginData(STokenData("acn-1", "arn-1"), null, "jan@poczta.test"))
        // Cleared before the tree is planted and the app launched, so the list holds only this
        // run's commands.
        commands.clear()
        Timber.plant(recorder)
        val activity = AppRun.launch(intent)
        // ERROR also ends the wait, so a failed load returns the activity instead of waiting for
        // LOADING.
        AppRun.runUntil(activity, AuthScreen.LOADING, AuthScreen.ERROR)
        return activity
    }

    /** The server's redirect reaches the web view's client, which lets the mailbox page load, as a WebView does. */
    fun redirect(activity: MainActivity, location: String) {
        val webView = activity.requireWebView()
        // A false return means the client leaves the URL to the web view; Robolectric's web view
        // loads nothing, so onPageFinished is called by hand.
        if (!webView.webViewClient.shouldOverrideUrlLoading(webView, location)) webView.webViewClient.onPageFinished(webView, location)
    }

    /** The mailbox page has loaded; its script sends its tokens and reports it rendered. */
    fun render(activity: MainActivity, renderReady: (WebAppInterface) -> Unit = { it.renderReady(0) }) {
        redirect(activity, ConfigHolder.authConfig.configData().sConfigData!!.redirectUrl)
        // Both tokens are sent; BridgeTest shows that leaving out the arn token ends the session
        // instead.
        bridge(activity).initData("""{"acnToken":"acn-2","arnToken":"arn-2"}""")
        renderReady(bridge(activity))
    }

    fun open(intent: Intent? = null): MainActivity = start(intent).also { render(it) }

    /**
     * Fetches the object the activity registered on its web view under the MobileAppConnector
     * name.
     */
    fun bridge(activity: MainActivity) =
        shadowOf(activity.requireWebView()).getJavascriptInterface("MobileAppConnector") as WebAppInterface

    /** An intent that reaches the running activity (a notification tap, a share, a link). */
    fun deliver(activity: MainActivity, intent: Intent) {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, intent)
    }

    fun close() {
        // Uproots only a planted tree, since Timber.uproot throws for one that is not; close also
        // runs after tests that never called start.
        if (recorder in Timber.forest()) Timber.uproot(recorder)
        AppRun.endProcess()
    }
}
