/*
 * Long-backed preference delegate: reads return the stored value or defaultValue, and writes put
 * the value under preferenceKey() and pass the editor and commit flag to b_2.h.
 */
package app.prefs.delegate

import com.google.android.play.core.appupdate.b_2
import kotlin.reflect.KProperty
import preferences.PreferencesEditor
import preferences.PreferencesWrapper

class LongPreference(
    private val defaultValue: Long,
    private val commit: Boolean,
    private val key: String?
) : PreferenceDelegate(0, false) {

    override fun read(property: KProperty<*>, preference: PreferencesWrapper): Any? {
        val name = preferenceKey()
        return preference.sharedPreferences.getLong(name, defaultValue)
    }

    override fun customKey(): String? = key

    override fun write(property: KProperty<*>, value: Any?, preference: PreferencesWrapper) {
        // Any Number is accepted, so an Int is widened and a Double such as 2.9 is truncated to 2.
        val longValue = (value as Number).toLong()
        val editor = preference.edit()
        val name = preferenceKey()
        val updated = (editor as PreferencesEditor).editor.putLong(name, longValue)
        b_2.h(updated, commit)
    }
}
