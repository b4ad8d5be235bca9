/*
 * Checks under Robolectric that starting the application wires up its parts: logging, the primary
 * notification channel, the messaging service, the consent manager and its boards, the crash
 * handler, the IwaSdk key and the API base URL. It also checks that the session and prefs bindings
 * share one preferences object. Two further tests check that the crash handler stores a crash time
 * before it hands over to the previous handler, and that the chosen environment round-trips
 * through AppPrefs.
 */
package pl.obsalix.poczta

import testing.AppTest
import android.app.NotificationManager
import app.attachment.AppPrefs
import app.push.NotificationHelper
import channels.NotificationChannels
import config.AppConfig
import config.ConfigHolder
import env.Environment
import iwa.sdk.IwaSdk
import org.junit.After
import org.junit.BeforeClass
import testing.AppRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import pl.obsalix.rodo.Brand
import pl.obsalix.rodo.RodoManager
import platform.PlatformImplementation
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import timber.log.Timber
import util.ExceptionHandler

class NextApplicationTest : AppTest() {

    @Test
    fun startJoinsItsParts() {
        // This is the application Robolectric created for the run, so every assertion reads state
        // left by its own start-up, not by the test.
        val app = RuntimeEnvironment.getApplication() as NextApplication
        assertTrue(Timber.forest().any { it is Timber.DebugTree })
        val notifications = app.getSystemService(NotificationManager::class.java)!!
        assertNotNull(notifications.getNotificationChannel(NotificationChannels.CHANNEL_PRIMARY))
        assertTrue(PlatformImplementation.messagingService is NotificationHelper)
        assertEquals(Brand.OBSALIX, RodoManager.getRodoClient())
        assertEquals(NextApplication.consentTypes, RodoManager.getBoards())
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is ExceptionHandler)
        assertEquals(app.getString(R.string.fbc), IwaSdk.key)
        assertEquals(Environment(1).apiBaseUrl, AppConfig.instance.baseUrl)
        // assertSame, not assertEquals: both bindings must hold the very same preferences object,
        // so a write through one is seen through the other.
        assertSame(ConfigHolder.sessionBinding.pref, ConfigHolder.prefsBinding.pref)
    }

    @Test
    fun crashTimeIsRecordedBeforeThePreviousHandlerRuns() {
        // -1 means the previous handler never ran; a stored crash time is positive, so the final
        // check fails both if that handler is skipped and if it runs before the time is written.
        var crashTimeSeen = -1L
        val handler = ExceptionHandler { _, _ -> crashTimeSeen = AppPrefs.getLastCrashTime() }
        handler.uncaughtException(Thread.currentThread(), IllegalStateException("crash"))
        assertTrue(crashTimeSeen > 0)
    }

    @Test
    fun environmentIsKeptInPrefs() {
        // Environment 1 is the starting value, the same one the start-up test expects as the API
        // base; writing 0 must read back with the label "test".
        assertEquals(Environment(1), AppPrefs.getEnvironment())
        AppPrefs.setEnvironment(Environment(0))
        assertEquals(Environment(0), AppPrefs.getEnvironment())
        assertEquals("test", AppPrefs.getEnvironment().label)
    }
}
