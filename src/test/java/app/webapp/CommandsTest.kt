/*
 * Checks two native-to-page commands through the recorded javascript: log. The back key on the
 * two-factor screen is forwarded to the page without leaving TWO_FA. A resume sends
 * refreshCurrentFolder only once enough time has passed since lastRefreshNanos was stamped.
 */
package app.webapp

import testing.AppTest
import androidx.test.platform.app.InstrumentationRegistry
import app.main.AuthScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppRun

/** Native commands to the page: the back key and the folder refresh when the app comes back. */
class CommandsTest : AppTest() {

    @After
    fun endProcess() = Mailbox.close()

    @Test
    fun backKeyAndFolderRefreshOnResume() {
        val activity = Mailbox.open()
        Mailbox.bridge(activity).confirmLoginRenderReady()
        activity.onBackPressed()
        assertEquals(AuthScreen.TWO_FA, activity.appState)
        assertEquals("javascript:onNativeBackClick()", Mailbox.commands.last())
        activity.setAppState(AuthScreen.READY)
        Mailbox.bridge(activity).refreshFolder()
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // Taken right after refreshFolder, so the first pause and resume must add no command.
        val count = Mailbox.commands.size
        instrumentation.callActivityOnPause(activity)
        instrumentation.callActivityOnResume(activity)
        assertEquals(count, Mailbox.commands.size)
        instrumentation.callActivityOnPause(activity)
        activity.lastRefreshNanos -= 61_000_000_000L // the last refresh was 61 s ago (nanoTime runs on the real clock)
        instrumentation.callActivityOnResume(activity)
        // With the stamp moved 61 s back, this resume sends the refresh.
        assertEquals("javascript:refreshCurrentFolder()", Mailbox.commands.last())
    }
}
