/*
 * String-backed preference delegate: reads return the stored string or defaultValue, and writes
 * put the value under preferenceKey() and pass the editor and commit flag to b_2.h.
 */
package app.prefs.delegate

import com.google.android.play.core.appupdate.b_2
import kotlin.reflect.KProperty
import preferences.PreferencesEditor
import preferences.PreferencesWrapper

class StringPreference(
    private val defaultValue: String?,
    private val key: String?,
    private val commit: Boolean
) : PreferenceDelegate(0, false) {

    override fun read(property: KProperty<*>, preference: PreferencesWrapper): Any? {
        val name = preferenceKey()
        return preference.sharedPreferences.getString(name, defaultValue)
    }

    override fun customKey(): String? = key

    override fun write(property: KProperty<*>, value: Any?, preference: PreferencesWrapper) {
        // Null is allowed, and SharedPreferences treats putString with null as removing the key.
        val stringValue = value as String?
        val editor = preference.edit()
        val name = preferenceKey()
        val updated = (editor as PreferencesEditor).editor.putString(name, stringValue)
        b_2.h(updated, commit)
    }
}
