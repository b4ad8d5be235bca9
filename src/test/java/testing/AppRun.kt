/*
 * Runs the app under Robolectric the way a phone would, and holds what the tests share. The lazy
 * server values start local mail and consent servers and set the system properties the app reads,
 * all before any launch. launch builds the launcher activity. idle, runUntil and until move the
 * main looper's clock forward, with short real sleeps so background requests can reach those
 * servers. endProcess clears process-wide singletons, so the next test's launch meets a fresh
 * process.
 */
package testing

import android.content.Intent
import android.os.Looper
import app.main.AuthScreen
import app.main.MainActivity
import consentserver.ConsentServer
import mailserver.MailServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pl.obsalix.poczta.activity.IntLauncherActivity
import pl.obsalix.rodo.ConsentPreferences
import pl.obsalix.rodo.dynamic.pref.BoardPref
import platform.PlatformImplementation
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/** What the tests do as the phone: start the app's launcher, play its main thread and clock. */
object AppRun {

    /** The stand-in mail server, started once for all tests, with the app's setting pointed at it. */
    val server: MailServer by lazy {
        // The probe's port comes from a socket bound to port 0, so the system picks a free port,
        // and `use` closes that socket at once, so nothing listens there afterwards.
        MailServer().also {
            System.setProperty("poczta.api.production", it.baseUrl()); consent
            // the no-internet board's probe: a local port where nothing answers (no internet), never the real host
            System.setProperty("poczta.connectivity.url", "http://127.0.0.1:${ServerSocket(0).use { s -> s.localPort }}/generate_204")
        }
    }

    /** The stand-in consent server, with the app's consent settings (message, TCF data, boards) pointed at it. */
    val consent: ConsentServer by lazy {
        ConsentServer().also {
            System.setProperty("consent.url", it.baseUrl())
            System.setProperty("consent.portal.url", it.baseUrl())
            System.setProperty("consent.board.url", it.baseUrl() + "board/")
        }
    }

    /**
     * setup() takes the launcher through create, start, post-create, resume and visible, and the
     * result comes back as the MainActivity that IntLauncherActivity extends.
     */
    fun launch(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(IntLauncherActivity::class.java, intent).setup().get()

    fun idle(millis: Long = 50) {
        // idleFor moves the main looper's clock forward by millis and runs every task due by then,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Plays up to 15 s until the activity shows one of the states. */
    fun runUntil(activity: MainActivity, vararg states: AuthScreen) {
        // 300 rounds of 50 ms looper time make the 15 s, and each 10 ms real sleep lets request
        // threads answer. If no state shows up, it returns without failing, so the caller's
        // assertion decides.
        repeat(300) {
            if (activity.appState in states) return
            idle()
            Thread.sleep(10)
        }
    }

    /** Plays the main thread (and lets background requests run) up to 15 s until done() holds. */
    fun until(done: () -> Boolean) {
        // Uses the same 300 rounds as runUntil, and done() is checked before each one, so it may
        // be called up to 300 times. A condition that never holds ends quietly.
        repeat(300) {
            if (done()) return
            idle()
            Thread.sleep(10)
        }
    }

    /** Plays a web page's request as the WebView would: the answer's status and body. */
    fun fetch(url: String): Pair<Int, String> {
        val connection = URL(url).openConnection() as HttpURLConnection
        // Reading responseCode sends the request. From 400 up the body is in errorStream, since
        // inputStream throws for those codes.
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return connection.responseCode to stream.bufferedReader().use { it.readText() }
    }

    /** The messaging service may be installed once per process: each test's app installs it anew. */
    fun endProcess() {
        PlatformImplementation.messagingService = null
        // the log trees that the app's start planted: a new process has none
        Timber.uprootAll()
        // the consent SDK's memory of the process: its preferences singleton and the board prefs
        ConsentPreferences.instance = null
        BoardPref.clear()
        // the event bus belongs to the process too: its sticky events (the push token) and the screens registered on it
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // and the snackbar queue: a snackbar left on a closed screen would hold back the next test's
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }
}
