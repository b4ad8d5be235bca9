/*
 * Drives MainActivity's settings screen through its preferences under Robolectric. Each test opens
 * the mailbox through Mailbox and asks for settings over the page bridge. It then taps preferences
 * by key and checks what lands in AppPrefs, which activities start and which AuthScreen state
 * follows. The helpers keep the order the screen needs: settings must be shown before any
 * preference can be found, and every tap is followed by AppRun.idle so posted work such as
 * fragment transactions and dialogs has run before asserting. Mailbox.close after each test ends
 * the mailbox so the next test starts fresh.
 */
package pl.obsalix.poczta.activity

import testing.AppTest
import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.attachment.AppPrefs
import app.main.AuthScreen
import app.main.MainActivity
import app.webapp.Mailbox
import config.ConfigHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.obsalix.poczta.R
import pl.obsalix.poczta.activity.fragments.SettingsFragment
import pl.obsalix.poczta.activity.fragments.SettingsNestedFragment
import pl.obsalix.rodo.RodoActivity
import testing.AppRun

class SettingsTest : AppTest() {

    @After
    fun endProcess() = Mailbox.close()

    /** The mailbox page asks for the settings (showSettings). */
    private fun openSettings(activity: MainActivity = Mailbox.open()): Pair<MainActivity, SettingsFragment> {
        // showSettings goes through the same bridge the page uses, so this also checks that the
        // page's request moves appState to SETTINGS before the fragment is looked up.
        Mailbox.bridge(activity).showSettings()
        assertEquals(AuthScreen.SETTINGS, activity.appState)
        return activity to activity.supportFragmentManager.findFragmentById(R.id.settingsFragment) as SettingsFragment
    }

    /**
     * performClick only queues some of its effects; idling the main looper lets callers assert
     * right after the tap, and the preference is returned so its sharedPreferences can be read.
     */
    private fun tap(screen: PreferenceFragmentCompat, key: String): Preference =
        screen.findPreference<Preference>(key)!!.also { it.performClick(); AppRun.idle() }

    private fun openNested(activity: MainActivity, settings: SettingsFragment): SettingsNestedFragment {
        // The outer screen's privacyPolicySettings entry opens the nested page in mainLayout; the
        // nested page has its own entry with the same key, which tests tap separately.
        tap(settings, "privacyPolicySettings")
        return activity.supportFragmentManager.findFragmentById(R.id.mainLayout) as SettingsNestedFragment
    }

    @Test
    fun notificationSwitchesRingtoneAndVoiceAssistant() {
        val (activity, settings) = openSettings()
        tap(settings, "system_notifications_enabled")
        tap(settings, "notifications_sound")
        tap(settings, "notifications_vibration")
        tap(settings, "notifications_badges")
        tap(settings, "notifications_content")
        val highPriority = tap(settings, "notifications_high_priority")
        // The default passed to getBoolean is the opposite of the expected value, so this fails if
        // the tap never wrote the key at all.
        assertFalse(highPriority.sharedPreferences.getBoolean("notifications_high_priority", true))
        assertFalse(AppPrefs.isNotificationsEnabled())
        assertFalse(AppPrefs.isSoundEnabled())
        assertTrue(AppPrefs.isVibrationEnabled())
        assertFalse(AppPrefs.isBadgeEnabled())
        assertFalse(AppPrefs.isPreviewEnabled())

        // ringtone picker (request code 2): a picked sound is stored, "no sound" turns high priority off
        val shadow = shadowOf(activity)
        tap(settings, "notificationSound")
        // The ringtone picker is started for a result; receiveResult feeds the chosen URI back the
        // way the system picker would.
        val picker = shadow.nextStartedActivityForResult.intent
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.action)
        val sound = Uri.parse("content://media/internal/audio/media/7")
        shadow.receiveResult(picker, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound))
        assertEquals(sound, AppPrefs.getRingtone())
        // With a sound chosen, high priority can be turned on again; the next pick returns an
        // empty Intent with no URI, which must switch it back off.
        tap(settings, "notifications_high_priority")
        assertTrue(highPriority.sharedPreferences.getBoolean("notifications_high_priority", false))
        tap(settings, "notificationSound")
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        assertFalse(highPriority.sharedPreferences.getBoolean("notifications_high_priority", true))
        tap(settings, "testNotificationSound")
        tap(settings, "prefGoToNotification")
        // prefGoToNotification must open the system notification settings page for the app,
        // matched by its action string.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadow.nextStartedActivity.action)

        // the page's account config shows the assistant switch to adults only
        val assistant = settings.findPreference<Preference>("voiceAssistant")!!
        // accountConfig takes the page's JSON: isTeen true hides the voiceAssistant entry and
        // false shows it again, after which a tap turns the assistant off.
        Mailbox.bridge(activity).accountConfig("""{"isTeen":true}""")
        assertFalse(assistant.isVisible)
        Mailbox.bridge(activity).accountConfig("""{"isTeen":false}""")
        assertTrue(assistant.isVisible)
        tap(settings, "voiceAssistant")
        assertFalse(AppPrefs.isAssistantEnabled())
    }

    @Test
    fun pagesAccountsLogoutAndExit() {
        val (activity, settings) = openSettings()
        val shadow = shadowOf(activity)
        // trimEnd avoids a double slash when the rules and help paths are joined to the base URL.
        val base = AppRun.server.baseUrl().trimEnd('/')
        tap(settings, "rulesSettings")
        assertEquals("$base/rules", shadow.nextStartedActivity.dataString)
        tap(settings, "helpSettings")
        assertEquals("$base/help", shadow.nextStartedActivity.dataString)
        ConfigHolder.session.pref.clearConfig() // until the config is fetched again, both taps open nothing
        tap(settings, "rulesSettings")
        tap(settings, "helpSettings")
        assertEquals(RodoActivity::class.java.name, shadow.nextStartedActivity.component!!.className) // the last screen started is still the consent one

        // Editing the account shows the login view filled with the signed-in address, and back
        // returns to SETTINGS instead of leaving the screen.
        tap(settings, "editAccount")
        assertEquals(AuthScreen.EDIT_ACCOUNT, activity.appState)
        assertEquals("jan@poczta.test", activity.binding.loginView.binding.emailField.text)
        activity.onBackPressed()
        assertEquals(AuthScreen.SETTINGS, activity.appState)

        // Adding an account is handed to the page as a javascript command, and settings close
        // (READY).
        tap(settings, "addAccount")
        assertEquals("javascript:addExternalAccount()", Mailbox.commands.last())
        assertEquals(AuthScreen.READY, activity.appState)

        // addAccount closed settings, so they are opened again before logging out; the tap goes
        // through the fragment reference found at the start.
        openSettings(activity)
        tap(settings, "logoutSettings")
        assertEquals(AuthScreen.LOGIN, activity.appState)

        // Notifications are switched off first, so the check proves that exit turns them back on
        // before the activity finishes.
        AppPrefs.setNotificationsEnabled(false)
        tap(settings, "exitSettings")
        assertTrue(AppPrefs.isNotificationsEnabled())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun quietHoursAskFromThenUntil() {
        val (_, settings) = openSettings()
        val quietHours = settings.findPreference<Preference>("notifications_quiet_hours")!!
        // The summary is built from the stored quiet hours, here 22:00 to 07:00 before anything
        // has been set.
        assertEquals("Od 22:00 do 07:00", quietHours.summary)
        tap(settings, "notifications_quiet_hours")                      // off: nothing asked
        assertFalse(AppPrefs.isInQuietHours())
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())

        tap(settings, "notifications_quiet_hours")                      // on: "from", then "until"
        // Turning quiet hours on shows two pickers in turn: "from" opens at hour 22, and
        // confirming it opens "until" at hour 7.
        val from = ShadowDialog.getLatestDialog() as TimePickerDialog
        assertEquals(22, shadowOf(from).hourOfDay)
        from.updateTime(23, 30)
        from.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val until = ShadowDialog.getLatestDialog() as TimePickerDialog
        assertEquals(7, shadowOf(until).hourOfDay)
        until.updateTime(6, 15)
        until.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Hours and minutes are stored separately: 23:30 becomes 23 and 30, and 6:15 becomes 6 and
        // 15; the summary is rebuilt with a zero-padded hour, as in 06:15.
        assertEquals(listOf(23, 30, 6, 15), listOf(AppPrefs.getQuietHoursStartHour(), AppPrefs.getQuietHoursStartMinute(),
            AppPrefs.getQuietHoursEndHour(), AppPrefs.getQuietHoursEndMinute()))
        assertEquals("Od 23:30 do 06:15", quietHours.summary)

        // cancelling "from" keeps the stored times and asks nothing more
        tap(settings, "notifications_quiet_hours")
        // The first tap switched quiet hours off; this one switches them on and opens a new "from"
        // picker, which is then cancelled.
        tap(settings, "notifications_quiet_hours")
        (ShadowDialog.getLatestDialog() as TimePickerDialog).cancel()
        assertEquals(23, AppPrefs.getQuietHoursStartHour())
        // The two pickers from the first run plus the cancelled "from" picker make three; no
        // "until" picker followed the cancel.
        assertEquals(3, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun nestedSettingsPrivacyBackAndDeleteAccount() {
        val (activity, settings) = openSettings()
        val nested = openNested(activity, settings)
        // On the nested page, privacyPolicySettings starts RodoActivity for a result.
        tap(nested, "privacyPolicySettings")
        val consent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(RodoActivity::class.java.name, consent.component!!.className)

        activity.onBackPressed()                                       // pops the nested page
        AppRun.idle()
        // The first back press only popped the nested page, leaving the back stack empty; the
        // second leaves settings, and the page is told to open folder 1.
        assertEquals(AuthScreen.SETTINGS, activity.appState)
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        activity.onBackPressed()                                       // leaves settings
        assertEquals(AuthScreen.READY, activity.appState)
        assertEquals("javascript:openFolder(1)", Mailbox.commands.last())

        openSettings(activity)
        // deleteAccount starts WebViewActivity for a result, with the account/delete link and the
        // toolbar hidden, and the main screen returns to READY.
        tap(openNested(activity, settings), "deleteAccount")
        val page = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // baseUrl ends with a slash, so the path is appended without one.
        assertEquals(AppRun.server.baseUrl() + "account/delete", page.getStringExtra("LINK_EXTRA"))
        assertTrue(page.getBooleanExtra("HIDE_TOOLBAR", false))
        assertEquals(AuthScreen.READY, activity.appState)
    }
}
