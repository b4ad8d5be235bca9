package nightsilence

import androidx.preference.Preference
import timber.log.Timber

/**
 * Change listener of the quiet-hours options that SettingsFragment binds (kinds 0, 1, 2:
 * nightSilenceOption, quiteHoursTurnOff, quiteHoursTurnOn); every change is let through.
 */
class NightSilenceListener(val kind: Int) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        Timber.d("quiet hours %s (%d) changed to %s", preference.key, kind, newValue)
        return true
    }
}
