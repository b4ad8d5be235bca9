/*
 * Accepts every quiet-hours option change as it is, after logging its key, kind and value, and
 * stores nothing itself.
 */
package nightsilence

import androidx.preference.Preference
import timber.log.Timber

/**
 * Change listener of the quiet-hours options that SettingsFragment binds (kinds 0, 1, 2:
 * nightSilenceOption, quiteHoursTurnOff, quiteHoursTurnOn). The screen has no preference under
 * these keys: quiet hours are switched and timed by the notifications_quiet_hours switch and its
 * pickers (ui.dialog), so bindPreference skips them and this listener only accepts a change.
 */
class NightSilenceListener(val kind: Int) : Preference.OnPreferenceChangeListener {
    /**
     * Returning true lets the preference framework keep newValue, and this listener never rejects
     * a change.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        Timber.d("quiet hours %s (%d) changed to %s", preference.key, kind, newValue)
        return true
    }
}
