/*
 * Builds the main settings screen from three preference XML resources and attaches change
 * listeners to chosen rows in onCreatePreferences. Clicks are routed by preference key in
 * onPreferenceTreeClick to analytics events, external intents, the ringtone picker or state
 * changes on the host activity. The fragment registers on the default EventBus in onCreate and
 * unregisters in onDestroy. In between, OnAccountConfigEvent shows or hides the voice assistant
 * switch. The ringtone picker is launched with request code 2, and onActivityResult only reacts to
 * that code, so the two must stay in step.
 */
package pl.obsalix.poczta.activity.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import androidx.preference.Preference.OnPreferenceChangeListener
import analytics.AnalyticsScreen
import assistant.Assistant
import app.model.RodoSdk
import config.ConfigHolder
import app.config.EmptyConfig
import event.OnAccountConfigEvent
import listeners.SettingsPreferenceListener
import timber.log.Timber
import app.main.AuthScreen
import app.main.MainActivity
import app.events.EventSender
import nightsilence.NightSilenceListener
import ui.dialog.NightSilencePreferenceListener
import app.notifications.NotificationCache
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pl.obsalix.poczta.R
import app.attachment.AppPrefs
import app.analytics.AnalyticsTracker
import app.webapp.MailAction

@Suppress("TooManyFunctions", "LateinitUsage", "EmptyFunctionBlock")
class SettingsFragment : PreferenceFragmentCompat() {

    /**
     * Registering here, paired with the unregister in onDestroy, keeps the subscriber live for the
     * fragment's whole lifetime, including while it is stopped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * The three resources merge into one hierarchy in the order added. A key looked up below that
     * is in none of them is skipped by bindPreference without error.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences)
        addPreferencesFromResource(R.xml.preferences_account)
        addPreferencesFromResource(R.xml.preferences_notifications)
        requireActivity().setTheme(androidx.appcompat.R.style.Theme_AppCompat_DayNight)
        // Passing null as the summary keeps whatever summary the XML defines for these rows.
        bindPreference(R.string.periodicCheckInterval,
            SettingsPreferenceListener(27),
            null
        )
        bindPreference(R.string.notify_new_messages,
            SettingsPreferenceListener(28),
            null
        )
        bindPreference(R.string.notification_content_type,
            SettingsPreferenceListener(29),
            null
        )
        bindPreference(R.string.nightSilenceOption,
            NightSilenceListener(0),
            null
        )
        bindPreference(R.string.quiteHoursTurnOff,
            NightSilenceListener(1),
            null
        )
        bindPreference(R.string.quiteHoursTurnOn,
            NightSilenceListener(2),
            null
        )
        // The summary built below reflects these values as read at creation time; this method does
        // not read them again later.
        val startHour = AppPrefs.getQuietHoursStartHour()
        val startMin = AppPrefs.getQuietHoursStartMinute()
        val endHour = AppPrefs.getQuietHoursEndHour()
        val endMin = AppPrefs.getQuietHoursEndMinute()
        // The row itself is handed to its listener; if the key is absent this is null and
        // bindPreference then does nothing.
        val preference = findPreference<Preference>(getString(R.string.nightSilenceSum))
        // Format arguments go start hour, start minute, end hour, end minute, so stored values 22,
        // 0, 6, 0 reach the format string in exactly that order.
        bindPreference(R.string.nightSilenceSum,
            NightSilencePreferenceListener(
                this, preference, endHour,
                endMin, startHour, startMin
            ),
            resources.getString(
                R.string.format_night_silence_time,
                startHour, startMin, endHour, endMin
            )
        )
    }

    /**
     * The string resource's text is the preference key. A missing key is a no-op, a null summary
     * leaves the current one, and a null listener replaces any listener set before.
     */
    fun bindPreference(preferenceID: Int, listener: OnPreferenceChangeListener?, sum: String?) {
        val preference = findPreference<Preference>(getString(preferenceID))
        if (preference != null) {
            if (sum != null) {
                preference.summary = sum
            }
            preference.onPreferenceChangeListener = listener
        }
    }

    /**
     * Only request code 2 with RESULT_OK is handled; cancelled picks and other codes change
     * nothing. The picker returns a null URI when silence is chosen, which calls
     * disableHighPriority instead of storing a ringtone.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("onActivityResult: $requestCode $resultCode")
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            val ringtone = data!!.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            if (ringtone != null) {
                AppPrefs.setRingtone(ringtone)
            } else {
                AppPrefs.disableHighPriority()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because it changes preference visibility. The comparison means
     * visibility is set and logged only when it actually changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: OnAccountConfigEvent) {
        val voiceAssistantIsAvailable = event.accountConfigData.isNotTeen()
        val preference = findPreference<SwitchPreference>(getString(R.string.voiceAssistant))
        if (preference != null && preference.isVisible != voiceAssistantIsAvailable) {
            Timber.d("setVisibility of VA item in prefs to: %b", voiceAssistantIsAvailable)
            preference.isVisible = voiceAssistantIsAvailable
        }
    }

    /**
     * Every branch ends in the super call, whose result is returned. The only exceptions are the
     * early returns taken while the remote config is still EmptyConfig.
     */
    @SuppressLint("InlinedApi")
    @Suppress("LabeledExpression", "ReturnCount", "LongMethod")
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        val key = preference.key
        when (key) {
            "rulesSettings" -> {
                // These keys need the remote config already loaded. Clicking them earlier opens
                // nothing.
                if (ConfigHolder.authConfig.config() is EmptyConfig) {
                    return super.onPreferenceTreeClick(preference)
                }
                // A null sConfigData or rulesHelpUrl simply opens nothing.
                val url = ConfigHolder.authConfig.configData()
                    .sConfigData
                    ?.rulesHelpUrl
                url?.let {
                    val uri = Uri.parse(it)
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            }
            "helpSettings" -> {
                // Analytics go out before the config check, so the click is tracked even when no
                // help page can be opened.
                val page = RodoSdk(AnalyticsScreen.SETTINGS, AnalyticsTracker.settingsClickEvent("pomoc"))
                AnalyticsTracker.sendFirebaseEvent(NotificationCache.forEvent("ustawienia_klik_pomoc"))
                AnalyticsTracker.sendEvent(page)
                if (ConfigHolder.authConfig.config() is EmptyConfig) {
                    return super.onPreferenceTreeClick(preference)
                }
                val configData = ConfigHolder.authConfig.configData()
                // The corporate block is used whenever the consumer block or its settingsHelpUrl
                // is null. That path requires sConfigDataCorp to be non-null.
                val uri = Uri.parse(
                    configData.sConfigData
                        ?.settingsHelpUrl ?: configData.sConfigDataCorp!!.settingsHelpUrl
                )
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
            "privacyPolicySettings" -> {
                // No action on this screen
            }
            "logoutSettings" -> {
                with(requireActivity() as MainActivity) {
                    logout(false, false)
                }
            }
            "exitSettings" -> {
                // Notifications are switched back on before finishAffinity closes this activity
                // and the ones below it in the task that share its affinity.
                AppPrefs.setNotificationsEnabled(true)
                requireActivity().finishAffinity()
            }
            "notificationSound" -> {
                val page = RodoSdk(AnalyticsScreen.SETTINGS, AnalyticsTracker.settingsClickEvent("wybierz_dzwiek"))
                AnalyticsTracker.sendFirebaseEvent(NotificationCache.forEvent("ust_wyb_dzwiek"))
                AnalyticsTracker.sendEvent(page)
                // The picker opens with the stored ringtone preselected. Its answer comes back to
                // onActivityResult under request code 2.
                val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Wybierz dźwięk")
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, AppPrefs.getRingtone())
                startActivityForResult(intent, 2)
            }
            "testNotificationSound" -> {
                EventSender.send("ust_test_dzwiek", AnalyticsTracker, RodoSdk(AnalyticsScreen.SETTINGS,
                    AnalyticsTracker.settingsClickEvent("testuj_dzwiek")))
                // getRingtone can give null for a URI it cannot play, and play can fail. The catch
                // logs either case so the settings screen keeps running.
                try {
                    val ringtone = RingtoneManager.getRingtone(activity, AppPrefs.getRingtone())
                    ringtone.streamType = AudioManager.STREAM_NOTIFICATION
                    ringtone.play()
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
            "prefGoToNotification" -> {
                // Sets both the app_package/app_uid extras and the
                // android.provider.extra.APP_PACKAGE extra. This lets the system notification
                // settings screen find the package on both older and newer Android releases.
                val intent = Intent()
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", "pl.int.poczta")
                intent.putExtra("app_uid", requireActivity().applicationInfo.uid)
                intent.putExtra("android.provider.extra.APP_PACKAGE", "pl.int.poczta")
                startActivity(intent)
            }
            "voiceAssistant" -> {
                // A two-state preference toggles itself before onPreferenceTreeClick is called, so
                // isChecked is already the new state. That state picks the event name and is
                // passed to the assistant.
                val isChecked = (preference as SwitchPreference).isChecked
                val eventName = if (isChecked) "ust_wl_asystent" else "ust_wyl_asystent"
                EventSender.send(eventName, AnalyticsTracker, RodoSdk(AnalyticsScreen.SETTINGS,
                    AnalyticsTracker.settingsCheckboxEvent("wlacz_asystent", isChecked)))
                Timber.d("assistant switchOnInAppSettings(%s)", isChecked)
                Assistant.assistanceConsumer.switchOnInAppSettings(isChecked)
            }
            "editAccount" -> {
                // Pre-fills the login screen's email field with the stored login, so the
                // edit-account state opens on the current account.
                with(requireActivity() as MainActivity) {
                    EventSender.send("ust_edytuj_konto", AnalyticsTracker,
                                        RodoSdk(AnalyticsScreen.SETTINGS, AnalyticsTracker.settingsClickEvent("edytuj_konto"))
                    )
                    binding.loginView.binding.emailField.text = AppPrefs.getCredentials().getLogin()
                    setAppState(AuthScreen.EDIT_ACCOUNT)
                }
            }
            "addAccount" -> {
                val page = RodoSdk(AnalyticsScreen.SETTINGS, AnalyticsTracker.settingsClickEvent("dodaj_dod_adres"))
                AnalyticsTracker.sendFirebaseEvent(NotificationCache.forEvent("ustawienia_klik_dodaj_dodat_adres"))
                AnalyticsTracker.sendEvent(page)
                // Loads the add-account action in the web view, then pops the top back stack entry
                // if there is one. The app state is set to READY last.
                with(requireActivity() as MainActivity) {
                    baseWebView!!.loadUri(MailAction.ADD_EXTERNAL_ACCOUNT)
                    if (supportFragmentManager.backStackEntryCount > 0) {
                        supportFragmentManager.popBackStack()
                    }
                    setAppState(AuthScreen.READY)
                }
            }
            else -> {
                // Unmatched keys are only logged; they still reach the super call below.
                Timber.w("Not handled preference item: %s!", preference.key)
            }
        }
        return super.onPreferenceTreeClick(preference)
    }

}
