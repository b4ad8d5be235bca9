package testing

import android.os.Looper
import app.main.AuthScreen
import app.main.MainActivity
import mailserver.MailServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pl.obsalix.poczta.activity.IntLauncherActivity
import platform.PlatformImplementation
import java.time.Duration

/** What the tests do as the phone: start the app's launcher, play its main thread and clock. */
object AppRun {

    /** The stand-in mail server, started once for all tests, with the app's setting pointed at it. */
    val server: MailServer by lazy {
        MailServer().also { System.setProperty("poczta.api.production", it.baseUrl()) }
    }

    fun launch(): MainActivity = Robolectric.buildActivity(IntLauncherActivity::class.java).setup().get()

    fun idle(millis: Long = 50) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Plays up to 15 s until the activity shows one of the states. */
    fun runUntil(activity: MainActivity, vararg states: AuthScreen) {
        repeat(300) {
            if (activity.appState in states) return
            idle()
            Thread.sleep(10)
        }
    }

    /** The messaging service may be installed once per process: each test's app installs it anew. */
    fun endProcess() {
        PlatformImplementation.messagingService = null
    }
}
