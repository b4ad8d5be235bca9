/*
 * Function object that stores a server config through the prefs binding and returns the stored
 * ConfigData, so it can be passed straight into a mapping step.
 */
package config

import app.config.ConfigData
import pl.obsalix.poczta.auth.api.pojo.`in`.SConfigData
import sdk.PrefsBinding

/** Saves a config fetched from the server under the client's config key and the app version. */
class ConfigSaveAction(private val authConfig: PrefsBinding, private val configKey: String) :
    (SConfigData) -> ConfigData {
    /**
     * Saves under the key given at construction, together with a fixed version string.
     */
    override fun invoke(data: SConfigData): ConfigData =
        authConfig.pref.saveConfig(data, configKey, "2.11.6")
}
