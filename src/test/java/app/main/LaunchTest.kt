/*
 * Drives MainActivity from launch through AppRun to check where the auth config comes from and
 * which screen follows. The cases are a fetch from the test server, a cached copy saved under the
 * current config key and version string, a fetch again when that version string differs, and the
 * error screen when nothing listens. Each test launches, waits with runUntil until one of the
 * given screens is reached, then asserts on activity.appState and on what ConfigHolder.authConfig
 * holds. The last two tests set screens directly with setAppState to follow the back key and the
 * loading timeout.
 */
package app.main

import testing.AppTest
import android.os.Looper
import api.ApiFactory
import app.config.ConfigData
import app.webapp.LoadState
import auth.AuthMethod
import auth.AuthRequest
import config.AppConfig
import config.ConfigHolder
import net.ClientProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.obsalix.poczta.activity.IntLauncherActivity
import pl.obsalix.poczta.auth.api.pojo.`in`.SConfigData
import json.GsonHelper
import testing.AppRun
import com.google.gson.JsonObject
import java.io.File
import java.net.ServerSocket
import java.time.Duration

class LaunchTest : AppTest() {

    private fun launch() = AppRun.launch()

    private fun runUntil(activity: MainActivity, vararg states: AuthScreen) = AppRun.runUntil(activity, *states)

    /** Points the config client at a port where nothing listens. */
    private fun serverGone() {
        // Binding port 0 lets the system pick a free port, and use closes the socket at once, so
        // the port is left with nothing listening on it.
        val port = ServerSocket(0).use { it.localPort }
        val config = AppConfig.instance
        // Only the config client is rebuilt, with the last AppConfig argument pointing at that
        // dead local port; secret, endpoint and client id are copied from the current config.
        ConfigHolder.prefsBinding.client = ClientProvider(4, ApiFactory(
            AppConfig(config.clientSecret, config.endpoint, config.clientId, "http://127.0.0.1:$port/")))
        // Restores the instance read above, so configKey() and clientId in later steps still come
        // from it.
        AppConfig.instance = config
    }

    @Test
    fun freshInstallFetchesTheConfigAndShowsTheLoginForm() {
        val activity = launch()
        // Waiting for ERROR as well as LOGIN lets a failed fetch end the wait too; the assertion
        // after it then tells which screen was reached.
        runUntil(activity, AuthScreen.LOGIN, AuthScreen.ERROR)
        assertEquals(AuthScreen.LOGIN, activity.appState)
        val stored = ConfigHolder.authConfig.config() as ConfigData
        // This is the server config's domain; the version test reads it back to tell a fetched
        // config from the saved one.
        assertEquals("poczta.test", stored.sConfigData!!.defaultDomain)
        assertEquals(AppConfig.instance.configKey(), ConfigHolder.authConfig.pref.configKey)
    }

    /** The stand-in server's config, with another default domain. */
    private fun storedConfig(domain: String): SConfigData {
        // Reads config.json from the working directory and overrides defaultDomain before mapping
        // the config object to SConfigData, so a cached config can be told from a fetched one.
        val json = GsonHelper.fromJson(File("stubs/server/data/config.json").readText(), JsonObject::class.java)
        return GsonHelper.gson.fromJson(json.getAsJsonObject("config").apply { addProperty("defaultDomain", domain) }, SConfigData::class.java)
    }

    @Test
    fun aCachedConfigIsUsedWithoutTheServer() {
        val data = storedConfig("cached.test")
        // Saved with the current key and version string 2.11.6, the same pair Mailbox.saveConfig
        // uses; the next test saves 2.11.5 instead and sees the config fetched again.
        ConfigHolder.authConfig.pref.saveConfig(data, AppConfig.instance.configKey(), "2.11.6")
        // The server goes away only after saving, so the LOGIN screen can only come from the
        // cached entry.
        serverGone()
        val activity = launch()
        runUntil(activity, AuthScreen.LOGIN, AuthScreen.ERROR)
        assertEquals(AuthScreen.LOGIN, activity.appState)
        assertEquals("cached.test", ConfigHolder.authConfig.configData().sConfigData!!.defaultDomain)
    }

    @Test
    fun aConfigOfAnotherAppVersionIsFetchedAgain() {
        val data = storedConfig("old.test")
        // Same key but version 2.11.5: the assertion below finds the server's domain, not
        // old.test, so the cached entry was replaced.
        ConfigHolder.authConfig.pref.saveConfig(data, AppConfig.instance.configKey(), "2.11.5")
        val activity = launch()
        runUntil(activity, AuthScreen.LOGIN, AuthScreen.ERROR)
        assertEquals("poczta.test", ConfigHolder.authConfig.configData().sConfigData!!.defaultDomain)
    }

    @Test
    fun aConfigFailureShowsTheErrorScreen() {
        serverGone()
        val activity = launch()
        // Only ERROR is awaited here, since LOGIN cannot be reached without a config.
        runUntil(activity, AuthScreen.ERROR)
        assertEquals(AuthScreen.ERROR, activity.appState)
    }

    @Test
    fun backKeyPerScreen() {
        val activity = launch()
        runUntil(activity, AuthScreen.LOGIN)
        // The back key walks EDIT_ACCOUNT to SETTINGS to READY; on READY it is passed to the page
        // as a javascript: call, and on LOGIN it finishes the activity.
        activity.setAppState(AuthScreen.EDIT_ACCOUNT)
        activity.onBackPressed()
        assertEquals(AuthScreen.SETTINGS, activity.appState)
        activity.onBackPressed()
        assertEquals(AuthScreen.READY, activity.appState)
        activity.onBackPressed()
        assertTrue(shadowOf(activity.requireWebView()).lastLoadedUrl.startsWith("javascript:onNativeBackClick("))
        activity.setAppState(AuthScreen.LOGIN)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPageThatKeepsLoadingEndsInTheConnectionError() {
        val activity = launch()
        runUntil(activity, AuthScreen.LOGIN)
        // Gives the web view a pending GET request before entering LOADING, so the timeout has a
        // request in progress when it fires.
        activity.requireWebView().currentRequest = AuthRequest(AuthMethod.GET, AppRun.server.baseUrl() + "login", null)
        activity.setAppState(AuthScreen.LOADING)
        // Advances the main looper's clock by exactly LOADING_TIMEOUT_MS, running the delayed task
        // that marks the load as failed and switches to ERROR.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.LOADING_TIMEOUT_MS.toLong()))
        assertEquals(LoadState.ERROR, activity.requireWebView().loadState)
        assertEquals(AuthScreen.ERROR, activity.appState)
    }
}
