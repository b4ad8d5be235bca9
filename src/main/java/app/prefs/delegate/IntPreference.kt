/*
 * Int-backed preference delegate: reads return the stored value or defaultValue, and writes put
 * the value under preferenceKey() and pass the editor and commit flag to b_2.h.
 */
package app.prefs.delegate

import com.google.android.play.core.appupdate.b_2
import kotlin.reflect.KProperty
import preferences.PreferencesEditor
import preferences.PreferencesWrapper

class IntPreference(
    private val defaultValue: Int,
    private val key: String?,
    private val commit: Boolean
) : PreferenceDelegate(0, false) {

    override fun read(property: KProperty<*>, preference: PreferencesWrapper): Any? {
        val name = preferenceKey()
        return preference.sharedPreferences.getInt(name, defaultValue)
    }

    override fun customKey(): String? = key

    override fun write(property: KProperty<*>, value: Any?, preference: PreferencesWrapper) {
        // Any Number is accepted and narrowed, so 5_000_000_000L becomes 705032704.
        val intValue = (value as Number).toInt()
        val editor = preference.edit()
        val name = preferenceKey()
        val updated = (editor as PreferencesEditor).editor.putInt(name, intValue)
        b_2.h(updated, commit)
    }
}
