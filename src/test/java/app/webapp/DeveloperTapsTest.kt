/*
 * Exercises MainActivity's click handling. Ten quick subtitle taps copy the stored secondary email
 * value to the clipboard. Ten overlay taps switch Environment from 1 to 2, empty the config and
 * kill the process after a delay. Single taps on the banner or the features view return to READY.
 */
package app.webapp

import testing.AppTest
import android.app.ProgressDialog
import android.content.ClipboardManager
import android.content.Context
import android.os.Process
import app.attachment.AppPrefs
import app.config.EmptyConfig
import app.main.AuthScreen
import app.main.MainClickListener
import android.provider.Settings
import org.robolectric.Shadows.shadowOf
import config.ConfigHolder
import env.Environment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import testing.AppRun

/** MainClickListener: the hidden taps (title: copy the token; overlay: switch the server) and the rest. */
class DeveloperTapsTest : AppTest() {

    @After
    fun endProcess() = Mailbox.close()

    @Test
    fun tenQuickTitleTapsCopyTheToken() {
        val activity = Mailbox.open()
        // The value stored here is what the taps copy.
        AppPrefs.setSecondaryEmail("token-1")
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        repeat(9) { activity.subtitleView!!.performClick() }
        Thread.sleep(600) // a pause restarts the count (the taps' clock is the real one)
        // Nine more taps after the restart: eighteen taps in all, split by the pause, still copy
        // nothing.
        repeat(9) { activity.subtitleView!!.performClick() }
        assertNull(clipboard.primaryClip)
        // The tenth tap in a row copies the value.
        activity.subtitleView!!.performClick()
        assertEquals("token-1", clipboard.primaryClip!!.getItemAt(0).text)
        activity.setAppState(AuthScreen.SETTINGS)
        activity.bannerImage!!.performClick()
        assertEquals(AuthScreen.READY, activity.appState)
        activity.setAppState(AuthScreen.FEATURES)
        activity.binding.featuresView.performClick()
        assertEquals(AuthScreen.READY, activity.appState)
        MainClickListener(activity, 4).onClick(activity.binding.coordinator) // the notification snackbar's action
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun tenQuickOverlayTapsSwitchTheServerAndEndTheApp() {
        val activity = AppRun.launch()
        AppRun.runUntil(activity, AuthScreen.LOGIN)
        assertEquals(1, Environment.current.id)
        repeat(10) { activity.progressView!!.performClick() }
        assertEquals(2, Environment.current.id)
        assertEquals(2, AppPrefs.getEnvironment().id)
        // The switch also stores environment 2 in AppPrefs and replaces the auth config with
        // EmptyConfig.
        assertTrue(ConfigHolder.authConfig.config() is EmptyConfig)
        assertTrue((ShadowDialog.getLatestDialog() as ProgressDialog).isShowing)
        // While the progress dialog shows, the process is still alive; idling 6,000 ms lets the
        // delayed kill run, which ShadowProcess records instead of ending the test JVM.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        AppRun.idle(6_000)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
