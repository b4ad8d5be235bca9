/*
 * Wraps a SharedPreferences and forwards every read and listener call to it unchanged. The one
 * difference is edit, which puts the delegate's editor inside an EditorWrapper.
 */
package preferences

import android.content.SharedPreferences

class PreferencesWrapper(@JvmField val delegate: SharedPreferences) : SharedPreferences {

    override fun contains(key: String?) = delegate.contains(key)

    /**
     * Each call wraps a new editor obtained from delegate.edit(), so two edit() calls never share
     * one wrapper.
     */
    override fun edit() = EditorWrapper(delegate.edit())

    override fun getAll() = delegate.all

    override fun getBoolean(key: String?, defValue: Boolean) = delegate.getBoolean(key, defValue)

    override fun getFloat(key: String?, defValue: Float) = delegate.getFloat(key, defValue)

    override fun getInt(key: String?, defValue: Int) = delegate.getInt(key, defValue)

    override fun getLong(key: String?, defValue: Long) = delegate.getLong(key, defValue)

    override fun getString(key: String?, defValue: String?) = delegate.getString(key, defValue)

    override fun getStringSet(key: String?, defValues: MutableSet<String>?) = delegate.getStringSet(key, defValues)

    /**
     * The listener is registered on the delegate, so callbacks receive the delegate, not this
     * wrapper, as their SharedPreferences argument.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) = delegate.registerOnSharedPreferenceChangeListener(listener)

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) = delegate.unregisterOnSharedPreferenceChangeListener(listener)
}
