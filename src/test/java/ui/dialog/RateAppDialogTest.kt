/*
 * Checks when the app asks for a rating and what each answer stores. The usage count and delays
 * are written before the mailbox opens, lifecycle steps are driven through the instrumentation,
 * and the dialog is found by its fragment tag. The first test follows one ask through its link and
 * its three buttons. The second calls shouldShowRateDialog directly to check the install delay,
 * the five-day count and the month after a crash.
 */
package ui.dialog

import testing.AppTest
import android.content.Intent
import android.os.Bundle
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.test.platform.app.InstrumentationRegistry
import app.attachment.AppPrefs
import app.main.MainActivity
import app.webapp.Mailbox
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.obsalix.poczta.R
import testing.AppRun

class RateAppDialogTest : AppTest() {

    /**
     * JUnit runs this before AppTest's endAppProcess, so the mailbox closes before the process
     * state is reset.
     */
    @After
    fun endProcess() = Mailbox.close()

    /**
     * commit writes synchronously, so the count is stored before the app next reads it.
     */
    private fun usedOnDays(days: Int) =
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("usageCounter", days).commit()

    private fun dialog(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentByTag("askForRating") as RateAppDialogFragment?

    private fun press(activity: MainActivity, button: Int) {
        // Each !! makes a missing dialog or button fail at once. The idle then runs what the click
        // posted, such as the dismissal the later null checks expect.
        dialog(activity)!!.dialog!!.findViewById<android.view.View>(button)!!.performClick()
        AppRun.idle()
    }

    private fun resume(activity: MainActivity) {
        // This is a pause and resume without a stop. In the first test, this alone brings the ask
        // back once the delay is cleared.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(activity); callActivityOnResume(activity) }
        AppRun.idle()
    }

    /** The user leaves the app (its state is saved) and comes back. */
    private fun leaveAndReturn(activity: MainActivity) {
        // State is saved before the stop, so the dialog shown on return is added after a
        // saved-state cycle. The button press that follows needs it to be shown.
        InstrumentationRegistry.getInstrumentation().run {
            callActivityOnPause(activity)
            callActivityOnSaveInstanceState(activity, Bundle())
            callActivityOnStop(activity)
            callActivityOnRestart(activity)
            callActivityOnStart(activity)
            callActivityOnResume(activity)
        }
        AppRun.idle()
    }

    @Test
    fun fifthDayOfUseAsksAndTheButtonsSetTheNextAsk() {
        usedOnDays(4)
        AppPrefs.setPlayAlertDelay(0)                                  // installed two weeks ago
        val activity = Mailbox.open()                                  // the page renders: 5th day counted
        assertEquals(5, AppPrefs.getUsageCounter())
        AppRun.idle()
        // The first clickable span in this text is the rating link. Its start is recorded on the
        // application's shadow, not the activity's.
        val text = dialog(activity)!!.dialog!!.findViewById<TextView>(R.id.posmze_wtf_mnie)!!
        (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java)[0].onClick(text) }
        assertEquals("market://details?id=pl.int.poczta", shadowOf(activity.application).nextStartedActivity.dataString)

        // now is taken before the press, so the stored time minus now is at least a week. The 5000
        // ms margin covers the press itself: pressed 20 ms later, the store holds now + 20 ms +
        // one week, which is inside the range.
        val now = System.currentTimeMillis()
        press(activity, R.id.dialog_rate_button_later_two)
        assertNull(dialog(activity))
        assertTrue(AppPrefs.getPlayAlertTimestamp() - now in AppPrefs.MILISECONDS_1_WEEK..AppPrefs.MILISECONDS_1_WEEK + 5000)
        resume(activity)
        assertNull(dialog(activity))                                   // a week is not over

        // Clearing the delay again makes the ask come back on the next return, even though a week
        // was just set. The press after it needs the dialog.
        AppPrefs.setPlayAlertDelay(0)
        leaveAndReturn(activity)
        press(activity, R.id.dialog_rate_button_later_one)
        assertTrue(AppPrefs.getPlayAlertTimestamp() - now >= AppPrefs.MILISECONDS_1_MONTH)

        AppPrefs.setPlayAlertDelay(0)
        resume(activity)
        press(activity, R.id.dialog_rate_button_never)
        // The never button also starts a view intent, read this time from the activity's shadow.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        // Long.MAX_VALUE puts the next ask past any clock, so the resume below finds nothing to
        // show.
        assertEquals(Long.MAX_VALUE, AppPrefs.getPlayAlertTimestamp())
        resume(activity)
        assertNull(dialog(activity))
    }

    @Test
    fun notAskedWithinTwoWeeksOfInstallBeforeFiveDaysNorWithinAMonthOfACrash() {
        usedOnDays(5)
        val activity = Mailbox.open()                                  // just installed: the ask waits two weeks
        AppRun.idle()
        assertNull(dialog(activity))
        AppPrefs.setPlayAlertDelay(0)
        // With the install delay cleared the ask is due. With the count set back to four it is
        // not.
        assertTrue(RateAppDialogFragment.shouldShowRateDialog())
        usedOnDays(4)
        assertFalse(RateAppDialogFragment.shouldShowRateDialog())
        usedOnDays(5)
        // a crash: the app's handler records its time
        Thread { throw IllegalStateException("crash") }.apply { start(); join() }
        // join returns only once the thread has died, so its crash time is already stored. The
        // 5000 ms allows for a slow run.
        assertTrue(System.currentTimeMillis() - AppPrefs.getLastCrashTime() < 5000)
        assertFalse(RateAppDialogFragment.shouldShowRateDialog())
        // The crash is now one month and one second old: now minus the crash time exceeds
        // MILISECONDS_1_MONTH by 1000 ms, so it no longer holds the ask back.
        AppPrefs.setLastCrashTime(System.currentTimeMillis() - AppPrefs.MILISECONDS_1_MONTH - 1000)
        assertTrue(RateAppDialogFragment.shouldShowRateDialog())
    }
}
