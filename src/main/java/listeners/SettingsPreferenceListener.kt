/*
 * Accepts every change to a notification switch as it is, after logging its key, kind and new
 * value.
 */
package listeners

import androidx.preference.Preference
import timber.log.Timber

/**
 * Change listener of the notification switches that SettingsFragment binds (kinds 27, 28, 29:
 * periodic check, new-message notifications, notification content). Their keys are AppPrefs'
 * own (values/push.xml), so accepting the change is what stores the value that AppPrefs
 * (isSyncEnabled, isNotificationsEnabled, isPreviewEnabled) and the push code read.
 */
class SettingsPreferenceListener(val kind: Int) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // Returning true lets the preference framework store newValue. Returning false would keep
        // the old stored value.
        Timber.d("setting %s (%d) changed to %s", preference.key, kind, newValue)
        return true
    }
}
